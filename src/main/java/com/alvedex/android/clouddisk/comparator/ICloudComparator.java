/*
 * Ranks each ICloud by its runtime type, then compares the two ranks. Only when the ranks tie does
 * it compare creation times, so the type grouping always wins over time.
 */
package com.alvedex.android.clouddisk.comparator;

import com.alvedex.android.clouddisk.bean.CloudFile;
import com.alvedex.android.clouddisk.bean.CloudFolder;
import com.alvedex.android.clouddisk.file.CDFile;
import com.alvedex.android.clouddisk.interfaces.ICloud;

import java.util.Comparator;

/**
 * 按照创建时间倒序排列
 * 另外按照云盘对象优先级 CDFile --> CloudFolder --> CloudFile
 */
public class ICloudComparator implements Comparator<ICloud> {

    private static final int PRIORITY_CD_FILE = 0;
    private static final int PRIORITY_CLOUD_FOLDER = 1;
    private static final int PRIORITY_CLOUD_FILE = 2;

    @Override
    public int compare(ICloud cloud1, ICloud cloud2) {
        int priority1 = getPriority(cloud1);
        int priority2 = getPriority(cloud2);
        // Ranks lie in 0..2, so the subtraction cannot overflow. For example, CDFile (0) against
        // CloudFolder (1) gives -1, which puts the CDFile first.
        int result = priority1 - priority2;
        if (result == 0) {
            // The arguments are swapped so that the larger time sorts first. For example, cloud1
            // at 200 and cloud2 at 100 give 100.compareTo(200) = -1, so cloud1 comes first.
            result = Long.valueOf(cloud2.getCreateTime()).compareTo(Long.valueOf(cloud1.getCreateTime()));
        }
        return result;
    }

    private int getPriority(ICloud cloud) {
        // An ICloud that matches none of the three types keeps this default and sorts among the
        // cloud files.
        int priority = PRIORITY_CLOUD_FILE;
        if (cloud instanceof CloudFile) {
            priority = PRIORITY_CLOUD_FILE;
        } else if (cloud instanceof CloudFolder) {
            priority = PRIORITY_CLOUD_FOLDER;
        } else if (cloud instanceof CDFile) {
            priority = PRIORITY_CD_FILE;
        }
        return priority;
    }
}
