/*
 * Opens a separate connection for one file transfer on a daemon thread the constructor starts, to
 * the host and port IMSocketManager holds. Pushes arriving on it go to FilePacketDispatcher. The
 * outcome goes into connectResult and reaches the connect listener whether it was set before or
 * after the attempt ended; shared state is guarded by the instance lock. sendRequest fails at once
 * without a live connection, and disconnectMsgServer marks the manager closed so a connection
 * finishing later is closed instead of kept.
 */
package com.brivazo.tt.filedownloader.manager;

import com.alvedex.android.libs.util.Logger;
import com.brivazo.tt.filedownloader.callback.FilePacketlistener;
import com.brivazo.tt.filedownloader.callback.IFileConnectListener;
import com.brivazo.tt.imservice.manager.IMSocketManager;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.MessageLite;

import java.io.IOException;

/**
 * A connection of its own for one file transfer, to the server the message connection uses and in
 * the same wire format (IMSocketManager); connects as soon as it is made.
 */
public class FileSocketManager {
    private Logger logger = Logger.getLogger(FileSocketManager.class);

    private volatile IMSocketManager.Connection connection;
    private IFileConnectListener connectListener;
    /** 0 connecting, 1 connected, -1 failed */
    private int connectResult = 0;
    /** Set by disconnectMsgServer; a connection made after it is closed at once. */
    private boolean closed;

    public FileSocketManager() {
        // Read on the calling thread, so the target is the server known at construction time.
        final String host = IMSocketManager.instance().getMsgServerHost();
        final int port = IMSocketManager.instance().getMsgServerPort();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                connect(host, port);
            }
        }, "im-file-connect");
        thread.setDaemon(true);
        thread.start();
    }

    private void connect(String host, int port) {
        boolean ok = false;
        IMSocketManager.Connection created = null;
        // A missing host or a port of 0 or less skips connecting and reports failure.
        if (host != null && port > 0) {
            try {
                created = new IMSocketManager.Connection(host, port, new IMSocketManager.Connection.Callback() {
                    @Override
                    public void onPush(int serviceId, int commandId, CodedInputStream body) {
                        FilePacketDispatcher.filePacketDispatcher(commandId, body);
                    }

                    @Override
                    public void onDisconnected(IMSocketManager.Connection c) {
                        logger.w("file#connection lost");
                    }
                });
                ok = true;
            } catch (IOException e) {
                logger.e("file#connect %s:%d failed:%s", host, port, e.getMessage());
            }
        } else {
            logger.e("file#no message server to connect to");
        }
        IFileConnectListener listener;
        boolean discard;
        // The closed check and the publishing of the connection share one lock with
        // disconnectMsgServer. A disconnect therefore either sees this connection and closes it,
        // or sets closed first, and then this code closes the connection below.
        synchronized (this) {
            discard = closed;
            if (discard) {
                ok = false;
            } else {
                connection = created;
            }
            connectResult = ok ? 1 : -1;
            listener = connectListener;
        }
        // Closing and the listener call happen outside the lock, so listener code can call back
        // into this object.
        if (discard && created != null) {
            created.close();
        }
        report(listener, ok);
    }

    private void report(IFileConnectListener listener, boolean ok) {
        if (listener == null) {
            return;
        }
        if (ok) {
            listener.connectSuccess();
        } else {
            listener.connectFail();
        }
    }

    /** A listener set after the connection attempt ended hears its outcome at once. */
    public void setFileConnectListener(IFileConnectListener listener) {
        int result;
        synchronized (this) {
            connectListener = listener;
            result = connectResult;
        }
        // A result of 0 means the attempt is still running; connect will report to this listener
        // when it ends.
        if (result != 0) {
            report(listener, result > 0);
        }
    }

    public void sendRequest(MessageLite msg, int serviceId, int commandId, FilePacketlistener packetlistener) {
        // A single read of the volatile field, so a concurrent disconnect cannot null it between
        // the check and the send.
        IMSocketManager.Connection c = connection;
        if (c == null || !c.isConnected()) {
            packetlistener.onFaild();
            return;
        }
        c.send(msg, serviceId, commandId, packetlistener);
    }

    public void disconnectMsgServer() {
        IMSocketManager.Connection c;
        synchronized (this) {
            closed = true;
            c = connection;
            connection = null;
        }
        if (c != null) {
            c.close();
        }
    }
}
