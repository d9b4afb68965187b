package com.brivazo.tt.app;

import com.alvedex.android.libs.http.Outcome;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.robolectric.TestLifecycleApplication;

import de.greenrobot.event.EventBus;

/**
 * The app as Robolectric runs it in tests (it takes the "Test" application of the same package):
 * IMApplication, plus one wait and one reset between tests. A test ends only once the requests it started are
 * answered and handled (Outcome.settle), so no answer reaches the next test. Robolectric drops the main looper's
 * pending messages after each test, while EventBus.getDefault() outlives it; its main-thread poster then
 * waits for a message that never comes and no main-thread event is delivered again.
 */
public class TestIMApplication extends IMApplication implements TestLifecycleApplication {

    @Override
    public void beforeTest(Method method) {
        try {
            Field f = EventBus.class.getDeclaredField("mainThreadPoster");
            f.setAccessible(true);
            Object poster = f.get(EventBus.getDefault());
            Field active = poster.getClass().getDeclaredField("handlerActive");
            active.setAccessible(true);
            Field queue = poster.getClass().getDeclaredField("queue");
            queue.setAccessible(true);
            Object pending = queue.get(poster);
            Method poll = pending.getClass().getDeclaredMethod("poll");
            poll.setAccessible(true);
            synchronized (poster) {
                while (poll.invoke(pending) != null) {
                }
                active.setBoolean(poster, false);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        try {
            Outcome.settle();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
