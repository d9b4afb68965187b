/*
 * Runs the version check the main screen uses, with a listener that records the result in hasNew,
 * and pumps the main looper until that is set or 30 s pass. One test sets the installed version
 * name to the server's and expects no offer and no dialog. The other keeps the build's own version
 * and expects the update dialog. Its positive button must then open a VIEW intent on the download
 * address.
 */
package com.brivazo.tt.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import com.brivazo.tt.R;
import com.brivazo.tt.ui.widget.CustomerUpdateDetetionDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Against the running stand-in (HTTPS with its own certificate, trusted by the test JVM through -Djavax.net.ssl.trustStore in
 * pom.xml): a newer version is offered and its download page opened; the same version is not.
 */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {
    /**
     * Null until the listener answers. volatile so the polling loop sees a write from whichever
     * thread runs the listener. JUnit makes a new instance per test, so each test starts at null.
     */
    volatile Boolean hasNew;

    /** Runs the check as the main screen does; true when the server's version is newer than the app's. */
    Boolean check(Activity activity) throws Exception {
        new VersionDetection(activity).checkVersionInfo(VersionDetection.TYPE_IOA, VersionDetection.VERSION_ANDROID,
                new VersionDetection.ICheckVersionListener() {
                    @Override
                    public void onSuccess(boolean hasnew) {
                        hasNew = hasnew;
                    }

                    @Override
                    public void onFailed() {
                        // A failure is recorded as FALSE, the same value as no newer version.
                        hasNew = Boolean.FALSE;
                    }
                });
        // Returns null if neither callback came within 30 s, which then fails the caller's
        // assertEquals.
        for (long end = System.currentTimeMillis() + 30000; hasNew == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
            ShadowLooper.idleMainLooper();
        }
        return hasNew;
    }

    @Test
    public void sameVersionAsTheServersIsNotOffered() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Sets the installed version name so the app reports the same version as the server.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.2.0";
        assertEquals(Boolean.FALSE, check(Robolectric.buildActivity(Activity.class).setup().get()));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void newerVersionIsOffered() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(Boolean.TRUE, check(activity));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CustomerUpdateDetetionDialog);
        assertTrue(dialog.isShowing());
        // The positive button is expected to start a VIEW intent for the new package's download
        // address.
        dialog.findViewById(R.id.imPositiveButton).performClick();
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://public.example/download/ioa-1.2.0.apk", download.getDataString());
    }
}
