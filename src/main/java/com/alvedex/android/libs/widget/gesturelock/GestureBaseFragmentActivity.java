/*
 * Base activity that brings up the gesture lock screen when the app returns to the front, or when
 * the screen turns off while one of its activities is on top. Instances share two static fields of
 * GesturePasswordManager. topActivityHashCode marks the most recently resumed activity.
 * isForground says whether the app stayed in front: onStop sets it from the process list,
 * screen-off clears it, and a successful unlock sets it. onResume and screen-off call
 * checkGesture, which launches GestureLockActivity for a result only when locking is enabled, this
 * screen has not opted out, and isForground is false.
 */
package com.alvedex.android.libs.widget.gesturelock;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.libs.util.ScreenObserver;

import java.util.List;

public class GestureBaseFragmentActivity extends FragmentActivity
{
    Logger logger = Logger.getLogger(GestureBaseFragmentActivity.class);

    ScreenObserver mScreenObserver;

    Context mContext;

    /**
     * When true, checkGesture never launches the lock screen from this activity.
     */
    boolean gestureDisabled = false;



    /**
     * Set when the lock screen is launched and cleared when its REQUEST_UNLOCK result arrives, so
     * repeated checks while it is open do not stack more lock screens.
     */
    boolean isGestureStarted = false;

    /**
     * Request code for the lock screen; 61442 fits in the lower 16 bits that FragmentActivity
     * allows for request codes.
     */
    static final int REQUEST_UNLOCK = 61442;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Each instance registers its own observer, and onDestroy stops it again.
        mScreenObserver = new ScreenObserver(this);
        mScreenObserver.startObserver(mScrrenStateListener);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        logger.d("onStart");
    }

    public void setGestureDisabled(boolean disabled)
    {
        this.gestureDisabled = disabled;
    }

    ScreenObserver.ScreenStateListener mScrrenStateListener = new ScreenObserver.ScreenStateListener()
    {
        @Override
        public void onScreenOn()
        {
            logger.d("onScreenOn");
        }

        @Override
        public void onScreenOff()
        {
            logger.d("onScreenOff");
            // Clearing the flag means the next checkGesture will launch the lock if locking is
            // enabled.
            GesturePasswordManager.isForground = false;

            // Every live instance gets the screen-off callback, but only the one whose hash
            // matches the last resumed activity launches the lock.
            if (GesturePasswordManager.topActivityHashCode == GestureBaseFragmentActivity.this.hashCode())
            {
                checkGesture();
            }
        }

        @Override
        public void onUserPresent()
        {

        }
    };

    @Override
    protected void onResume()
    {
        super.onResume();
        logger.d("onResume");
        // Recorded before the check so later screen-off events are handled by this activity.
        GesturePasswordManager.topActivityHashCode = hashCode();
        // Example: once the app has gone to the background, the last onStop stored false, so the
        // next onResume here launches the lock screen.
        checkGesture();
    }

    void checkGesture()
    {
        if (! gestureDisabled)
        {
            if (GesturePasswordManager.isEnable(mContext) && ! GesturePasswordManager.isForground)
            {
                startGestureActivity();
            }
        }
    }



    protected void startGestureActivity()
    {
        logger.d("startGestureActivity");
        if (isGestureStarted)
        {
            logger.d("isGestureStarted");
            return;
        }
        isGestureStarted = true;

        Intent intent = new Intent(mContext, GestureLockActivity.class);
        intent.putExtra(GestureLockActivity.KEY_PASSWORD, GesturePasswordManager.getPassword(mContext));
        startActivityForResult(intent, REQUEST_UNLOCK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        logger.d("onActivityResult resultCode " + resultCode);
        if (requestCode == REQUEST_UNLOCK)
        {
            // A cancelled unlock leaves isForground false, so the next resume or screen-off checks
            // again.
            if (resultCode == Activity.RESULT_CANCELED)
            {
                // 取消时不做处理
            }
            else if (resultCode == Activity.RESULT_OK)
            {
                // 解锁成功, 就将exceed标志设置为false, 表示不超限了
                GesturePasswordManager.setExceed(mContext, false);
                // Marks the app as in front so resuming other activities of the app does not
                // relaunch the lock.
                GesturePasswordManager.isForground = true;
            }
            // Cleared for every result code so later checks can launch the lock again.
            isGestureStarted = false;
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        logger.d("onPause");
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        logger.d("onStop");
        // Recomputed on each stop: true when the app's process is still in the foreground, as when
        // moving between its own activities, and false when the app went to the background.
        GesturePasswordManager.isForground = isAppOnForeground();
    }

    /**
     * Scans the running processes for one named after this package with IMPORTANCE_FOREGROUND; a
     * null list or no match yields false.
     */
    public boolean isAppOnForeground()
    {
        // Returns a list of application processes that are running on the device

        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        boolean isForground = false;
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return isForground;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                isForground= true;
                break;
            }

        }
        return isForground;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        logger.d("onDestroy");
        mScreenObserver.stopObserver();
    }
}
