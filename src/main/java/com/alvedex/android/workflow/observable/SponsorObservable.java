/*
 * Process-wide singleton observable that tells observers how far contact loading has got, passing
 * COMMON_LOADED or ALL_LOADED as the notification argument.
 */
package com.alvedex.android.workflow.observable;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Observable;

/**
 * 发起人observable.<br/>
 */

public class SponsorObservable extends Observable {

    public static final int COMMON_LOADED = 1;   //常用联系人加载完成
    public static final int ALL_LOADED = 2;  //全部加载完成

    private static SponsorObservable mInstance;

    private SponsorObservable() {
    }

    public static SponsorObservable getInstance() {
        if (mInstance == null) {
            synchronized (SponsorObservable.class) {
                if (mInstance == null) {
                    mInstance = new SponsorObservable();
                }
            }
        }
        return mInstance;
    }

    /**
     * 通知订阅者加载完成
     */
    public void notifyLoaded(@LoadedMode int mode) {
        setChanged();
        // The int mode reaches observers boxed as an Integer; without the setChanged call before
        // it, no observer is called.
        notifyObservers(mode);
    }

    /**
     * Source-retained, so it only lets lint check notifyLoaded arguments and has no runtime
     * effect.
     */
    @IntDef({COMMON_LOADED, ALL_LOADED})
    @Retention(RetentionPolicy.SOURCE)
    @interface LoadedMode {

    }

}
