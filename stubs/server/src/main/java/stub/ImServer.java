// Stand-in server (not the real one): the IM login lookup (/msg_server on 8888) and the IM message server (TCP).
package stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivazo.tt.protobuf.IMBaseDefine;
import com.brivazo.tt.protobuf.IMBaseDefine.GroupModifyType;
import com.brivazo.tt.protobuf.IMBaseDefine.ResultType;
import com.brivazo.tt.protobuf.IMBaseDefine.SessionType;
import com.brivazo.tt.protobuf.IMBaseDefine.UserStatType;
import com.brivazo.tt.protobuf.IMBuddy;
import com.brivazo.tt.protobuf.IMGroup;
import com.brivazo.tt.protobuf.IMLogin;
import com.brivazo.tt.protobuf.IMMessage;
import com.brivazo.tt.protobuf.IMOther;
import com.google.protobuf.MessageLite;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The message server in the wire format of the app's IMSocketManager (16-byte big-endian header, protobuf body):
 * login, heartbeat, server time, departments, positions and users from the Store, online status, user updates,
 * groups kept in memory, and messages relayed as they are and kept for a receiver until it acknowledges them.
 */
public class ImServer {
    static final int HEADER = 16;
    final Store store;
    /**
     * The port comes from the system property stub.imMsgPort, or 8000 if it is unset; the socket
     * binds to the loopback address only, so only local clients reach it.
     */
    final int port = Integer.getInteger("stub.imMsgPort", 8000);
    /** Version time (seconds) of the seed departments and positions; users carry their own "updated". */
    final int dataTime = now();
    final Map<Integer, Set<Conn>> online = new ConcurrentHashMap<>();
    final Map<Integer, Group> groups = new ConcurrentHashMap<>();
    /** receiver id -> (server msg id -> message) not yet acknowledged by the receiver. */
    final Map<Integer, Map<Integer, IMMessage.IMMsgData>> pending = new ConcurrentHashMap<>();
    final AtomicInteger msgIds = new AtomicInteger(1);
    final AtomicInteger groupIds = new AtomicInteger(30000);

    /**
     * Groups live only in the groups map, so they are gone when this stub restarts.
     */
    static class Group {
        int id, creator, created, updated;
        String uuid, name, avatar;
        IMBaseDefine.GroupType type;
        final Set<Integer> members = new LinkedHashSet<>();
    }

    public ImServer(Store store) {
        this.store = store;
        Notices.im = this;
    }

    static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    public void start() throws IOException {
        Main.ROUTES.put("/msg_server", this::msgServer);
        Main.ROUTES.put("/im/drop", this::drop);
        final ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    Socket s = server.accept();
                    Thread t = new Thread(new Conn(s), "im-conn");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }, "im-accept");
        accept.setDaemon(true);
        accept.start();
    }

    /** GET /msg_server: where the message server is; the host names are the one the client asked and the backup. */
    void msgServer(Http h) throws IOException {
        String host = h.header("Host");
        // Any port is cut off the Host header, e.g. "im.test:8080" becomes "im.test"; a request
        // with no Host header gets the fixed backup name instead.
        host = host == null ? "login.im.company.example" : host.replaceAll(":\\d+$", "");
        JSONObject o = new JSONObject(true);
        o.put("code", 0);
        o.put("msg", "");
        o.put("discovery", "");
        o.put("priorIP", host);
        o.put("backupIP", "login.im.company.example");
        o.put("msfsPrior", "");
        o.put("msfsBackup", "");
        o.put("port", port);
        h.send(200, "application/json;charset=UTF-8", o.toJSONString().getBytes("UTF-8"));
    }

    /** For tests: GET /im/drop?user=ID closes that user's connections, as a lost network would; answers how many. */
    void drop(Http h) throws IOException {
        Set<Conn> conns = online.get(Integer.parseInt(h.param("user")));
        int n = 0;
        if (conns != null) {
            for (Conn c : conns) {
                c.close();
                n++;
            }
        }
        h.send(200, "text/plain", String.valueOf(n).getBytes("UTF-8"));
    }

    /** One client connection: reads packets on its own thread, writes under its lock. */
    class Conn implements Runnable {
        final Socket socket;
        final DataOutputStream out;
        volatile JSONObject user;
        volatile int userId;
        final Set<Integer> pushed = ConcurrentHashMap.newKeySet();

        Conn(Socket socket) throws IOException {
            this.socket = socket;
            socket.setTcpNoDelay(true);
            out = new DataOutputStream(socket.getOutputStream());
        }

        public void run() {
            try (DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()))) {
                while (true) {
                    int length = in.readInt();
                    if (length < HEADER) throw new IOException("bad length " + length);
                    // The two 16-bit fields after the length are read and ignored; send always
                    // writes 1 and 0 in their place.
                    in.readUnsignedShort();
                    in.readUnsignedShort();
                    int sid = in.readUnsignedShort();
                    int cid = in.readUnsignedShort();
                    int seq = in.readInt();
                    byte[] body = new byte[length - HEADER];
                    in.readFully(body);
                    try {
                        handle(this, sid, cid, seq, body);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            } catch (IOException e) {
                // closed by the client
            } finally {
                close();
            }
        }

        synchronized void send(int sid, int cid, int seq, MessageLite msg) {
            byte[] body = msg.toByteArray();
            try {
                out.writeInt(HEADER + body.length);
                out.writeShort(1);
                out.writeShort(0);
                out.writeShort(sid);
                out.writeShort(cid);
                out.writeInt(seq);
                out.write(body);
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            goOffline(this);
        }
    }

    void handle(Conn c, int sid, int cid, int seq, byte[] b) throws IOException {
        // Before login only 259 (login) and 1793 (heartbeat) are served; anything else is dropped
        // without a reply.
        if (c.user == null && cid != 259 && cid != 1793) {
            return; // not logged in
        }
        int me = c.userId;
        switch (cid) {
            case 259: login(c, seq, IMLogin.IMLoginReq.parseFrom(b)); break;
            case 261:
                c.send(sid, 262, seq, IMLogin.IMLogoutRsp.newBuilder().setResultCode(0).build());
                goOffline(c);
                break;
            case 1793: c.send(sid, 1793, seq, IMOther.IMHeartBeat.getDefaultInstance()); break;
            case 1794: c.send(sid, 1795, seq, IMOther.IMServerTimeRsp.newBuilder().setServerTime(now()).build()); break;
            case 516: {
                IMBuddy.IMUsersInfoRsp.Builder r = IMBuddy.IMUsersInfoRsp.newBuilder().setUserId(me);
                for (int id : IMBuddy.IMUsersInfoReq.parseFrom(b).getUserIdListList()) {
                    JSONObject u = store.userById(id);
                    if (u != null) r.addUserInfoList(userInfo(u));
                }
                c.send(sid, 517, seq, r.build());
                break;
            }
            case 520: {
                int since = IMBuddy.IMAllUserReq.parseFrom(b).getLatestUpdateTime();
                IMBuddy.IMAllUserRsp.Builder r = IMBuddy.IMAllUserRsp.newBuilder().setUserId(me).setLatestUpdateTime(usersTime());
                for (JSONObject u : usersSince(since)) r.addUserList(userInfo(u));
                c.send(sid, 521, seq, r.build());
                break;
            }
            case 524: updateUser(c, seq, IMBuddy.IMUsersInfoRsp.parseFrom(b)); break;
            case 526: {
                IMBuddy.IMUsersStatRsp.Builder r = IMBuddy.IMUsersStatRsp.newBuilder().setUserId(me);
                for (int id : IMBuddy.IMUsersStatReq.parseFrom(b).getUserIdListList()) r.addUserStatList(stat(id));
                c.send(sid, 527, seq, r.build());
                break;
            }
            case 532: {
                int since = IMBuddy.IMDepartmentReq.parseFrom(b).getLatestUpdateTime();
                IMBuddy.IMDepartmentRsp.Builder r = IMBuddy.IMDepartmentRsp.newBuilder().setUserId(me).setLatestUpdateTime(dataTime);
                // Departments are all or nothing: a client whose time is older than dataTime, e.g.
                // 0 on its first sync, gets the whole list; one at dataTime gets none.
                if (since < dataTime) {
                    for (int i = 0; i < store.departments.size(); i++) r.addDeptList(dept(store.departments.getJSONObject(i)));
                }
                c.send(sid, 533, seq, r.build());
                break;
            }
            case 561: {
                int since = IMBuddy.IMPositionReq.parseFrom(b).getLatestUpdateTime();
                IMBuddy.IMPositionRsp.Builder r = IMBuddy.IMPositionRsp.newBuilder().setUserId(me).setLatestUpdateTime(dataTime);
                if (since < dataTime) {
                    for (int i = 0; i < store.positions.size(); i++) r.addPositionList(position(store.positions.getJSONObject(i)));
                }
                c.send(sid, 562, seq, r.build());
                break;
            }
            case 563: {
                int since = IMBuddy.IMAllUserLiteReq.parseFrom(b).getLatestUpdateTime();
                IMBuddy.IMAllUserLiteRsp.Builder r = IMBuddy.IMAllUserLiteRsp.newBuilder().setUserId(me).setLatestUpdateTime(usersTime());
                for (JSONObject u : usersSince(since)) r.addUserList(userBase(u));
                c.send(sid, 564, seq, r.build());
                break;
            }
            case 565: {
                IMBuddy.IMUserInfoLiteRsp.Builder r = IMBuddy.IMUserInfoLiteRsp.newBuilder().setUserId(me);
                for (int id : IMBuddy.IMUserInfoLiteReq.parseFrom(b).getUserIdListList()) {
                    JSONObject u = store.userById(id);
                    if (u != null) r.addUserInfoList(IMBaseDefine.UserInfoLite.newBuilder().setBaseInfo(userBase(u)).addAllAddInfoList(details(u)));
                }
                c.send(sid, 566, seq, r.build());
                break;
            }
            case 769: relay(c, seq, IMMessage.IMMsgData.parseFrom(b)); break;
            case 770: {
                Map<Integer, IMMessage.IMMsgData> box = pending.get(me);
                if (box != null) box.remove(IMMessage.IMMsgDataAck.parseFrom(b).getMsgId());
                break;
            }
            case 775: unread(c, seq); break;
            case 1025: {
                IMGroup.IMNormalGroupListRsp.Builder r = IMGroup.IMNormalGroupListRsp.newBuilder().setUserId(me);
                for (Group g : groups.values()) {
                    synchronized (g) {
                        if (g.members.contains(me)) r.addGroupInfoList(groupInfo(g));
                    }
                }
                c.send(sid, 1026, seq, r.build());
                break;
            }
            case 1029: createGroup(c, seq, IMGroup.IMGroupCreateReq.parseFrom(b)); break;
            case 1031: changeMembers(c, seq, IMGroup.IMGroupChangeMemberReq.parseFrom(b)); break;
            default:
                System.out.println("im: no handler for sid " + sid + " cid " + cid);
        }
    }

    // ---------------------------------------- login and presence ----------------------------------------

    void login(Conn c, int seq, IMLogin.IMLoginReq req) {
        JSONObject u = store.userByName(req.getUserName());
        IMLogin.IMLoginRes.Builder r = IMLogin.IMLoginRes.newBuilder().setServerTime(now());
        if (u == null) {
            r.setResultCode(ResultType.REFUSE_REASON_USER_NOT_EXIST).setResultString("用户不存在");
        } else if (!u.getString("password").equals(req.getPassword())) {
            // The password in the request is compared as it stands with the Store's password
            // field.
            r.setResultCode(ResultType.REFUSE_REASON_INVALID_ALIAS_PASSWORD).setResultString("用户名或密码错误");
        } else {
            r.setResultCode(ResultType.REFUSE_REASON_NONE).setOnlineStatus(UserStatType.USER_STATUS_ONLINE).setUserInfo(userInfo(u));
        }
        c.send(1, 260, seq, r.build());
        if (u == null || r.getResultCode() != ResultType.REFUSE_REASON_NONE) return;
        // Logging in again on the same connection first takes the previous user offline.
        goOffline(c);
        c.user = u;
        c.userId = u.getIntValue("id");
        Set<Conn> conns = online.computeIfAbsent(c.userId, k -> new CopyOnWriteArraySet<>());
        boolean first = conns.isEmpty();
        conns.add(c);
        // Online status is pushed only when this is the user's first open connection.
        if (first) pushStat(c.userId, UserStatType.USER_STATUS_ONLINE);
    }

    void goOffline(Conn c) {
        int id = c.userId;
        if (c.user == null) return;
        c.user = null;
        c.userId = 0;
        Set<Conn> conns = online.get(id);
        // Offline status is pushed only when the user's last connection goes away; a second call
        // for the same connection returns early, because user is already null.
        if (conns != null && conns.remove(c) && conns.isEmpty()) pushStat(id, UserStatType.USER_STATUS_OFFLINE);
    }

    IMBaseDefine.UserStat stat(int id) {
        Set<Conn> conns = online.get(id);
        return IMBaseDefine.UserStat.newBuilder().setUserId(id)
                .setStatus(conns != null && !conns.isEmpty() ? UserStatType.USER_STATUS_ONLINE : UserStatType.USER_STATUS_OFFLINE).build();
    }

    void pushStat(int id, UserStatType status) {
        IMBuddy.IMUserStatNotify n = IMBuddy.IMUserStatNotify.newBuilder()
                .setUserStat(IMBaseDefine.UserStat.newBuilder().setUserId(id).setStatus(status)).build();
        for (Map.Entry<Integer, Set<Conn>> e : online.entrySet()) {
            if (e.getKey() != id) push(e.getValue(), 2, 531, n);
        }
    }

    void push(Collection<Conn> conns, int sid, int cid, MessageLite msg) {
        // Unsolicited packets carry seq 0; replies reuse the seq of the request.
        for (Conn c : conns) c.send(sid, cid, 0, msg);
    }

    void pushTo(int userId, int sid, int cid, MessageLite msg) {
        Set<Conn> conns = online.get(userId);
        if (conns != null) push(conns, sid, cid, msg);
    }

    // ---------------------------------------- organisation ----------------------------------------

    int updated(JSONObject u) {
        return u.containsKey("updated") ? u.getIntValue("updated") : dataTime;
    }

    int usersTime() {
        int t = dataTime;
        for (int i = 0; i < store.users.size(); i++) t = Math.max(t, updated(store.users.getJSONObject(i)));
        return t;
    }

    List<JSONObject> usersSince(int since) {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < store.users.size(); i++) {
            JSONObject u = store.users.getJSONObject(i);
            if (updated(u) > since) list.add(u);
        }
        return list;
    }

    JSONObject deptByUuid(String uuid) {
        for (int i = 0; i < store.departments.size(); i++) {
            if (store.departments.getJSONObject(i).getString("uuid").equals(uuid)) return store.departments.getJSONObject(i);
        }
        return null;
    }

    JSONObject positionByUuid(String uuid) {
        for (int i = 0; i < store.positions.size(); i++) {
            if (store.positions.getJSONObject(i).getString("uuid").equals(uuid)) return store.positions.getJSONObject(i);
        }
        return null;
    }

    IMBaseDefine.DepartInfo dept(JSONObject d) {
        return IMBaseDefine.DepartInfo.newBuilder().setDeptUuid(d.getString("uuid")).setParentDeptUuid(d.getString("parent"))
                .setDeptName(d.getString("name")).setPriority(d.getIntValue("priority")).setDeptStatus(0).setContactStatus(1).build();
    }

    IMBaseDefine.PositionInfo position(JSONObject p) {
        return IMBaseDefine.PositionInfo.newBuilder().setPositionUuid(p.getString("uuid")).setPositionName(p.getString("name"))
                .setPositionType(IMBaseDefine.PositionType.forNumber(p.getIntValue("type"))).setStatus(0).setSort(p.getIntValue("sort")).build();
    }

    String str(JSONObject u, String key) {
        String s = u.getString(key);
        return s == null ? "" : s;
    }

    List<IMBaseDefine.UserDetails> details(JSONObject u) {
        List<IMBaseDefine.UserDetails> list = new ArrayList<>();
        JSONArray a = u.getJSONArray("details");
        for (int i = 0; a != null && i < a.size(); i++) {
            JSONObject d = a.getJSONObject(i);
            list.add(IMBaseDefine.UserDetails.newBuilder().setDetailsUuid(str(d, "uuid")).setDetailsType(d.getIntValue("type"))
                    .setDetailsTitle(str(d, "title")).setDetailsContent(str(d, "content")).build());
        }
        return list;
    }

    /** The full user; buyproduct is always "": nothing bought. */
    IMBaseDefine.UserInfo userInfo(JSONObject u) {
        IMBaseDefine.UserInfo.Builder b = IMBaseDefine.UserInfo.newBuilder().setUserId(u.getIntValue("id"))
                .setUserGender(u.getIntValue("gender")).setUserNickName(str(u, "nickName")).setUserRealName(str(u, "fullName"))
                .setAvatarUrl(str(u, "avatar")).setBirthday(u.getIntValue("birthday")).setKeyword("").setUserName(str(u, "username"))
                .setJobNumber(str(u, "jobNumber")).setMobilePhone(str(u, "mobile")).setSignature(str(u, "signature"))
                .setStatus(1).setBuyproduct("").setContactStatus(1).setUserUuid(str(u, "uuid")).setCompanyname(str(u, "company"))
                .addAllAddInfoList(details(u));
        JSONArray duties = u.getJSONArray("duties");
        for (int i = 0; duties != null && i < duties.size(); i++) {
            JSONObject duty = duties.getJSONObject(i);
            JSONObject d = deptByUuid(duty.getString("dept"));
            IMBaseDefine.DutyInfo.Builder db = IMBaseDefine.DutyInfo.newBuilder().setDepartUuid(duty.getString("dept"))
                    .setDepartName(d == null ? "" : d.getString("name")).setStatus(0);
            JSONArray ps = duty.getJSONArray("positions");
            for (int j = 0; ps != null && j < ps.size(); j++) {
                JSONObject p = positionByUuid(ps.getString(j));
                if (p != null) db.addPositionList(position(p));
            }
            b.addDutyList(db);
        }
        return b.build();
    }

    IMBaseDefine.UserInfoBase userBase(JSONObject u) {
        IMBaseDefine.UserInfoBase.Builder b = IMBaseDefine.UserInfoBase.newBuilder().setUserId(u.getIntValue("id"))
                .setUserUuid(str(u, "uuid")).setUserName(str(u, "username")).setUserRealName(str(u, "fullName"))
                .setUserNickName(str(u, "nickName")).setAvatarUrl(str(u, "avatar")).setUserGender(u.getIntValue("gender"))
                .setBirthday(u.getIntValue("birthday")).setKeyword("").setJobNumber(str(u, "jobNumber"))
                .setMobilePhone(str(u, "mobile")).setSignature(str(u, "signature")).setStatus(1).setContactStatus(1).setBuyproduct("");
        JSONArray duties = u.getJSONArray("duties");
        for (int i = 0; duties != null && i < duties.size(); i++) {
            JSONObject duty = duties.getJSONObject(i);
            IMBaseDefine.UserDuty.Builder db = IMBaseDefine.UserDuty.newBuilder().setDepartUuid(duty.getString("dept"));
            JSONArray ps = duty.getJSONArray("positions");
            for (int j = 0; ps != null && j < ps.size(); j++) db.addPositionUuidList(ps.getString(j));
            b.addDutyList(db);
        }
        return b.build();
    }

    /** 524: the user's own profile fields (phone, avatar, signature, sex, birthday, details); products are not taken. */
    void updateUser(Conn c, int seq, IMBuddy.IMUsersInfoRsp req) {
        IMBaseDefine.UserInfo info = null;
        for (IMBaseDefine.UserInfo i : req.getUserInfoListList()) {
            if (i.getUserId() == c.userId) info = i;
        }
        JSONObject u = c.user;
        if (info != null) {
            synchronized (store.users) {
                u.put("mobile", info.getMobilePhone());
                u.put("avatar", info.getAvatarUrl());
                u.put("signature", info.getSignature());
                u.put("gender", info.getUserGender());
                u.put("birthday", info.getBirthday());
                JSONArray details = new JSONArray();
                for (IMBaseDefine.UserDetails d : info.getAddInfoListList()) {
                    JSONObject o = new JSONObject();
                    o.put("uuid", d.hasDetailsUuid() && !d.getDetailsUuid().isEmpty() ? d.getDetailsUuid() : UUID.randomUUID().toString());
                    o.put("type", d.getDetailsType());
                    o.put("title", d.getDetailsTitle());
                    o.put("content", d.getDetailsContent());
                    details.add(o);
                }
                u.put("details", details);
                // The new time is above every user's time: two edits within one second, with now
                // at 100, get 100 and then 101, so a client that synced at 100 still sees the
                // second edit.
                u.put("updated", Math.max(now(), usersTime() + 1));
            }
        }
        c.send(2, 525, seq, IMBuddy.IMUpdateUserRsp.newBuilder().setUserId(c.userId).setStrPhone(str(u, "mobile"))
                .setStrAvatar(str(u, "avatar")).setStrSignature(str(u, "signature")).setNSex(u.getIntValue("gender"))
                .setBirthday(u.getIntValue("birthday")).setLatestUpdateTime(updated(u)).addAllUserDetailsList(details(u)).build());
        // When no entry in the request is the caller's own, the current profile is sent back and
        // nothing is broadcast.
        if (info == null) return;
        IMBuddy.IMUpdateUserNotify n = IMBuddy.IMUpdateUserNotify.newBuilder().setUserId(c.userId).setStrPhone(str(u, "mobile"))
                .setStrAvatar(str(u, "avatar")).setStrSignature(str(u, "signature")).setNSex(u.getIntValue("gender"))
                .setBirthday(u.getIntValue("birthday")).addAllUserDetailsList(details(u)).build();
        for (Map.Entry<Integer, Set<Conn>> e : online.entrySet()) {
            for (Conn o : e.getValue()) {
                if (o != c) o.send(2, 534, 0, n);
            }
        }
    }

    // ---------------------------------------- messages ----------------------------------------

    static boolean isGroupType(IMBaseDefine.MsgType t) {
        // Message types numbered 17 and above are taken as group messages.
        return t.getNumber() >= 17;
    }

    /** 769: the server's msg id back to the sender, then the message to each receiver (kept until acknowledged). */
    void relay(Conn c, int seq, IMMessage.IMMsgData in) {
        int msgId = msgIds.getAndIncrement();
        boolean group = isGroupType(in.getMsgType());
        IMMessage.IMMsgData out = in.toBuilder().setFromUserId(c.userId).setMsgId(msgId).setCreateTime(now()).build();
        c.send(3, 770, seq, IMMessage.IMMsgDataAck.newBuilder().setUserId(c.userId).setSessionId(in.getToSessionId())
                .setMsgId(msgId).setSessionType(group ? SessionType.SESSION_TYPE_GROUP : SessionType.SESSION_TYPE_SINGLE).build());
        List<Integer> receivers = new ArrayList<>();
        if (group) {
            Group g = groups.get(in.getToSessionId());
            // A message to an unknown group, or from a non-member, still gets its ack and msg id
            // but reaches no one.
            if (g == null) return;
            synchronized (g) {
                if (!g.members.contains(c.userId)) return;
                receivers.addAll(g.members);
            }
            // The sender does not get its own group message back.
            receivers.remove((Integer) c.userId);
        } else if (store.userById(in.getToSessionId()) != null) {
            receivers.add(in.getToSessionId());
        }
        for (int r : receivers) deliver(r, out);
    }

    /** Kept for the receiver and pushed to its connections (system notices from other stand-ins come this way too). */
    public void deliver(int receiver, IMMessage.IMMsgData msg) {
        // The message is stored before it is pushed, so a receiver that is offline now gets it on
        // its next 775 request.
        pending.computeIfAbsent(receiver, k -> new ConcurrentHashMap<>()).put(msg.getMsgId(), msg);
        Set<Conn> conns = online.get(receiver);
        if (conns == null) return;
        for (Conn c : conns) {
            // pushed keeps each connection from getting the same message twice; a new connection
            // starts with an empty set, so 775 resends whatever is still unacknowledged.
            if (c.pushed.add(msg.getMsgId())) c.send(3, 769, 0, msg);
        }
    }

    public int nextMsgId() {
        return msgIds.getAndIncrement();
    }

    /** 775: counts what waits unacknowledged, pushes what this connection has not had yet, then answers the counts. */
    void unread(Conn c, int seq) {
        Map<Integer, IMMessage.IMMsgData> box = pending.getOrDefault(c.userId, Map.of());
        // The TreeMap sorts by msg id, so pushes go out in id order and latestMsgId ends up as
        // each session's highest id.
        List<IMMessage.IMMsgData> msgs = new ArrayList<>(new java.util.TreeMap<>(box).values());
        Map<String, IMBaseDefine.UnreadInfo.Builder> sessions = new LinkedHashMap<>();
        for (IMMessage.IMMsgData m : msgs) {
            boolean group = isGroupType(m.getMsgType());
            int session = group ? m.getToSessionId() : m.getFromUserId();
            IMBaseDefine.UnreadInfo.Builder u = sessions.computeIfAbsent((group ? "g" : "u") + session, k -> IMBaseDefine.UnreadInfo.newBuilder()
                    .setSessionId(session).setSessionType(group ? SessionType.SESSION_TYPE_GROUP : SessionType.SESSION_TYPE_SINGLE).setUnreadCnt(0));
            u.setUnreadCnt(u.getUnreadCnt() + 1).setLatestMsgId(m.getMsgId());
        }
        for (IMMessage.IMMsgData m : msgs) {
            if (c.pushed.add(m.getMsgId())) c.send(3, 769, 0, m);
        }
        IMMessage.IMUnreadMsgCntRsp.Builder r = IMMessage.IMUnreadMsgCntRsp.newBuilder().setUserId(c.userId).setTotalCnt(msgs.size());
        for (IMBaseDefine.UnreadInfo.Builder u : sessions.values()) r.addUnreadinfoList(u);
        c.send(3, 776, seq, r.build());
    }

    // ---------------------------------------- groups ----------------------------------------

    IMBaseDefine.GroupInfo groupInfo(Group g) {
        return IMBaseDefine.GroupInfo.newBuilder().setGroupId(g.id).setGroupUuid(g.uuid).setGroupName(g.name).setGroupAvatar(g.avatar)
                .setGroupCreatorId(g.creator).setGroupType(g.type).setShieldStatus(0).addAllGroupMemberList(g.members)
                .setCreated(g.created).setUpdated(g.updated).build();
    }

    void createGroup(Conn c, int seq, IMGroup.IMGroupCreateReq req) {
        Group g = new Group();
        // Group ids start at 30001, because the counter begins at 30000 and is incremented first.
        g.id = groupIds.incrementAndGet();
        g.uuid = UUID.randomUUID().toString();
        g.name = req.getGroupName();
        g.avatar = req.getGroupAvatar();
        g.type = req.getGroupType();
        g.creator = c.userId;
        g.created = g.updated = now();
        g.members.add(c.userId);
        for (int id : req.getMemberIdListList()) {
            if (store.userById(id) != null) g.members.add(id);
        }
        groups.put(g.id, g);
        IMBaseDefine.GroupInfo info;
        synchronized (g) {
            info = groupInfo(g);
        }
        c.send(4, 1030, seq, IMGroup.IMGroupCreateRsp.newBuilder().setUserId(c.userId).setResultCode(0).setGroupInfo(info).build());
        // Every member except the creator gets 1035, with all members given as both the current
        // and the changed list.
        notifyMembers(g, c.userId, GroupModifyType.GROUP_MODIFY_TYPE_ADD, info.getGroupMemberListList(), info.getGroupMemberListList());
        Notices.groupCreated(g, info.getGroupMemberListList());
    }

    void changeMembers(Conn c, int seq, IMGroup.IMGroupChangeMemberReq req) {
        Group g = groups.get(req.getGroupId());
        GroupModifyType type = req.getChangeType();
        IMGroup.IMGroupChangeMemberRsp.Builder r = IMGroup.IMGroupChangeMemberRsp.newBuilder().setUserId(c.userId)
                .setChangeType(type).setGroupId(req.getGroupId());
        if (g == null || !g.members.contains(c.userId)) {
            c.send(4, 1032, seq, r.setResultCode(1).build());
            return;
        }
        List<Integer> changed = new ArrayList<>();
        List<Integer> cur;
        synchronized (g) {
            // DEL_BY_SELF ignores the request's list and removes the caller; any type other than
            // ADD removes the listed ids.
            List<Integer> ids = type == GroupModifyType.GROUP_MODIFY_TYPE_DEL_BY_SELF ? List.of(c.userId) : req.getMemberIdListList();
            for (int id : ids) {
                if (type == GroupModifyType.GROUP_MODIFY_TYPE_ADD) {
                    if (store.userById(id) != null && g.members.add(id)) changed.add(id);
                } else if (g.members.remove(id)) {
                    changed.add(id);
                }
            }
            g.updated = now();
            cur = new ArrayList<>(g.members);
        }
        c.send(4, 1032, seq, r.setResultCode(0).addAllCurUserIdList(cur).addAllChgUserIdList(changed).build());
        // Removed members are no longer in cur, so notifyMembers misses them; they get the same
        // 1035 here, except the caller.
        List<Integer> removed = type == GroupModifyType.GROUP_MODIFY_TYPE_ADD ? List.of() : changed;
        notifyMembers(g, c.userId, type, cur, changed);
        Notices.membersChanged(g, c.userId, type, cur, changed);
        for (int id : removed) {
            if (id != c.userId) pushTo(id, 4, 1035, changeNotify(g, c.userId, type, cur, changed));
        }
    }

    IMGroup.IMGroupChangeMemberNotify changeNotify(Group g, int by, GroupModifyType type, List<Integer> cur, List<Integer> changed) {
        return IMGroup.IMGroupChangeMemberNotify.newBuilder().setUserId(by).setChangeType(type).setGroupId(g.id)
                .addAllCurUserIdList(cur).addAllChgUserIdList(changed).build();
    }

    /** 1035 to the group's members other than the one who made the change. */
    void notifyMembers(Group g, int by, GroupModifyType type, List<Integer> cur, List<Integer> changed) {
        IMGroup.IMGroupChangeMemberNotify n = changeNotify(g, by, type, cur, changed);
        for (int id : cur) {
            if (id != by) pushTo(id, 4, 1035, n);
        }
    }
}
