/*
 * Schedules a heartbeat request on a single scheduler thread. The first one is sent
 * HEARTBEAT_INTERVAL seconds after a network login, and later ones follow with that delay between
 * runs. A heartbeat that times out makes IMSocketManager handle the server as disconnected; a
 * plain send failure is only logged. reset and onloginNetSuccess are synchronized and
 * onloginNetSuccess cancels before it schedules, so at most one heartbeat task is active.
 */
package com.brivazo.tt.imservice.manager;

import com.alvedex.android.libs.util.Logger;
import com.brivazo.tt.imservice.callback.Packetlistener;
import com.brivazo.tt.protobuf.IMBaseDefine;
import com.brivazo.tt.protobuf.IMOther;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Sends a heartbeat every HEARTBEAT_INTERVAL seconds while logged in; an unanswered one means the
 * connection is dead, and it is dropped (the reconnect manager takes over).
 */
public class IMHeartBeatManager extends IMManager {
    private Logger logger = Logger.getLogger(IMHeartBeatManager.class);
    private static IMHeartBeatManager inst = new IMHeartBeatManager();

    private static final int HEARTBEAT_INTERVAL = 30;
    /**
     * In milliseconds, unlike the interval, which is in seconds; it is passed to the
     * Packetlistener constructor.
     */
    private static final int HEARTBEAT_TIMEOUT = 15 * 1000;

    private final ScheduledExecutorService scheduler =
            Executors.newSingleThreadScheduledExecutor(IMSocketManager.daemonThreads("im-heartbeat"));
    private ScheduledFuture<?> heartBeatTask;

    public static IMHeartBeatManager instance() {
        return inst;
    }

    private IMHeartBeatManager() {
    }

    @Override
    public void doOnStart() {
    }

    @Override
    public synchronized void reset() {
        if (heartBeatTask != null) {
            // cancel(false) lets a heartbeat that is already running finish but stops further
            // runs.
            heartBeatTask.cancel(false);
            heartBeatTask = null;
        }
    }

    public synchronized void onloginNetSuccess() {
        // Cancelling first keeps a second network login from leaving two heartbeat tasks running.
        reset();
        // scheduleWithFixedDelay measures 30 seconds from the end of one run to the start of the
        // next, and the first run also waits 30 seconds.
        heartBeatTask = scheduler.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                sendHeartBeat();
            }
        }, HEARTBEAT_INTERVAL, HEARTBEAT_INTERVAL, TimeUnit.SECONDS);
    }

    private void sendHeartBeat() {
        final IMSocketManager socketMgr = IMSocketManager.instance();
        // Nothing is sent while the socket is down; the schedule keeps running and tries again at
        // the next interval.
        if (!socketMgr.isSocketConnect()) {
            return;
        }
        socketMgr.sendRequest(IMOther.IMHeartBeat.newBuilder().build(), IMBaseDefine.ServiceID.SID_OTHER_VALUE,
                IMBaseDefine.OtherCmdID.CID_OTHER_HEARTBEAT_VALUE, new Packetlistener(HEARTBEAT_TIMEOUT) {
                    @Override
                    public void onSuccess(Object response) {
                        logger.d("heartbeat#answered");
                    }

                    @Override
                    public void onFaild() {
                        logger.w("heartbeat#send failed");
                    }

                    @Override
                    public void onTimeout() {
                        logger.e("heartbeat#no answer, the connection is dropped");
                        socketMgr.onMsgServerDisconn();
                    }
                });
    }
}
