/*
 * Drives the gesture lock through whole screens under Robolectric. Each screen is built from the
 * intent its caller queued with startActivityForResult, patterns are drawn as touch events on the
 * pad, and results are handed back by hand. next() only peeks at a caller's queue of
 * started-for-result intents, while returnResult() consumes it. A test that opens the same screen
 * twice from one caller must therefore drop the first request itself. GesturePasswordManager keeps
 * its state in statics that carry over between tests.
 */
package com.alvedex.android.libs.widget.gesturelock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import aar.android.chinac.com.commlibs.R;

import com.alvedex.android.libs.http.UserRecorder;
import com.alvedex.android.libs.widget.gesturelock.view.GestureLockViewGroup;
import com.alvedex.android.libs.widget.imgselector.PickPhotoActivity;
import com.brivazo.tt.ui.activity.GestureSettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The gesture lock as a user meets it: create in the settings, unlock on resume, modify, clear, forgot. */
@RunWith(RobolectricTestRunner.class)
public class GestureLockFlowTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        GesturePasswordManager.init("zhangsan@oa.test");
        // isForground is static, and createUnlockModifyAndClear leaves it true after unlocking;
        // clearing it keeps any test from starting with that value.
        GesturePasswordManager.isForground = false;
    }

    /** Draws through cells (1..9, row by row) on the screen's pad, as a finger does, and lifts. */
    static void draw(Activity screen, int... cells) {
        GestureLockViewGroup pad = (GestureLockViewGroup) screen.findViewById(R.id.id_gestureLockViewGroup);
        // A pad that has not been laid out reports width 0, which would put every point at 0; it
        // is then measured and placed at exactly 300 x 300 px.
        if (pad.getWidth() == 0) {
            int spec = View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY);
            pad.measure(spec, spec);
            pad.layout(0, 0, 300, 300);
        }
        float cell = Math.min(pad.getWidth(), pad.getHeight()) / 3f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            // Cells run 1..9 row by row, so the column is (n - 1) % 3 and the row is (n - 1) / 3,
            // and the 0.5 aims at the centre; with 100 px cells, cell 6 lands at x = (2 + 0.5) *
            // 100 = 250, y = (1 + 0.5) * 100 = 150.
            float x = ((cells[i] - 1) % 3 + 0.5f) * cell;
            float y = ((cells[i] - 1) / 3 + 0.5f) * cell;
            // Only the first point is ACTION_DOWN and the rest are ACTION_MOVE, so the pattern is
            // one unbroken stroke; every event shares time t.
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The lift is sent at (0, 0); idling the main looper then runs whatever was posted while
        // the stroke was handled, so the assertions that follow see its effect.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume before returning it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The screen the caller started for a result, started with the caller's own intent. */
    static <T extends Activity> T next(Activity caller, Class<T> type) {
        // Peeking leaves the request queued, so returnResult() can find it later; starting with
        // the same intent keeps the extras the caller put in.
        Intent intent = shadowOf(caller).peekNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    /** Hands a finished screen's result back to the caller that started it. */
    static void returnResult(Activity caller, Activity finished) {
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        // Requests queued ahead of the wanted one are consumed and dropped; only the first request
        // of the finished screen's class is answered.
        while (!request.intent.getComponent().getClassName().equals(finished.getClass().getName())) {
            request = shadowOf(caller).getNextStartedActivityForResult();
        }
        assertTrue(finished.isFinishing());
        // receiveResult hands the finished screen's result code and data to the caller's
        // onActivityResult under the request that started it.
        shadowOf(caller).receiveResult(request.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String msg(Activity a) {
        return ((TextView) a.findViewById(R.id.msg_tv)).getText().toString();
    }

    @Test
    public void createUnlockModifyAndClear() {
        ActivityController<GestureSettingActivity> settingsCtl = Robolectric.buildActivity(GestureSettingActivity.class).setup();
        GestureSettingActivity settings = settingsCtl.get();
        CreateGestureLockActivity create = next(settings, CreateGestureLockActivity.class);
        // Two cells are too few, so this first try is refused.
        draw(create, 1, 2);
        assertEquals(app.getString(R.string.lib_gesture_max_point), msg(create));
        // A valid pattern must be drawn again; 1,2,3,5 differs in its last cell and is refused,
        // after which 1,2,3,6 again confirms the first one.
        draw(create, 1, 2, 3, 6);
        assertEquals(app.getString(R.string.lib_gesture_confirm), msg(create));
        draw(create, 1, 2, 3, 5);
        assertEquals(app.getString(R.string.lib_gesture_wrong), msg(create));
        draw(create, 1, 2, 3, 6);
        returnResult(settings, create);
        // The settings screen is paused and resumed before the checks, so the modify row's
        // visibility is read as onResume leaves it.
        settingsCtl.pause().resume();
        assertTrue(GesturePasswordManager.isEnable(app));
        assertEquals("1,2,3,6", GesturePasswordManager.getPasswordStr(app));
        assertEquals(View.VISIBLE, settings.findViewById(com.brivazo.tt.R.id.rl_modify_gesture).getVisibility());

        // Any libs screen asks for the pattern on resume; wrong tries count down, the right one unlocks.
        PickPhotoActivity screen = start(PickPhotoActivity.class, new Intent(app, PickPhotoActivity.class));
        GestureLockActivity lock = next(screen, GestureLockActivity.class);
        draw(lock, 3, 2, 1, 4);
        // One wrong try leaves 4 of the pad's 5 tries.
        assertEquals(app.getString(R.string.lib_gesture_remain_times, 4), msg(lock));
        draw(lock, 1, 2, 3, 6);
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
        returnResult(screen, lock);
        // Handing the successful unlock back to the screen sets isForground.
        assertTrue(GesturePasswordManager.isForground);

        // Modify: the old pattern, then the new one twice.
        settings.findViewById(com.brivazo.tt.R.id.rl_modify_gesture).performClick();
        lock = next(settings, GestureLockActivity.class);
        draw(lock, 1, 2, 3, 6);
        // The right old pattern makes the lock screen start CreateGestureLockActivity for a result
        // of its own, so the new pattern goes back to the lock screen, not to settings.
        create = next(lock, CreateGestureLockActivity.class);
        assertEquals(app.getString(R.string.lib_gesture_new_password), msg(create));
        draw(create, 7, 8, 9, 6);
        draw(create, 7, 8, 9, 6);
        returnResult(lock, create);
        assertEquals("7,8,9,6", GesturePasswordManager.getPasswordStr(app));
        assertEquals(app.getString(R.string.lib_gesture_modify_success), ShadowToast.getTextOfLatestToast());
        assertTrue(lock.isFinishing());
        // next() only peeked the modify request in the settings queue; consuming it here makes the
        // peek below return the lock started by the checkbox instead of this old one.
        shadowOf(settings).getNextStartedActivityForResult();

        // Clear: untick the box and draw the pattern.
        settings.findViewById(com.brivazo.tt.R.id.gesture_checkbox).performClick();
        lock = next(settings, GestureLockActivity.class);
        // Drawing the current pattern clears it right away; no result is handed back to settings.
        draw(lock, 7, 8, 9, 6);
        assertTrue(lock.isFinishing());
        assertEquals(app.getString(R.string.lib_gesture_clear_success), ShadowToast.getTextOfLatestToast());
        assertFalse(GesturePasswordManager.isEnable(app));
        assertEquals("", GesturePasswordManager.getPasswordStr(app));
    }

    /** Five wrong tries send the user to re-enter the password (the stand-in server checks it), then to a new pattern. */
    @Test
    public void forgottenPatternIsReplacedAfterThePassword() throws Exception {
        GesturePasswordManager.savePassword(app, new int[]{1, 5, 9, 6});
        GesturePasswordManager.setEnable(app, true);
        UserRecorder.getInstance().setUserName("zhangsan@oa.test");
        Intent unlock = new Intent(app, GestureLockActivity.class);
        // The lock screen takes the pattern it checks from this extra.
        unlock.putExtra(GestureLockActivity.KEY_PASSWORD, GesturePasswordManager.getPassword(app));
        GestureLockActivity lock = start(GestureLockActivity.class, unlock);
        // Five wrong three-cell tries use up the pad's tries, which marks the pattern as exceeded
        // and makes the lock start VerifyActivity.
        for (int i = 0; i < 5; i++) {
            draw(lock, 1, 2, 3);
        }
        assertTrue(GesturePasswordManager.isExceed(app));
        VerifyActivity verify = next(lock, VerifyActivity.class);
        // The name field is prefilled from the name given to UserRecorder above.
        assertEquals("zhangsan@oa.test", ((EditText) verify.findViewById(R.id.username_edit)).getText().toString());
        ((EditText) verify.findViewById(R.id.password_edit)).setText("123456");
        verify.findViewById(R.id.login_btn).performClick();
        long end = System.currentTimeMillis() + 15000;
        // The login result comes later, so the loop drains the main looper every 20 ms until
        // verify finishes or 15 000 ms pass.
        while (!verify.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
        // Handing verify's RESULT_OK back to the lock clears the exceeded mark and makes the lock
        // start CreateGestureLockActivity.
        returnResult(lock, verify);
        assertFalse(GesturePasswordManager.isExceed(app));
        CreateGestureLockActivity create = next(lock, CreateGestureLockActivity.class);
        draw(create, 4, 5, 6, 9);
        draw(create, 4, 5, 6, 9);
        returnResult(lock, create);
        assertNotNull(GesturePasswordManager.getPassword(app));
        assertEquals("4,5,6,9", GesturePasswordManager.getPasswordStr(app));
        assertTrue(lock.isFinishing());
    }
}
