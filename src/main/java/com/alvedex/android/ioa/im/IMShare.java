/*
 * Process-wide holder for a Fun callback that answers whether a user exists; getInstance lazily
 * creates the single instance, and haveUser returns false until setFun installs a callback.
 */
package com.alvedex.android.ioa.im;

public class IMShare {

    private static IMShare sInstance;

    public interface Fun {
        boolean haveUser(String user);
    }

    Fun fun;

    private IMShare() {
    }

    public static IMShare getInstance() {
        if (sInstance == null) {
            synchronized (IMShare.class) {
                if (sInstance == null) {
                    sInstance = new IMShare();
                }
            }
        }
        return sInstance;
    }

    public void setFun(Fun fun) {
        this.fun = fun;
    }

    public boolean haveUser(String user) {
        return fun != null ? fun.haveUser(user) : false;
    }
}
