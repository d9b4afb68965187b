/*
 * A group peer whose member ids and mention counts are stored as strings, with transient parsed
 * copies built lazily on first read. Each string setter drops its parsed copy so the next read
 * parses again. updateFreqList changes the parsed list, rewrites the JSON string from it and saves
 * the group through DBInterface when it has an id.
 */
package com.brivazo.tt.DB.entity;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.brivazo.tt.DB.DBInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A group peer. Members are stored as "id,id,...", the @-mention counts as JSON.
 */
public class GroupEntity extends PeerEntity {
    private String groupUuid;
    private int creatorId;
    private int groupType = 1;
    private int shieldStatus;
    private String userList;
    private String atFreq;

    /**
     * Parsed caches of userList and atFreq; transient so only the strings are serialized, and
     * reset to null by setUserList and setAtFreq.
     */
    private transient Set<Integer> memberIds;
    private transient List<GroupAtFreqEntity> atFreqList;

    public GroupEntity() {
    }

    @Override
    public int getType() {
        return 2;
    }

    public String getGroupUuid() {
        return groupUuid;
    }

    public void setGroupUuid(String groupUuid) {
        this.groupUuid = groupUuid;
    }

    public int getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(int creatorId) {
        this.creatorId = creatorId;
    }

    /** 1 normal, 2 temporary, 3 mail group. */
    public int getGroupType() {
        return groupType;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    /** 1: messages of this group are shielded. */
    public int getShieldStatus() {
        return shieldStatus;
    }

    public void setShieldStatus(int shieldStatus) {
        this.shieldStatus = shieldStatus;
    }

    public String getUserList() {
        // Callers get "" instead of null when no members are set.
        return userList == null ? "" : userList;
    }

    public void setUserList(String userList) {
        this.userList = userList;
        // Drops the parsed set so it matches the new string on the next read.
        this.memberIds = null;
    }

    public Set<Integer> getlistGroupMemberIds() {
        if (memberIds == null) {
            // Keeps first-seen order and drops repeats, so " 3,5,3,," gives {3, 5}; an entry such
            // as "a" makes Integer.valueOf throw NumberFormatException.
            memberIds = new LinkedHashSet<Integer>();
            if (!TextUtils.isEmpty(userList)) {
                for (String id : userList.split(",")) {
                    if (!TextUtils.isEmpty(id.trim())) {
                        memberIds.add(Integer.valueOf(id.trim()));
                    }
                }
            }
        }
        // Returns the cache itself, so changes a caller makes to it are not written back to
        // userList.
        return memberIds;
    }

    public void setlistGroupMemberIds(List<Integer> ids) {
        // Goes through setUserList so the cache is cleared; ids [4, 7] become "4,7".
        setUserList(TextUtils.join(",", ids));
    }

    public String getAtFreq() {
        return atFreq == null ? "" : atFreq;
    }

    public void setAtFreq(String atFreq) {
        this.atFreq = atFreq;
        this.atFreqList = null;
    }

    public List<GroupAtFreqEntity> getAtFreqList() {
        if (atFreqList == null) {
            atFreqList = new ArrayList<GroupAtFreqEntity>();
            if (!TextUtils.isEmpty(atFreq)) {
                try {
                    atFreqList.addAll(JSON.parseArray(atFreq, GroupAtFreqEntity.class));
                } catch (Exception e) {
                    // Malformed JSON yields an empty list while atFreq keeps its text.
                    atFreqList.clear();
                }
            }
        }
        return atFreqList;
    }

    /** Counts one more @-mention of peerId and stores the group. */
    public void updateFreqList(int peerId) {
        List<GroupAtFreqEntity> list = getAtFreqList();
        GroupAtFreqEntity found = null;
        for (GroupAtFreqEntity entity : list) {
            if (entity.getPeerId() == peerId) {
                found = entity;
                break;
            }
        }
        if (found == null) {
            list.add(new GroupAtFreqEntity(peerId, 1));
        } else {
            found.setFrequency(found.getFrequency() + 1);
        }
        // Assigned directly instead of through setAtFreq so the list just changed stays cached and
        // matches the string.
        atFreq = JSON.toJSONString(list);
        // With no id yet the new count stays only in memory.
        if (id != null) {
            DBInterface.instance().insertOrUpdateGroup(this);
        }
    }

    /** Section header of the group list: the groups the user created come first. */
    public String getSectionName(int loginId) {
        return creatorId == loginId ? "我创建的群" : "我加入的群";
    }

    @Override
    public String toString() {
        // Sorts a copy so the cached set keeps its order.
        List<Integer> ids = new ArrayList<Integer>(getlistGroupMemberIds());
        Collections.sort(ids);
        return "GroupEntity{peerId=" + peerId + ", uuid=" + groupUuid + ", name='" + mainName + "', creator="
                + creatorId + ", type=" + groupType + ", shield=" + shieldStatus + ", members=" + ids + '}';
    }
}
