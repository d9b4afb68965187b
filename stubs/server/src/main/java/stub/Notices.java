// Stand-in server (not the real one): the notices the message server sends of its own (system, workflow, mail, bulletin), bodies through the cipher.
package stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivazo.tt.protobuf.IMBaseDefine.GroupModifyType;
import com.brivazo.tt.protobuf.IMBaseDefine.MsgType;
import com.brivazo.tt.protobuf.IMMessage;
import com.google.protobuf.ByteString;

import jakarta.mail.Address;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Notices in the JSON the app parses (SystemMessage ContentEntity, WorkflowContentEntity, MailEntity, BulletinEntity), relayed like messages. */
public final class Notices {
    static volatile ImServer im;

    private Notices() {
    }

    static void send(int from, int to, MsgType type, JSONObject content, Collection<Integer> receivers) {
        ImServer server = im;
        if (server == null) return;
        IMMessage.IMMsgData m = IMMessage.IMMsgData.newBuilder().setFromUserId(from).setToSessionId(to).setMsgId(server.nextMsgId())
                .setCreateTime(ImServer.now()).setMsgType(type).setMsgFlag(0)
                .setMsgData(ByteString.copyFromUtf8(Cipher.encrypt(content.toJSONString()))).build();
        for (int r : receivers) server.deliver(r, m);
    }

    static JSONObject system(int typeId, ImServer.Group g, int userId, List<Integer> changed) {
        JSONObject o = new JSONObject(true);
        o.put("system_msg_type_id", typeId);
        o.put("group_id", g.id);
        o.put("group_name", g.name);
        o.put("creator_id", g.creator);
        o.put("user_id", userId);
        o.put("change_user", changed);
        return o;
    }

    /** "X发起群聊" to every member of a new group. */
    static void groupCreated(ImServer.Group g, List<Integer> members) {
        send(g.creator, g.id, MsgType.MSG_TYPE_GROUP_SYSTEM, system(1030, g, g.creator, members), members);
    }

    /** Joined (1), removed (2; each removed user also hears it alone) or quit (5), to the members now in the group. */
    static void membersChanged(ImServer.Group g, int by, GroupModifyType type, List<Integer> cur, List<Integer> changed) {
        if (changed.isEmpty()) return;
        int typeId = type == GroupModifyType.GROUP_MODIFY_TYPE_ADD ? 1 : type == GroupModifyType.GROUP_MODIFY_TYPE_DEL ? 2
                : type == GroupModifyType.GROUP_MODIFY_TYPE_DEL_BY_SELF ? 5 : 0;
        if (typeId == 0) return;
        JSONObject content = system(typeId, g, by, changed);
        send(by, g.id, MsgType.MSG_TYPE_GROUP_SYSTEM, content, cur);
        if (typeId != 2) return;
        for (int id : changed) {
            List<Integer> one = new ArrayList<>();
            one.add(id);
            send(by, id, MsgType.MSG_TYPE_SINGLE_SYSTEM, content, one);
        }
    }

    /** A workflow step waiting for its executor: a to-do notice (code 1) from the case's initiator. */
    static void workflowTodo(Store store, JSONObject c, JSONObject step) {
        JSONObject to = store.userByUuid(step.getString("executorId"));
        JSONObject from = store.userByUuid(c.getString("initiatorId"));
        if (to == null || from == null) return;
        JSONObject attributes = new JSONObject(true);
        attributes.put("code", "1");
        attributes.put("keyinfo", c.getString("caseName"));
        attributes.put("initratorFullName", from.getString("fullName"));
        JSONObject content = new JSONObject(true);
        content.put("subject", "流程：" + c.getString("modelName"));
        content.put("attributes", attributes);
        List<Integer> one = new ArrayList<>();
        one.add(to.getIntValue("id"));
        send(from.getIntValue("id"), to.getIntValue("id"), MsgType.MSG_TYPE_SINGLE_WORKFLOW, content, one);
    }

    /** A mail sent through the API: a mail notice (subject, text, sender, attachment count) to each recipient who is a user. */
    static void mail(Store store, JSONObject from, MimeMessage m) {
        try {
            MailApi.Parsed p = MailApi.parse(m);
            JSONObject attributes = new JSONObject(true);
            attributes.put("sender", from.getString("username"));
            attributes.put("nickName", from.getString("fullName"));
            attributes.put("attachCount", p.files.size());
            JSONObject content = new JSONObject(true);
            content.put("subject", m.getSubject());
            content.put("content", p.plain != null ? p.plain : p.html == null ? "" : p.html.replaceAll("<[^>]*>", ""));
            content.put("attributes", attributes);
            for (Address a : m.getAllRecipients()) {
                JSONObject to = store.userByName(((InternetAddress) a).getAddress());
                if (to == null) continue;
                List<Integer> one = new ArrayList<>();
                one.add(to.getIntValue("id"));
                send(from.getIntValue("id"), to.getIntValue("id"), MsgType.MSG_TYPE_SINGLE_EMAIL, content, one);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** A published bulletin: a bulletin notice (subject, content) from its sender to each of its receivers, all users when it names none. */
    static void bulletin(Store store, JSONObject b) {
        JSONObject from = store.userByName(b.getString("sender"));
        if (from == null) return;
        JSONObject content = new JSONObject(true);
        content.put("subject", b.getString("subject"));
        content.put("content", b.getString("content"));
        JSONArray receivers = b.getJSONArray("receivers");
        for (int i = 0; i < store.users.size(); i++) {
            JSONObject u = store.users.getJSONObject(i);
            if (u == from || receivers != null && !receivers.contains(u.getString("username"))) continue;
            send(from.getIntValue("id"), u.getIntValue("id"), MsgType.MSG_TYPE_SINGLE_BULLETIN, content, List.of(u.getIntValue("id")));
        }
    }
}
