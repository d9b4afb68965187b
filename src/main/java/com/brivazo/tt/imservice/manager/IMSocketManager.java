/*
 * Owns the client side of the message server connection. Static helpers encode and decode framed
 * packets. A Connection wraps one socket with a writer executor, a reader thread and a shared
 * timer that fails stale requests, and it reports pushes and losses through its Callback. The
 * manager keeps the current Connection in msgServer: reqMsgServerAddrs looks up the address on a
 * single connect thread, connectMsgServer tries the hosts and stores the one that worked, and
 * sendRequest uses whatever connection is current. Answers reach their Packetlistener; other
 * packets go to dispatchPush, which parses them for the login, contact, message, group or file
 * code. A deliberate close posts nothing, while a lost current connection is cleared and reported
 * as MSG_SERVER_DISCONNECTED.
 */
package com.brivazo.tt.imservice.manager;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alvedex.android.libs.util.Logger;
import com.brivazo.tt.DB.sp.SystemConfigSp;
import com.brivazo.tt.config.UrlConstant;
import com.brivazo.tt.filedownloader.manager.FilePacketDispatcher;
import com.brivazo.tt.imservice.callback.Packetlistener;
import com.brivazo.tt.imservice.callback.RetryPacketlistener;
import com.brivazo.tt.imservice.entity.LoginMessage;
import com.brivazo.tt.imservice.event.SocketEvent;
import com.brivazo.tt.imservice.support.SequenceNumberMaker;
import com.brivazo.tt.protobuf.IMBaseDefine;
import com.brivazo.tt.protobuf.IMBuddy;
import com.brivazo.tt.protobuf.IMGroup;
import com.brivazo.tt.protobuf.IMLogin;
import com.brivazo.tt.protobuf.IMMessage;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.MessageLite;

import de.greenrobot.event.EventBus;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * The connection to the message server: finds it over HTTP, connects, frames and sends requests,
 * matches responses to their listeners by sequence number, times them out, and hands server
 * pushes to the managers by service and command id.
 *
 * Wire format (the one place it is defined; the file socket uses it too). Each packet is a
 * 16-byte header, all fields big-endian, followed by the protobuf message:
 * <pre>
 *   int32 length     whole packet in bytes, header included
 *   int16 version    PROTOCOL_VERSION (1)
 *   int16 flag       0
 *   int16 serviceId  IMBaseDefine.ServiceID
 *   int16 commandId  IMBaseDefine.*CmdID
 *   int32 seqNo      request: the sender's number (1..); response: the request's; server push: 0
 * </pre>
 */
public class IMSocketManager extends IMManager {
    private static Logger logger = Logger.getLogger(IMSocketManager.class);
    private static IMSocketManager inst = new IMSocketManager();

    public static final int HEADER_LENGTH = 16;
    public static final int PROTOCOL_VERSION = 1;
    /**
     * 16 MiB, 16,777,216 bytes; a header claiming more is treated as corrupt instead of being used
     * to size the body array.
     */
    public static final int MAX_PACKET_LENGTH = 16 * 1024 * 1024;
    /**
     * Used for the TCP connect and for the HTTP connect and read timeouts of the address lookup.
     */
    private static final int CONNECT_TIMEOUT = 10 * 1000;

    /**
     * Read from any thread, replaced on the connect thread and cleared on the reader thread, hence
     * volatile; callers copy it to a local before testing it.
     */
    private volatile Connection msgServer = null;
    /**
     * A single thread, so address lookups and connects run one at a time in the order requested.
     */
    private final ExecutorService connectExecutor = Executors.newSingleThreadExecutor(daemonThreads("im-connect"));

    public static IMSocketManager instance() {
        return inst;
    }

    private IMSocketManager() {
    }

    @Override
    public void doOnStart() {
    }

    @Override
    public void reset() {
        disconnectMsgServer();
    }

    private void triggerEvent(SocketEvent event) {
        EventBus.getDefault().post(event);
    }

    // ------------------------------------ wire format ------------------------------------

    public static byte[] encodePacket(int serviceId, int commandId, int seqNo, byte[] body) {
        // The length counts the header too: a 20-byte body gives a 36-byte packet whose first four
        // bytes hold 36. The 16-bit fields keep only the low 16 bits of the ints passed in.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(HEADER_LENGTH + body.length);
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeInt(HEADER_LENGTH + body.length);
            out.writeShort(PROTOCOL_VERSION);
            out.writeShort(0);
            out.writeShort(serviceId);
            out.writeShort(commandId);
            out.writeInt(seqNo);
            out.write(body);
        } catch (IOException e) {
            // Writing to an in-memory byte stream does not fail, so the checked exception is only
            // rethrown unchecked and callers need no handler.
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    /** Reads one whole packet; throws at the end of the stream or on a malformed header. */
    public static Packet readPacket(DataInputStream in) throws IOException {
        // readInt throws EOFException when the stream ends, which ends the reader loop.
        int length = in.readInt();
        // Below 16 the header itself would not fit, and above the limit the value is taken as a
        // framing error, since the body array is allocated from it.
        if (length < HEADER_LENGTH || length > MAX_PACKET_LENGTH) {
            throw new IOException("bad packet length " + length);
        }
        // Version and flag are read only to skip them; packets of any version are accepted.
        in.readUnsignedShort(); // version
        in.readUnsignedShort(); // flag
        int serviceId = in.readUnsignedShort();
        int commandId = in.readUnsignedShort();
        int seqNo = in.readInt();
        // Example: a length of 36 leaves a 20-byte body, and readFully blocks until all 20 bytes
        // have arrived.
        byte[] body = new byte[length - HEADER_LENGTH];
        in.readFully(body);
        return new Packet(serviceId, commandId, seqNo, body);
    }

    /**
     * One decoded packet; body holds the protobuf bytes without the header.
     */
    public static class Packet {
        public final int serviceId;
        public final int commandId;
        public final int seqNo;
        public final byte[] body;

        public Packet(int serviceId, int commandId, int seqNo, byte[] body) {
            this.serviceId = serviceId;
            this.commandId = commandId;
            this.seqNo = seqNo;
            this.body = body;
        }
    }

    /**
     * Every thread from one factory gets the same name; as daemon threads they do not keep the
     * process alive on their own.
     */
    static ThreadFactory daemonThreads(final String name) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, name);
                thread.setDaemon(true);
                return thread;
            }
        };
    }

    /**
     * One socket speaking the wire format: writes on its own thread, reads on another, keeps the
     * listeners of the requests in flight by sequence number and times them out.
     */
    public static class Connection {
        public interface Callback {
            /** A packet that answers no request in flight (seqNo 0 or unknown). */
            void onPush(int serviceId, int commandId, CodedInputStream body);

            /** The peer closed or the socket failed; not called for close(). */
            void onDisconnected(Connection connection);
        }

        /**
         * One timer thread is shared by all connections; each connection adds its own 200 ms check
         * and cancels it on close.
         */
        private static final ScheduledExecutorService TIMER =
                Executors.newSingleThreadScheduledExecutor(daemonThreads("im-packet-timeout"));

        private final String host;
        private final int port;
        private final Socket socket;
        private final DataOutputStream out;
        private final Callback callback;
        private final ExecutorService writer;
        private final Map<Integer, Packetlistener> listeners = new ConcurrentHashMap<Integer, Packetlistener>();
        private final ScheduledFuture<?> timeoutTask;
        private volatile boolean closed = false;

        /** Connects (blocking) and starts reading. */
        public Connection(String host, int port, Callback callback) throws IOException {
            this.host = host;
            this.port = port;
            this.callback = callback;
            socket = new Socket();
            // Blocks up to CONNECT_TIMEOUT; if this throws, no check is scheduled and no thread is
            // started.
            socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
            // Disables Nagle's algorithm, so small request packets go out at once instead of being
            // held back to merge.
            socket.setTcpNoDelay(true);
            out = new DataOutputStream(socket.getOutputStream());
            writer = Executors.newSingleThreadExecutor(daemonThreads("im-socket-writer"));
            final DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            Thread reader = new Thread(new Runnable() {
                @Override
                public void run() {
                    readLoop(in);
                }
            }, "im-socket-reader");
            reader.setDaemon(true);
            // The first check runs after 200 ms and then 200 ms after each one ends, so a timeout
            // is noticed up to about 200 ms late.
            timeoutTask = TIMER.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    checkTimeouts();
                }
            }, 200, 200, TimeUnit.MILLISECONDS);
            // Started last: close() uses writer and timeoutTask, which must be set before a read
            // failure can call it.
            reader.start();
        }

        public String getHost() {
            return host;
        }

        public int getPort() {
            return port;
        }

        public boolean isConnected() {
            return !closed;
        }

        /** Sends a request; the answer goes to listener (which may be null for no answer). */
        public void send(MessageLite msg, int serviceId, int commandId, Packetlistener listener) {
            // Every call uses up a sequence number, even one that ends here because the connection
            // is closed.
            int seqNo = SequenceNumberMaker.getInstance().makeSeqNo();
            if (closed) {
                if (listener != null) {
                    listener.onFaild();
                }
                return;
            }
            // Registered before the packet is queued, so an answer that returns quickly already
            // finds its listener. A request without a listener leaves no entry, and any answer to
            // it reaches onPush like a push.
            if (listener != null) {
                listener.setCreateTime(System.currentTimeMillis());
                listeners.put(seqNo, listener);
            }
            // The body is serialized on the caller's thread; only the socket write runs on the
            // writer.
            final byte[] packet = encodePacket(serviceId, commandId, seqNo, msg.toByteArray());
            logger.d("socket#send sid:%d cid:%d seq:%d len:%d", serviceId, commandId, seqNo, packet.length);
            try {
                // One writer thread keeps packets in call order and never interleaves two of them
                // on the socket.
                writer.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            out.write(packet);
                            out.flush();
                        } catch (IOException e) {
                            logger.e("socket#write failed:%s", e.getMessage());
                            // A failed write counts as a lost connection: listeners are failed and
                            // the callback is told.
                            close(true);
                        }
                    }
                });
            } catch (RuntimeException e) {
                // the writer is shut down: the connection closed meanwhile
                Packetlistener l = listeners.remove(seqNo);
                // Removal by key means the listener is failed here only if close() has not already
                // failed it.
                if (l != null) {
                    l.onFaild();
                }
            }
        }

        private void readLoop(DataInputStream in) {
            try {
                while (!closed) {
                    Packet packet = readPacket(in);
                    // Sequence number 0 marks a server push. A non-zero number with no listener,
                    // such as an answer arriving after its timeout or to a request sent without
                    // one, is handled as a push too.
                    Packetlistener listener = packet.seqNo == 0 ? null : listeners.remove(packet.seqNo);
                    // Handlers run on this reader thread, so a slow one holds up reading; a
                    // RuntimeException from one is logged and reading goes on.
                    try {
                        if (listener != null) {
                            listener.onSuccess(CodedInputStream.newInstance(packet.body));
                        } else {
                            callback.onPush(packet.serviceId, packet.commandId, CodedInputStream.newInstance(packet.body));
                        }
                    } catch (RuntimeException e) {
                        logger.e("socket#handling sid:%d cid:%d failed:%s", packet.serviceId, packet.commandId, e);
                    }
                }
            } catch (IOException e) {
                // After close() the socket is closed and the read fails; that failure is expected
                // and is not logged.
                if (!closed) {
                    logger.e("socket#read ended:%s", e.getMessage());
                }
            }
            // Reached on a lost connection and also after close(); in the second case close(true)
            // returns at once, so a deliberate close reports nothing.
            close(true);
        }

        private void checkTimeouts() {
            long now = System.currentTimeMillis();
            for (Map.Entry<Integer, Packetlistener> entry : listeners.entrySet()) {
                Packetlistener listener = entry.getValue();
                // Example: with a 15,000 ms timeout registered at t=0, a check at 15,000 ms does
                // not fire (the test is strictly greater) and one at 15,200 ms does.
                if (now - listener.getCreateTime() > listener.getTimeOut()
                        && listeners.remove(entry.getKey(), listener)) {
                    logger.w("socket#request timeout seq:%d", entry.getKey());
                    try {
                        listener.onTimeout();
                    } catch (RuntimeException e) {
                        logger.e("socket#onTimeout failed:%s", e);
                    }
                }
            }
        }

        /** Closes without reporting; the requests in flight are dropped. */
        public void close() {
            close(false);
        }

        private void close(boolean lost) {
            // The flag is set under the lock so that, with the reader, writer and callers racing,
            // only the first close goes on.
            synchronized (this) {
                if (closed) {
                    return;
                }
                closed = true;
            }
            timeoutTask.cancel(false);
            // Previously queued writes still run, fail on the closed socket, and their close(true)
            // returns at once; new sends are rejected.
            writer.shutdown();
            try {
                socket.close();
            } catch (IOException e) {
                logger.e("socket#close:%s", e.getMessage());
            }
            if (!lost) {
                listeners.clear();
                return;
            }
            // Each listener is removed before it is failed, so a timeout check running at the same
            // time cannot also time it out.
            for (Integer seqNo : listeners.keySet()) {
                Packetlistener listener = listeners.remove(seqNo);
                if (listener != null) {
                    listener.onFaild();
                }
            }
            // Runs on the reader or writer thread that found the loss.
            callback.onDisconnected(this);
        }
    }

    // ------------------------------------ message server ------------------------------------

    private final Connection.Callback msgServerCallback = new Connection.Callback() {
        @Override
        public void onPush(int serviceId, int commandId, CodedInputStream body) {
            dispatchPush(serviceId, commandId, body);
        }

        @Override
        public void onDisconnected(Connection connection) {
            // Only the current connection clears msgServer and posts the event; a connection that
            // has since been replaced stays silent.
            if (connection == msgServer) {
                msgServer = null;
                logger.w("socket#msg server disconnected");
                triggerEvent(SocketEvent.MSG_SERVER_DISCONNECTED);
            }
        }
    };

    public boolean isSocketConnect() {
        // Read once, so a concurrent clear cannot turn the second check into a null dereference.
        Connection connection = msgServer;
        return connection != null && connection.isConnected();
    }

    public String getMsgServerHost() {
        Connection connection = msgServer;
        return connection == null ? null : connection.getHost();
    }

    public int getMsgServerPort() {
        Connection connection = msgServer;
        // 0 stands for no connection.
        return connection == null ? 0 : connection.getPort();
    }

    /**
     * Asks the login server (UrlConstant.buildUrl of the user's domain, then the backup address,
     * then the last address that worked) where the message server is, and connects to it. The
     * login manager is told the outcome.
     */
    public void reqMsgServerAddrs(final String userName) {
        // The event is posted on the caller's thread, while the lookup and connect run on the
        // connect thread.
        triggerEvent(SocketEvent.REQING_MSG_SERVER_ADDRS);
        connectExecutor.execute(new Runnable() {
            @Override
            public void run() {
                LoginMessage address = null;
                // With no user name the domain lookup is skipped and the backup address is asked
                // first.
                String url = userName == null ? null : UrlConstant.buildUrl(userName);
                if (url != null) {
                    address = queryMsgServer(url);
                }
                if (address == null) {
                    address = queryMsgServer(UrlConstant.ACCESS_MSG_ADDRESS_BACKUP);
                }
                // The cached address is the last host and port a connect succeeded with, as stored
                // by connectMsgServer.
                if (address == null) {
                    address = cachedMsgServer();
                }
                // Each source returns null on any failure, so the login manager hears of failure
                // only when all three have failed.
                if (address == null) {
                    triggerEvent(SocketEvent.REQ_MSG_SERVER_ADDRS_FAILED);
                    IMLoginManager.instance().onMsgServerConnectFailed();
                    return;
                }
                triggerEvent(SocketEvent.REQ_MSG_SERVER_ADDRS_SUCCESS);
                connectMsgServer(address);
            }
        });
    }

    private LoginMessage queryMsgServer(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(CONNECT_TIMEOUT);
            // Any status but 200 counts as a failure, and the next source is tried.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                logger.e("socket#msg server lookup %s: http %d", url, connection.getResponseCode());
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 at the end of the body, which ends the copy.
            while ((n = in.read(buffer)) > 0) {
                body.write(buffer, 0, n);
            }
            in.close();
            LoginMessage message = JSON.parseObject(body.toString("UTF-8"), LoginMessage.class);
            // A 200 answer carries a JSON body, and a non-zero code in it counts as a refusal.
            if (message == null || message.code != 0) {
                logger.e("socket#msg server lookup %s refused: %s", url, message == null ? null : message.msg);
                return null;
            }
            return message;
        } catch (Exception e) {
            // Any exception, including a JSON parse error, becomes null here instead of reaching
            // the connect thread.
            logger.e("socket#msg server lookup %s failed:%s", url, e.getMessage());
            return null;
        } finally {
            // The HTTP connection is released on every path, including the early returns.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private LoginMessage cachedMsgServer() {
        SystemConfigSp sp = SystemConfigSp.instance();
        String host = sp.getStrConfig(SystemConfigSp.SysCfgDimension.MSG_SERVER_HOST);
        int port = sp.getIntConfig(SystemConfigSp.SysCfgDimension.MSG_SERVER_PORT);
        // A missing host or a port of 0 or less means there is no cached fallback.
        if (TextUtils.isEmpty(host) || port <= 0) {
            return null;
        }
        // Only priorIP and port are filled in.
        LoginMessage message = new LoginMessage();
        message.priorIP = host;
        message.port = port;
        return message;
    }

    /** Connects to priorIP, else backupIP, at port (blocking). */
    void connectMsgServer(LoginMessage address) {
        // A non-empty msfsPrior replaces the global avatar URL prefix; otherwise the previous
        // prefix stays.
        if (!TextUtils.isEmpty(address.msfsPrior)) {
            UrlConstant.AVATAR_URL_PREFIX = address.msfsPrior;
        }
        triggerEvent(SocketEvent.CONNECTING_MSG_SERVER);
        // Hosts are tried in order with the same port, and empty ones are skipped. The first that
        // connects is saved for cachedMsgServer and reported to the login manager.
        for (String host : new String[]{address.priorIP, address.backupIP}) {
            if (!TextUtils.isEmpty(host) && connect(host, address.port)) {
                SystemConfigSp.instance().setStrConfig(SystemConfigSp.SysCfgDimension.MSG_SERVER_HOST, host);
                SystemConfigSp.instance().setIntConfig(SystemConfigSp.SysCfgDimension.MSG_SERVER_PORT, address.port);
                triggerEvent(SocketEvent.CONNECT_MSG_SERVER_SUCCESS);
                IMLoginManager.instance().onMsgServerConnected();
                return;
            }
        }
        triggerEvent(SocketEvent.CONNECT_MSG_SERVER_FAILED);
        IMLoginManager.instance().onMsgServerConnectFailed();
    }

    /** Replaces the current connection by one to host:port; false when it cannot be made. */
    boolean connect(String host, int port) {
        // The old connection is closed on purpose first, so replacing it posts no disconnect
        // event.
        disconnectMsgServer();
        try {
            logger.i("socket#connecting %s:%d", host, port);
            Connection connection = new Connection(host, port, msgServerCallback);
            msgServer = connection;
            // The reader may fail and close the connection just before or just after the
            // assignment. Its onDisconnected then may not find itself in msgServer and post
            // nothing, so this check reports the failure instead.
            if (!connection.isConnected()) {
                // Cleared only while it still holds this connection, since onDisconnected may
                // already have cleared it.
                if (msgServer == connection) {
                    msgServer = null;
                }
                logger.e("socket#connect %s:%d lost at once", host, port);
                return false;
            }
            return true;
        } catch (IOException e) {
            logger.e("socket#connect %s:%d failed:%s", host, port, e.getMessage());
            return false;
        }
    }

    /** Closes the connection on purpose: no disconnect event, no reconnect. */
    public void disconnectMsgServer() {
        Connection connection = msgServer;
        // Cleared before closing, and close() reports nothing, so no disconnect event follows.
        msgServer = null;
        if (connection != null) {
            connection.close();
        }
    }

    /** The connection is judged broken (e.g. a sync timed out): drop it and report it. */
    public void onMsgServerDisconn() {
        Connection connection = msgServer;
        if (connection == null) {
            return;
        }
        msgServer = null;
        // A plain close() reports nothing, so the event is posted here; the reconnect manager
        // schedules a relogin on it.
        connection.close();
        triggerEvent(SocketEvent.MSG_SERVER_DISCONNECTED);
    }

    /**
     * Without a listener no answer is awaited and nothing can time out.
     */
    public void sendRequest(MessageLite msg, int serviceId, int commandId) {
        sendRequest(msg, serviceId, commandId, null);
    }

    /** listener.onFaild() at once when there is no connection. */
    public void sendRequest(MessageLite msg, int serviceId, int commandId, Packetlistener packetlistener) {
        Connection connection = msgServer;
        // With no connection the listener fails at once, on the caller's thread.
        if (connection == null || !connection.isConnected()) {
            logger.w("socket#sendRequest without connection sid:%d cid:%d", serviceId, commandId);
            if (packetlistener != null) {
                packetlistener.onFaild();
            }
            return;
        }
        connection.send(msg, serviceId, commandId, packetlistener);
    }

    /** Sends again (with a new sequence number) on failure or timeout, up to RetryPacketlistener.RETRY_MAX times. */
    public void sendRetryRequest(final MessageLite msg, final int serviceId, final int commandId, Packetlistener packetlistener) {
        // The wrapper gets a retry action that resends the same message through sendRequest; a
        // retry made while disconnected gets onFaild at once.
        sendRequest(msg, serviceId, commandId, new RetryPacketlistener(packetlistener, new RetryPacketlistener.RetryAction() {
            @Override
            public void doRetry(Packetlistener retryListener) {
                sendRequest(msg, serviceId, commandId, retryListener);
            }
        }));
    }

    // ------------------------------------ server pushes ------------------------------------

    void dispatchPush(int serviceId, int commandId, CodedInputStream body) {
        try {
            // Runs on the reader thread. In the login, message and group services only the one
            // listed command is handled, and other commands there are passed over without a log
            // line.
            switch (serviceId) {
                case IMBaseDefine.ServiceID.SID_LOGIN_VALUE:
                    if (commandId == IMBaseDefine.LoginCmdID.CID_LOGIN_KICK_USER_VALUE) {
                        IMLoginManager.instance().onKickout(IMLogin.IMKickUser.parseFrom(body));
                    }
                    break;
                case IMBaseDefine.ServiceID.SID_BUDDY_LIST_VALUE:
                    dispatchBuddyPush(commandId, body);
                    break;
                case IMBaseDefine.ServiceID.SID_MSG_VALUE:
                    if (commandId == IMBaseDefine.MessageCmdID.CID_MSG_DATA_VALUE) {
                        IMMessageManager.instance().onRecvMessage(IMMessage.IMMsgData.parseFrom(body));
                    }
                    break;
                case IMBaseDefine.ServiceID.SID_GROUP_VALUE:
                    if (commandId == IMBaseDefine.GroupCmdID.CID_GROUP_CHANGE_MEMBER_NOTIFY_VALUE) {
                        IMGroupManager.instance().onGroupChangeMemberNotify(IMGroup.IMGroupChangeMemberNotify.parseFrom(body));
                    }
                    break;
                case IMBaseDefine.ServiceID.SID_FILE_VALUE:
                    // Every command of the file service goes to FilePacketDispatcher with its body
                    // unparsed.
                    FilePacketDispatcher.filePacketDispatcher(commandId, body);
                    break;
                default:
                    logger.d("socket#push ignored sid:%d cid:%d", serviceId, commandId);
                    break;
            }
        } catch (IOException e) {
            // A body that does not parse is logged and dropped; the connection stays open.
            logger.e("socket#push sid:%d cid:%d parse failed:%s", serviceId, commandId, e.getMessage());
        }
    }

    /**
     * Parse errors propagate to the handler in dispatchPush; an unknown buddy command is only
     * logged.
     */
    private void dispatchBuddyPush(int commandId, CodedInputStream body) throws IOException {
        IMContactManager contactMgr = IMContactManager.instance();
        switch (commandId) {
            case IMBaseDefine.BuddyListCmdID.CID_BUDDY_LIST_AVATAR_CHANGED_NOTIFY_VALUE:
                contactMgr.onNotifyUserAvatar(IMBuddy.IMChangeAvatarNotify.parseFrom(body));
                break;
            case IMBaseDefine.BuddyListCmdID.CID_BUDDY_LIST_STATUS_NOTIFY_VALUE:
                contactMgr.onNotifyUserStat(IMBuddy.IMUserStatNotify.parseFrom(body));
                break;
            case IMBaseDefine.BuddyListCmdID.CID_BUDDY_LIST_UPDATE_USER_NOTIFY_VALUE:
                contactMgr.onNotifyUserInfo(IMBuddy.IMUpdateUserNotify.parseFrom(body));
                break;
            case IMBaseDefine.BuddyListCmdID.CID_BUDDY_LIST_SIGN_INFO_CHANGED_NOTIFY_VALUE:
                contactMgr.onNotifyUserNagure(IMBuddy.IMUpdateUserNagureNotify.parseFrom(body));
                break;
            case IMBaseDefine.BuddyListCmdID.CID_BUDDY_LIST_USER_SYNC_NOTIFY_VALUE:
                contactMgr.onIMUserSyncNotify(IMBuddy.IMUserSyncNotify.parseFrom(body));
                break;
            case IMBaseDefine.BuddyListCmdID.CID_BUDDY_LIST_PASSWORD_CHANGE_NOTIFY_VALUE:
                contactMgr.onIMPasswordChangeNotify(IMBuddy.IMPasswordChangeNotify.parseFrom(body));
                break;
            case IMBaseDefine.BuddyListCmdID.CID_BUDDY_LIST_DEPART_SYNC_NOTIFY_VALUE:
                contactMgr.onIMDepartSyncNotify(IMBuddy.IMDepartSyncNotify.parseFrom(body));
                break;
            case IMBaseDefine.BuddyListCmdID.CID_BUDDY_LIST_POSITION_SYNC_NOTIFY_VALUE:
                contactMgr.onIMPositionSyncNotify(IMBuddy.IMPositionSyncNotify.parseFrom(body));
                break;
            case IMBaseDefine.BuddyListCmdID.CID_BUDDY_LIST_USER_DUTY_SYNC_NOTIFY_VALUE:
                contactMgr.onIMUserDutySyncNotify(IMBuddy.IMUserDutySyncNotify.parseFrom(body));
                break;
            case IMBaseDefine.BuddyListCmdID.CID_BUDDY_LIST_REMOVE_DEPART_USER_NOTIFY_VALUE:
                contactMgr.onIMRemoveDepartUserSyncNotify(IMBuddy.IMRemoveDepartUserSyncNotify.parseFrom(body));
                break;
            case IMBaseDefine.BuddyListCmdID.CID_BUDDY_LIST_USER_DETAILS_SYNC_NOTIFY_VALUE:
                contactMgr.onIMUserDetailsSyncNotify(IMBuddy.IMUserDetailsSyncNotify.parseFrom(body));
                break;
            default:
                logger.d("socket#buddy push ignored cid:%d", commandId);
                break;
        }
    }
}
