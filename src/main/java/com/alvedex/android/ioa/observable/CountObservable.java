/*
 * Base for observables tracking a count; notifyUpdate stores the value and sets the changed flag,
 * without which notifyObservers would call no observer.
 */
package com.alvedex.android.ioa.observable;

import java.util.Observable;

public abstract class CountObservable extends Observable {

    /**
     * 被观察者统计的数量
     */
    protected int count;

    public abstract void updateCount();

    public abstract int getCount();

    /**
     * 主动通知观察者数量
     */
    protected void notifyUpdate(Integer count) {
        this.count = count;
        setChanged();
        notifyObservers(count);
    }

}
