/*
 * A serializable data holder pairing a model's id and name with a category id and category name,
 * exposed only through plain getters and setters with no checks.
 */
package com.alvedex.android.workflow.bean;

import java.io.Serializable;

/**
 * 流程类 :保存流程ID、名称和分类信息
 */
public class WorkFlow implements Serializable {

    private String modelId;
    private String modelName;

    /**
     * Both category fields are typed Object, so any value can be stored; readers must check the
     * runtime type before casting. toString prints them without quotes, unlike the String fields.
     */
    private Object categoryId;
    private Object categoryName;

    @Override
    public String toString() {
        return "WorkFlow{" +
                "modelId='" + modelId + '\'' +
                ", modelName='" + modelName + '\'' +
                ", categoryId=" + categoryId +
                ", categoryName=" + categoryName +
                '}';
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public void setCategoryId(Object categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryName(Object categoryName) {
        this.categoryName = categoryName;
    }

    public String getModelId() {
        return modelId;
    }

    public String getModelName() {
        return modelName;
    }

    public Object getCategoryId() {
        return categoryId;
    }

    public Object getCategoryName() {
        return categoryName;
    }
}
