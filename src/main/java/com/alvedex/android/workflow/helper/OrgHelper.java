/*
 * Keeps one app-wide list of Org objects in a lazily created singleton, so code that stores the
 * list and code that reads it later share the same reference.
 */
package com.alvedex.android.workflow.helper;

import com.alvedex.android.workflow.bean.Org;

import java.util.List;

public class OrgHelper {
    private List<Org> mOrgList;
    private OrgHelper() {}
    private static OrgHelper mInstance;
    public static OrgHelper getInstance(){
        if (mInstance == null){
            synchronized (OrgHelper.class){
                if (mInstance == null){
                    mInstance = new OrgHelper();
                }
            }
        }
        return mInstance;
    }

    public List<Org> getOrgList() {
        // Returns null until setOrgList has been called.
        return mOrgList;
    }

    public void setOrgList(List<Org> mOrgList) {
        this.mOrgList = mOrgList;
    }
}
