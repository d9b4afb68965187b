package com.brivazo.tt.imservice.manager;

import android.content.Context;

/**
 * Base of the IM service's managers: the service hands each its context at start.
 */
public abstract class IMManager {
    protected Context ctx;

    public void onStartIMManager(Context ctx) {
        this.ctx = ctx;
        doOnStart();
    }

    public abstract void doOnStart();

    /** Drops everything of the logged-in user; called on logout. */
    public abstract void reset();
}
