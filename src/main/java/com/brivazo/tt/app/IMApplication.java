package com.brivazo.tt.app;

import com.alvedex.android.bulletin.app.BulletinApplication;
import com.alvedex.android.clouddisk.app.CDApplication;
import com.alvedex.android.ioa.config.Configurations;
import com.alvedex.android.libs.util.ImageLoaderUtil;
import com.alvedex.android.mail.common.MailApplication;
import com.alvedex.android.workflow.app.OAApplication;

import java.io.File;

/**
 * The Application the manifest names: sets up what the modules expect at process start.
 */
public class IMApplication extends MailApplication {

    /** Set by a screen that finds itself restored after the process died. */
    public boolean isCrashed = false;

    @Override
    public void onCreate() {
        // The modules make only the last level of their cache folders, under this root.
        new File(Configurations.getCachePath()).mkdirs();
        // The shared image loader first, so the torrivia statics set by super pick up this one.
        ImageLoaderUtil.initImageLoaderConfig(this);
        // torrivia BaseApplication statics, then the mail set-up (AppManager, attachment folder, mail properties)
        super.onCreate();
        OAApplication.getInstance(this).onCreate();
        CDApplication.getInstance(this).onCreate();
        BulletinApplication.getInstance(this).onCreate();
    }
}
