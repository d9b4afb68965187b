package com.alvedex.android.libs.http;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alvedex.android.libs.http.callback.CallbackBaseImpl;
import com.alvedex.android.libs.http.interfaces.IProgressCallback;

/** Records one request's outcome; await() idles the main looper (where async-http delivers) until it ends. */
public class Outcome<T> extends CallbackBaseImpl<T> implements IProgressCallback<T> {
    public volatile boolean done;
    public volatile boolean success;
    public volatile T data;
    public volatile int errCode;
    public volatile String errMsg;

    @Override
    public void onSuccess() {
        success = done = true;
    }

    @Override
    public void onSuccess(T result) {
        data = result;
        success = done = true;
    }

    @Override
    public void onFailed(int code, String msg) {
        errCode = code;
        errMsg = msg;
        done = true;
    }

    @Override
    public void onProgressUpdate(long current, long total) {
    }

    @Override
    public void onCancel() {
        done = true;
    }

    public Outcome<T> await() throws InterruptedException {
        until(new Condition() {
            public boolean met() {
                return done;
            }
        });
        return this;
    }

    public interface Condition {
        boolean met();
    }

    /** Idles the main looper until the condition holds (at most 30 s). */
    public static void until(Condition c) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        while (!c.met()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles the main looper until no request the app started is running (async-http's requests, AsyncTasks) and what
     * their answers posted has been handled: a test ends with its screens' answers handled, not inside the next test.
     */
    public static void settle() throws InterruptedException {
        final int[] quiet = {0};
        until(new Condition() {
            public boolean met() {
                quiet[0] = requestRunning() ? 0 : quiet[0] + 1;
                return quiet[0] > 1;
            }
        });
    }

    /** Whether a thread is in an async-http request or an AsyncTask's background work, on any of the app's pools. */
    static boolean requestRunning() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement e : stack) {
                String c = e.getClassName();
                if (c.startsWith("com.loopj.android.http.AsyncHttpRequest") || c.startsWith("android.os.AsyncTask")) return true;
            }
        }
        return false;
    }
}
