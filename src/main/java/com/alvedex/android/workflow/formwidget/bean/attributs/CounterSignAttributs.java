/*
 * Attributes of a countersign widget: two strings controlling the signer name and the sign date.
 * Neither is checked here.
 */
package com.alvedex.android.workflow.formwidget.bean.attributs;

/**
 * 会签组件属性：appuser、appdate 为空时不显示签名人或日期
 */
public class CounterSignAttributs {
    /**
     * An empty value hides the signer name.
     */
    private String appuser;
    private String appdate;

    public String getAppuser() {
        return appuser;
    }

    public void setAppuser(String appuser) {
        this.appuser = appuser;
    }

    public String getAppdate() {
        return appdate;
    }

    public void setAppdate(String appdate) {
        this.appdate = appdate;
    }

    @Override
    public String toString() {
        return "CounterSignAttributs{" +
                "appuser='" + appuser + "'" +
                ", appdate='" + appdate + "'" +
                '}';
    }
}
