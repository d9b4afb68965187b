/*
 * Schedules automatic relogins from EventBus events once a login has enabled it. enable registers
 * the instance on the default EventBus. From then on, a lost socket or a failed or timed-out login
 * schedules one relogin after the current interval, which doubles after each scheduling and drops
 * back to 3 s on a good login or a restored network. At most one attempt is pending at a time;
 * reset disables, cancels and unregisters. The scheduling state is guarded by the instance's
 * monitor, and enabled is volatile because the scheduler thread reads it.
 */
package com.brivazo.tt.imservice.manager;

import com.alvedex.android.libs.util.Logger;
import com.brivazo.tt.imservice.event.LoginEvent;
import com.brivazo.tt.imservice.event.SocketEvent;

import de.greenrobot.event.EventBus;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * After a login, logs in again when the message server connection is lost or a relogin fails,
 * waiting 3 s, then twice as long each time up to a minute.
 */
public class IMReconnectManager extends IMManager {
    private Logger logger = Logger.getLogger(IMReconnectManager.class);
    private static IMReconnectManager inst = new IMReconnectManager();

    private static final int INIT_INTERVAL = 3;
    private static final int MAX_INTERVAL = 60;

    private final ScheduledExecutorService scheduler =
            Executors.newSingleThreadScheduledExecutor(IMSocketManager.daemonThreads("im-reconnect"));
    private ScheduledFuture<?> reconnectTask;
    private int interval = INIT_INTERVAL;
    private volatile boolean enabled = false;

    public static IMReconnectManager instance() {
        return inst;
    }

    private IMReconnectManager() {
    }

    @Override
    public void doOnStart() {
    }

    @Override
    public synchronized void reset() {
        enabled = false;
        cancelReconnect();
        interval = INIT_INTERVAL;
        // After unregistering, the onEvent methods are not called until enable runs again.
        if (EventBus.getDefault().isRegistered(inst)) {
            EventBus.getDefault().unregister(inst);
        }
    }

    /** Local data is up (a stored identity): a failing network login is retried. */
    public void onLocalLoginOk() {
        enable();
    }

    public void onLocalNetOk() {
        enable();
        // A restored network drops both the pending attempt and the grown delay.
        synchronized (this) {
            cancelReconnect();
            interval = INIT_INTERVAL;
        }
    }

    public void onNormalLoginOk() {
        onLocalNetOk();
    }

    private void enable() {
        enabled = true;
        if (!EventBus.getDefault().isRegistered(inst)) {
            EventBus.getDefault().register(inst);
        }
    }

    public void onEvent(SocketEvent event) {
        if (event == SocketEvent.MSG_SERVER_DISCONNECTED) {
            scheduleReconnect();
        }
    }

    public void onEvent(LoginEvent event) {
        switch (event.getEvent()) {
            case LOGIN_INNER_FAILED:
            case LOGIN_TIMEOUT:
                scheduleReconnect();
                break;
            case LOGIN_OK:
            case LOCAL_LOGIN_MSG_SERVICE:
                // Only the delay is reset; an attempt already scheduled still runs, and it does
                // nothing if the socket is up by then.
                synchronized (this) {
                    interval = INIT_INTERVAL;
                }
                break;
            case LOGIN_AUTH_FAILED:
            case LOGIN_OUT:
            case KICK_OUT:
            case LOGIN_OUT_PASSWORD_CHANGE:
            case LOGIN_USER_DELETE:
            case LOGIN_USER_DISABLE:
                // Only the pending attempt is cancelled; enabled is unchanged.
                synchronized (this) {
                    cancelReconnect();
                }
                break;
            default:
                break;
        }
    }

    private synchronized void scheduleReconnect() {
        // Nothing is scheduled while disabled, after a kick-out, or while an earlier attempt has
        // not yet run.
        if (!enabled || IMLoginManager.instance().isKickout()
                || (reconnectTask != null && !reconnectTask.isDone())) {
            return;
        }
        logger.i("reconnect#in %d s", interval);
        reconnectTask = scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                // Checked again when the delay ends, since a reset or a new connection may have
                // come in between.
                if (enabled && !IMSocketManager.instance().isSocketConnect()) {
                    IMLoginManager.instance().relogin();
                }
            }
        }, interval, TimeUnit.SECONDS);
        // Successive delays are 3, 6, 12, 24, 48 and then 60 s, because 96 is capped at
        // MAX_INTERVAL.
        interval = Math.min(interval * 2, MAX_INTERVAL);
    }

    private void cancelReconnect() {
        if (reconnectTask != null) {
            // false: a relogin already running is not interrupted.
            reconnectTask.cancel(false);
            reconnectTask = null;
        }
    }
}
