package com.brivazo.tt.DB.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A user's duty in one department: the department and the positions held there (stored as JSON
 * in UserEntity.dutyList). status is the department's.
 */
public class DutyInfo implements Serializable {
    private String depart_uuid;
    private String depart_name;
    private int status;
    private List<PositionInfo> positionList = new ArrayList<PositionInfo>();

    public String getDepart_uuid() {
        return depart_uuid;
    }

    public void setDepart_uuid(String depart_uuid) {
        this.depart_uuid = depart_uuid;
    }

    public String getDepart_name() {
        return depart_name;
    }

    public void setDepart_name(String depart_name) {
        this.depart_name = depart_name;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<PositionInfo> getPositionList() {
        return positionList;
    }

    public void setPositionList(List<PositionInfo> positionList) {
        this.positionList = positionList == null ? new ArrayList<PositionInfo>() : positionList;
    }

    /** Adds the position unless one with the same uuid is there. */
    public void addPositionList(PositionInfo positionInfo) {
        if (positionInfo == null) {
            return;
        }
        for (PositionInfo p : positionList) {
            if (p.getPosition_uuid() != null && p.getPosition_uuid().equals(positionInfo.getPosition_uuid())) {
                return;
            }
        }
        positionList.add(positionInfo);
    }

    /** The names of the positions held (status 0) joined by "、", e.g. "部长、员工". */
    @JSONField(serialize = false)
    public String getUserPosition() {
        StringBuilder sb = new StringBuilder();
        for (PositionInfo p : positionList) {
            if (p.getStatus() != 0 || p.getPosition_name() == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append("、");
            }
            sb.append(p.getPosition_name());
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return "DutyInfo{" + depart_uuid + ", '" + depart_name + "', status=" + status + ", " + positionList + '}';
    }
}
