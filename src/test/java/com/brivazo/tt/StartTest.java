/*
 * Starts the app from the launch intent the package manager gives for the package, without naming
 * the class. It then checks that signing in with a name but no password is refused with the
 * empty-password message.
 */
package com.brivazo.tt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.brivazo.tt.app.IMApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** The app starts from the manifest's launcher, and the login form refuses an empty password. */
    @Test
    public void launcherStartsAndRefusesEmptyPassword() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof IMApplication);
        // Reads the launcher from the manifest, so the test follows whatever activity is declared
        // there.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.brivazo.tt");
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        ((EditText) activity.findViewById(R.id.name)).setText("zhangsan@oa.test");
        // The password field is left empty.
        activity.findViewById(R.id.sign_in_button).performClick();
        assertEquals(activity.getString(R.string.login_error_unexpected_pwd), ShadowToast.getTextOfLatestToast());
    }
}
