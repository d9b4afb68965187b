package com.brivazo.tt.app;

import android.app.Application;

/**
 * The Application the manifest names: sets up what the modules expect at process start.
 */
public class IMApplication extends Application {

    /** Set by a screen that finds itself restored after the process died. */
    public boolean isCrashed = false;

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
