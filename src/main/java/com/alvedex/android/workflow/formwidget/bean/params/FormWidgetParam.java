/*
 * Wraps a form's FieldReq list as one Serializable object; the setter and getter share the same
 * list reference, so changes a caller makes show through.
 */
package com.alvedex.android.workflow.formwidget.bean.params;

import java.io.Serializable;
import java.util.List;

public class FormWidgetParam implements Serializable {

    private List<FieldReq> filedReqArr;

    @Override
    public String toString() {
        return "FormWidgetParam{" +
                "filedReqArr=" + filedReqArr +
                '}';
    }

    public List<FieldReq> getFiledReqArr() {
        return filedReqArr;
    }

    public void setFiledReqArr(List<FieldReq> filedReqArr) {
        this.filedReqArr = filedReqArr;
    }
}
