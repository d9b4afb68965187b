/*
 * Tests IMSocketManager's framing and reply matching against a local ServerSocket. The test reads
 * the request header the manager writes, then answers with a heartbeat, a reply under another
 * sequence number and finally the right one. Only the right one may reach the listener. It then
 * checks that an unanswered request times out, and that closing the server side fails the request
 * still waiting and leaves the manager disconnected. The manager is a shared singleton, so
 * tearDown disconnects it for the next test.
 */
package com.brivazo.tt.imservice.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brivazo.tt.imservice.callback.Packetlistener;
import com.brivazo.tt.protobuf.IMBaseDefine;
import com.brivazo.tt.protobuf.IMOther;
import com.google.protobuf.CodedInputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** The message server connection frames a request and matches the answer by its sequence number. */
@RunWith(RobolectricTestRunner.class)
public class IMSocketManagerTest {
    private final IMSocketManager socketMgr = IMSocketManager.instance();

    @After
    public void tearDown() {
        socketMgr.disconnectMsgServer();
    }

    /**
     * Writes the same 16-byte header the test reads from the client: total length, two fixed
     * shorts, service id, command id and sequence number, then the body. Example: a 5-byte body
     * gives a length of 21.
     */
    private static void writePacket(DataOutputStream out, int sid, int cid, int seq, byte[] body) throws Exception {
        out.writeInt(16 + body.length);
        out.writeShort(1);
        out.writeShort(0);
        out.writeShort(sid);
        out.writeShort(cid);
        out.writeInt(seq);
        out.write(body);
        out.flush();
    }

    @Test
    public void requestIsFramedAndAnsweredBySequenceNumber() throws Exception {
        // Port 0 picks a free port. Backlog 1 on loopback is enough for one client.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // connect can succeed before accept, because the connection waits in the backlog until
        // accept takes it.
        assertTrue(socketMgr.connect(InetAddress.getLoopbackAddress().getHostAddress(), server.getLocalPort()));
        Socket peer = server.accept();
        DataInputStream in = new DataInputStream(peer.getInputStream());
        DataOutputStream out = new DataOutputStream(peer.getOutputStream());

        final AtomicInteger serverTime = new AtomicInteger();
        final CountDownLatch answered = new CountDownLatch(1);
        socketMgr.sendRequest(IMOther.IMServerTimeReq.newBuilder().build(), IMBaseDefine.ServiceID.SID_OTHER_VALUE,
                IMBaseDefine.OtherCmdID.CID_OTHER_SERVER_TIME_REQ_VALUE, new Packetlistener() {
                    @Override
                    public void onSuccess(Object response) {
                        try {
                            // A body that fails to parse stores -1, so the assertion below fails
                            // with a value no frame carries.
                            serverTime.set(IMOther.IMServerTimeRsp.parseFrom((CodedInputStream) response).getServerTime());
                        } catch (Exception e) {
                            serverTime.set(-1);
                        }
                        answered.countDown();
                    }

                    @Override
                    public void onFaild() {
                    }

                    @Override
                    public void onTimeout() {
                    }
                });

        int length = in.readInt();
        // A request built with no fields serializes to zero bytes, so the length is just the
        // header.
        assertEquals(16, length); // empty body
        assertEquals(1, in.readUnsignedShort());
        assertEquals(0, in.readUnsignedShort());
        assertEquals(IMBaseDefine.ServiceID.SID_OTHER_VALUE, in.readUnsignedShort());
        assertEquals(IMBaseDefine.OtherCmdID.CID_OTHER_SERVER_TIME_REQ_VALUE, in.readUnsignedShort());
        // The reply must echo this number to be matched.
        int seq = in.readInt();
        assertTrue(seq > 0);

        int rsp = IMBaseDefine.OtherCmdID.CID_OTHER_SERVER_TIME_RSP_VALUE;
        // The heartbeat and the reply under seq + 1000 come first. If the manager delivered either
        // one to this listener, serverTime would not read 123456.
        writePacket(out, IMBaseDefine.ServiceID.SID_OTHER_VALUE, IMBaseDefine.OtherCmdID.CID_OTHER_HEARTBEAT_VALUE, 0, new byte[0]);
        writePacket(out, IMBaseDefine.ServiceID.SID_OTHER_VALUE, rsp, seq + 1000,
                IMOther.IMServerTimeRsp.newBuilder().setServerTime(1).build().toByteArray());
        writePacket(out, IMBaseDefine.ServiceID.SID_OTHER_VALUE, rsp, seq,
                IMOther.IMServerTimeRsp.newBuilder().setServerTime(123456).build().toByteArray());
        assertTrue(answered.await(5, TimeUnit.SECONDS));
        assertEquals(123456, serverTime.get());

        // unanswered: times out; then the server hangs up: the request in flight fails
        final CountDownLatch timedOut = new CountDownLatch(1);
        final CountDownLatch failed = new CountDownLatch(1);
        // No reply is ever sent for this request, so onTimeout must fire within the 5 s wait. Its
        // listener is built with 300, the next one with 60000.
        socketMgr.sendRequest(IMOther.IMServerTimeReq.newBuilder().build(), 7, 1794, new Packetlistener(300) {
            public void onSuccess(Object response) { }
            public void onFaild() { }
            public void onTimeout() { timedOut.countDown(); }
        });
        assertTrue(timedOut.await(5, TimeUnit.SECONDS));
        socketMgr.sendRequest(IMOther.IMServerTimeReq.newBuilder().build(), 7, 1794, new Packetlistener(60000) {
            public void onSuccess(Object response) { }
            public void onFaild() { failed.countDown(); }
            public void onTimeout() { }
        });
        // With the peer closed, the request built with 60000 cannot time out within the wait. It
        // must fail through onFaild, and the manager must report the socket as no longer
        // connected.
        peer.close();
        server.close();
        assertTrue(failed.await(5, TimeUnit.SECONDS));
        assertFalse(socketMgr.isSocketConnect());
    }
}
