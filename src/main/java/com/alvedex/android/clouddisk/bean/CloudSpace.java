/*
 * A serializable pair of long values, total and used size, with setters, getters and toString;
 * nothing here checks that used stays at or below total.
 */
package com.alvedex.android.clouddisk.bean;

import java.io.Serializable;

public class CloudSpace implements Serializable {
    private long totalSize;
    private long usedSize;

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public void setUsedSize(long usedSize) {
        this.usedSize = usedSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public long getUsedSize() {
        return usedSize;
    }

    @Override
    public String toString() {
        return "CloudSpace{" +
                "totalSize=" + totalSize +
                ", usedSize=" + usedSize +
                '}';
    }
}
