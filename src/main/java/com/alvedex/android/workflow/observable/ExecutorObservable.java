/*
 * Process-wide observable that broadcasts the selected Executor to its observers through a lazily
 * created singleton.
 */
package com.alvedex.android.workflow.observable;

import com.alvedex.android.workflow.bean.Executor;

import java.util.Observable;

/**
 * 执行人observable.<br/>
 */

public class ExecutorObservable extends Observable {

    private static ExecutorObservable mInstance;

    private ExecutorObservable() {
    }

    public static ExecutorObservable getInstance() {
        if (mInstance == null) {
            synchronized (ExecutorObservable.class) {
                if (mInstance == null) {
                    mInstance = new ExecutorObservable();
                }
            }
        }
        return mInstance;
    }

    public void setExecutorChanged(Executor executor) {
        // setChanged must come first, since java.util.Observable skips notification unless the
        // changed flag is set.
        setChanged();
        notifyObservers(executor);
    }

}
