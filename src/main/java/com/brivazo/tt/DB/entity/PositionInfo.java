/*
 * Plain value holder for one position record, compared by content. equals and hashCode use uuid,
 * name, type, status and sort but leave out the database id, so a stored copy and a freshly
 * received one with the same fields count as equal in sets and maps.
 */
package com.brivazo.tt.DB.entity;

import java.io.Serializable;

/**
 * A position; position_type 1 chief leader, 2 leader, 3 staff, 4 other; status 0 ok, -1 deleted.
 */
public class PositionInfo implements Serializable {
    private Long id;
    private String position_uuid;
    private String position_name;
    private int position_type;
    private int status;
    private int sort;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPosition_uuid() {
        return position_uuid;
    }

    public void setPosition_uuid(String position_uuid) {
        this.position_uuid = position_uuid;
    }

    public String getPosition_name() {
        return position_name;
    }

    public void setPosition_name(String position_name) {
        this.position_name = position_name;
    }

    public int getPosition_type() {
        return position_type;
    }

    public void setPosition_type(int position_type) {
        this.position_type = position_type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PositionInfo)) return false;
        PositionInfo p = (PositionInfo) o;
        // Strings are compared null-safely: two nulls match, while a null and a non-null do not.
        return position_type == p.position_type && status == p.status && sort == p.sort
                && (position_uuid != null ? position_uuid.equals(p.position_uuid) : p.position_uuid == null)
                && (position_name != null ? position_name.equals(p.position_name) : p.position_name == null);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, folded with the usual 31 multiplier: result =
        // 31*(31*(31*h + type) + status) + sort, where h mixes uuid and then name, each null
        // hashing as 0.
        int result = position_uuid != null ? position_uuid.hashCode() : 0;
        result = 31 * result + (position_name != null ? position_name.hashCode() : 0);
        return 31 * (31 * (31 * result + position_type) + status) + sort;
    }

    @Override
    public String toString() {
        // Leaves out the id; the name is shown in single quotes.
        return "PositionInfo{" + position_uuid + ", '" + position_name + "', type=" + position_type
                + ", status=" + status + ", sort=" + sort + '}';
    }
}
