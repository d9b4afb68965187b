/*
 * Ties one form field, by id and plugin name, to the request object that carries its value. reqObj
 * is typed by the IReqObj interface, so any request class can be stored, but Java serialization of
 * a FieldReq succeeds only if that object is itself Serializable.
 */
package com.alvedex.android.workflow.formwidget.bean.params;

import com.alvedex.android.workflow.formwidget.interfaces.IReqObj;

import java.io.Serializable;

public class FieldReq implements Serializable{

    //设置此field 的唯一标识
    private String id;
    //插件名称
    private String plugins;
    //field value
    private IReqObj reqObj;

    @Override
    public String toString() {
        return "FieldReq{" +
                "id='" + id + '\'' +
                ", reqObj=" + reqObj +
                ", plugins='" + plugins + '\'' +
                '}';
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPlugins(String plugins) {
        this.plugins = plugins;
    }

    public IReqObj getReqObj() {
        return reqObj;
    }

    public void setReqObj(IReqObj reqObj) {
        this.reqObj = reqObj;
    }


    public String getId() {
        return id;
    }

    public String getPlugins() {
        return plugins;
    }
}
