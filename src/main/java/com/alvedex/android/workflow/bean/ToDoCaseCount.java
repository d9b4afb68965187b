/*
 * Wraps a single int count of to-do cases, which reads 0 until set, with a toString that prints
 * it.
 */
package com.alvedex.android.workflow.bean;

import java.io.Serializable;

public class ToDoCaseCount implements Serializable {
    private int toDoCaseCount;

    @Override
    public String toString() {
        return "ToDoCaseCount{" +
                "toDoCaseCount=" + toDoCaseCount +
                '}';
    }

    public int getToDoCaseCount() {
        return toDoCaseCount;
    }

    public void setToDoCaseCount(int toDoCaseCount) {
        this.toDoCaseCount = toDoCaseCount;
    }
}
