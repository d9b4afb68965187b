/*
 * Holds one department's values: its uuid, its parent's uuid, name, priority, status and contact
 * status, plus a pinyin element kept out of serialization and created on demand. equals and
 * hashCode read the same six values and leave out both id and the pinyin element. Two instances
 * with different ids but identical values therefore compare equal and hash alike.
 */
package com.brivazo.tt.DB.entity;

import com.utils.pinyin.PinYin;

import java.io.Serializable;

/**
 * A department; status 0 ok, -1 deleted; contactStatus 1 shown in the contacts, 0 hidden.
 */
public class DepartmentEntity implements Serializable {
    private Long id;
    private String deptUuid;
    private String parentDeptUuid;
    private String departName;
    private int priority;
    private int status;
    private int contactStatus;

    /**
     * Transient, so Java serialization skips it; a deserialized instance gets null here because
     * field initializers don't run for Serializable classes.
     */
    private transient PinYin.PinYinElement pinyinElement = new PinYin.PinYinElement();

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDeptUuid() {
        return deptUuid;
    }

    public void setDeptUuid(String deptUuid) {
        this.deptUuid = deptUuid;
    }

    public String getParentDeptUuid() {
        return parentDeptUuid;
    }

    public void setParentDeptUuid(String parentDeptUuid) {
        this.parentDeptUuid = parentDeptUuid;
    }

    public String getDepartName() {
        return departName;
    }

    public void setDepartName(String departName) {
        this.departName = departName;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getContactStatus() {
        return contactStatus;
    }

    public void setContactStatus(int contactStatus) {
        this.contactStatus = contactStatus;
    }

    public PinYin.PinYinElement getPinyinElement() {
        // Covers instances that came through deserialization, where the transient field is null.
        if (pinyinElement == null) {
            pinyinElement = new PinYin.PinYinElement();
        }
        return pinyinElement;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DepartmentEntity)) return false;
        DepartmentEntity d = (DepartmentEntity) o;
        // id is left out on purpose to match hashCode; a null String field equals only another
        // null.
        return priority == d.priority && status == d.status && contactStatus == d.contactStatus
                && (deptUuid != null ? deptUuid.equals(d.deptUuid) : d.deptUuid == null)
                && (parentDeptUuid != null ? parentDeptUuid.equals(d.parentDeptUuid) : d.parentDeptUuid == null)
                && (departName != null ? departName.equals(d.departName) : d.departName == null);
    }

    @Override
    public int hashCode() {
        int result = deptUuid != null ? deptUuid.hashCode() : 0;
        result = 31 * result + (parentDeptUuid != null ? parentDeptUuid.hashCode() : 0);
        result = 31 * result + (departName != null ? departName.hashCode() : 0);
        // Folds priority, status and contactStatus into the string hash with factor 31 each; with
        // all three strings null, priority 1, status 0, contactStatus 1 the result is
        // 31*(31*(0+1)+0)+1 = 962.
        return 31 * (31 * (31 * result + priority) + status) + contactStatus;
    }

    @Override
    public String toString() {
        return "DepartmentEntity{" + deptUuid + ", parent=" + parentDeptUuid + ", '" + departName + "', priority="
                + priority + ", status=" + status + ", contactStatus=" + contactStatus + '}';
    }
}
