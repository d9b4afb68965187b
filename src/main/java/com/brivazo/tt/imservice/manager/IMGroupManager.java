/*
 * Keeps an in-memory map of the user's groups keyed by peer id and mirrors it to the database
 * through DBInterface. onLocalLoginOk fills the map from the database and announces
 * GROUP_INFO_READY. reqGroupList then reconciles the map with the server's list; when it runs as
 * the init step, it hands control back to IMInitDataManager whatever the outcome. The create,
 * add-member and member-notice paths update both the map and the database before posting a
 * GroupEvent. Ready and update events are posted sticky and mark the manager ready, other events
 * are posted normally, and reset clears this state.
 */
package com.brivazo.tt.imservice.manager;

import com.alvedex.android.libs.util.Logger;
import com.brivazo.tt.DB.DBInterface;
import com.brivazo.tt.DB.entity.GroupEntity;
import com.brivazo.tt.imservice.callback.Packetlistener;
import com.brivazo.tt.imservice.event.GroupEvent;
import com.brivazo.tt.protobuf.IMBaseDefine;
import com.brivazo.tt.protobuf.IMGroup;
import com.brivazo.tt.protobuf.helper.ProtoBuf2JavaBean;
import com.google.protobuf.CodedInputStream;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The groups the user belongs to: loaded from the database at login, synced from the server when
 * the network is up (the init chain's group step), created, extended, and changed by the server's
 * member notices.
 */
public class IMGroupManager extends IMManager {
    private Logger logger = Logger.getLogger(IMGroupManager.class);
    private static IMGroupManager inst = new IMGroupManager();

    private final DBInterface dbInterface = DBInterface.instance();
    /**
     * A ConcurrentHashMap, so findGroup and the copy taken for sorting tolerate changes made at
     * the same time without a ConcurrentModificationException.
     */
    private final Map<Integer, GroupEntity> groupMap = new ConcurrentHashMap<Integer, GroupEntity>();
    /**
     * Volatile so another thread reads the latest value. It becomes true once a ready or update
     * event is posted, or once a sync finds nothing changed.
     */
    private volatile boolean isGroupReady = false;

    public static IMGroupManager instance() {
        return inst;
    }

    private IMGroupManager() {
    }

    @Override
    public void doOnStart() {
    }

    @Override
    public void reset() {
        // Clears the cache and the ready flag; sticky events already on the bus are not removed
        // here.
        isGroupReady = false;
        groupMap.clear();
    }

    /**
     * Ready and update events go out sticky, so a subscriber that registers later still receives
     * the latest one. The flag is set before posting, so a subscriber checking isGroupReady during
     * delivery sees true.
     */
    private void triggerEvent(GroupEvent event) {
        switch (event.getEvent()) {
            case GROUP_INFO_READY:
            case GROUP_INFO_UPDATE:
                isGroupReady = true;
                EventBus.getDefault().postSticky(event);
                break;
            default:
                EventBus.getDefault().post(event);
                break;
        }
    }

    public void onNormalLoginOk() {
        // Runs the local load and the network sync back to back, so listeners first get
        // GROUP_INFO_READY from the database and then the server's result.
        onLocalLoginOk();
        onLocalNetOk();
    }

    public void onLocalLoginOk() {
        // Cleared first so that groups from an earlier session do not survive the reload from the
        // database.
        groupMap.clear();
        for (GroupEntity group : dbInterface.loadAllGroup()) {
            groupMap.put(group.getPeerId(), group);
        }
        triggerEvent(new GroupEvent(GroupEvent.Event.GROUP_INFO_READY));
    }

    /** Syncs the group list, then lets the init chain go on (IMInitDataManager GROUP_DATA_OK). */
    public void onLocalNetOk() {
        reqGroupList(true);
    }

    /**
     * The same sync as the init step, but it does not signal IMInitDataManager afterwards.
     */
    public void reqAllGroupList() {
        reqGroupList(false);
    }

    /**
     * initStep decides whether the callback advances the init chain. All three callbacks call
     * nextInitStep, so a failed or timed-out sync still lets the chain continue.
     */
    private void reqGroupList(final boolean initStep) {
        int loginId = IMLoginManager.instance().getLoginId();
        IMGroup.IMNormalGroupListReq req = IMGroup.IMNormalGroupListReq.newBuilder().setUserId(loginId).build();
        IMSocketManager.instance().sendRequest(req, IMBaseDefine.ServiceID.SID_GROUP_VALUE,
                IMBaseDefine.GroupCmdID.CID_GROUP_NORMAL_LIST_REQUEST_VALUE, new Packetlistener() {
                    @Override
                    public void onSuccess(Object response) {
                        try {
                            onRepGroupList(IMGroup.IMNormalGroupListRsp.parseFrom((CodedInputStream) response));
                        } catch (IOException e) {
                            triggerEvent(new GroupEvent(GroupEvent.Event.GROUP_INFO_REQ_FAIL));
                        }
                        // Placed outside the try, so a parse error first reports
                        // GROUP_INFO_REQ_FAIL and then still advances the chain.
                        nextInitStep(initStep);
                    }

                    @Override
                    public void onFaild() {
                        triggerEvent(new GroupEvent(GroupEvent.Event.GROUP_INFO_REQ_FAIL));
                        nextInitStep(initStep);
                    }

                    @Override
                    public void onTimeout() {
                        triggerEvent(new GroupEvent(GroupEvent.Event.GROUP_INFO_REQ_TIMEOUT));
                        nextInitStep(initStep);
                    }
                });
    }

    private void nextInitStep(boolean initStep) {
        if (initStep) {
            IMInitDataManager.instance().initData(IMInitDataManager.GROUP_DATA_OK);
        }
    }

    /**
     * Reconciles the server's full list with the cache. Each returned group replaces the cached
     * one, and any cached id missing from the response is removed from both the map and the
     * database. A change is detected by comparing the toString forms. Example: cache {1,2,3} and a
     * response {2,3,4} with 2 and 3 unchanged: 1 is deleted, 4 is new, changed is true and
     * GROUP_INFO_UPDATE is posted.
     */
    private void onRepGroupList(IMGroup.IMNormalGroupListRsp rsp) {
        List<GroupEntity> groups = new ArrayList<GroupEntity>();
        Set<Integer> ids = new HashSet<Integer>();
        boolean changed = false;
        for (IMBaseDefine.GroupInfo info : rsp.getGroupInfoListList()) {
            GroupEntity group = ProtoBuf2JavaBean.getGroupEntity(info);
            GroupEntity old = groupMap.get(group.getPeerId());
            if (old != null) {
                // Carried over from the cached entity before the comparison, so the server copy
                // keeps the local atFreq and a difference in it alone never marks a change.
                group.setAtFreq(old.getAtFreq());
                changed |= !group.toString().equals(old.toString());
            } else {
                changed = true;
            }
            groups.add(group);
            ids.add(group.getPeerId());
        }
        // Iterates a snapshot of the keys while entries are removed from the map.
        for (Integer id : new ArrayList<Integer>(groupMap.keySet())) {
            if (!ids.contains(id)) {
                groupMap.remove(id);
                dbInterface.deleteGroupById(id);
                changed = true;
            }
        }
        // The database is written in one batch covering every returned group, unchanged ones
        // included, before the map is updated.
        dbInterface.batchInsertOrUpdateGroup(groups);
        for (GroupEntity group : groups) {
            groupMap.put(group.getPeerId(), group);
        }
        logger.i("group#onRepGroupList count:%d changed:%s", groups.size(), changed);
        // An empty response with an empty cache gives LATEST; an empty response with cached groups
        // deletes them all and gives UPDATE.
        triggerEvent(new GroupEvent(changed ? GroupEvent.Event.GROUP_INFO_UPDATE : GroupEvent.Event.GROUP_INFO_LATEST));
        // LATEST goes through the non-sticky branch of triggerEvent, which does not set the flag,
        // so it is set here instead.
        if (!changed) {
            isGroupReady = true;
        }
    }

    public boolean isGroupReady() {
        return isGroupReady;
    }

    public GroupEntity findGroup(int groupId) {
        return groupMap.get(groupId);
    }

    /** The groups the user created first, then the others; each part by name. */
    public List<GroupEntity> getSortedGroupList() {
        // Sorts a copy of the cached values, so the caller may change the returned list freely.
        // Names compare with a Chinese-locale Collator, and String.valueOf turns a null name into
        // "null" instead of throwing. Example: login id 7, groups A by creator 9, C by 7 and B by
        // 7 sort as B, C, A.
        final int loginId = IMLoginManager.instance().getLoginId();
        final Collator collator = Collator.getInstance(Locale.CHINA);
        List<GroupEntity> list = new ArrayList<GroupEntity>(groupMap.values());
        Collections.sort(list, new Comparator<GroupEntity>() {
            @Override
            public int compare(GroupEntity g1, GroupEntity g2) {
                boolean mine1 = g1.getCreatorId() == loginId;
                boolean mine2 = g2.getCreatorId() == loginId;
                if (mine1 != mine2) {
                    return mine1 ? -1 : 1;
                }
                return collator.compare(String.valueOf(g1.getMainName()), String.valueOf(g2.getMainName()));
            }
        });
        return list;
    }

    /** A normal group of the given members and the user (GroupEvent CREATE_GROUP_*). */
    public void reqCreateNormalGroup(String groupName, Set<Integer> memberList) {
        int loginId = IMLoginManager.instance().getLoginId();
        // Copying into a HashSet leaves the caller's set untouched, and adding the login id there
        // has no effect if it is already present.
        Set<Integer> members = new HashSet<Integer>(memberList);
        members.add(loginId);
        IMGroup.IMGroupCreateReq req = IMGroup.IMGroupCreateReq.newBuilder()
                .setUserId(loginId)
                .setGroupType(IMBaseDefine.GroupType.GROUP_TYPE_NORMAL)
                .setGroupName(groupName)
                .setGroupAvatar("")
                .addAllMemberIdList(members)
                .build();
        IMSocketManager.instance().sendRequest(req, IMBaseDefine.ServiceID.SID_GROUP_VALUE,
                IMBaseDefine.GroupCmdID.CID_GROUP_CREATE_REQUEST_VALUE, new Packetlistener() {
                    @Override
                    public void onSuccess(Object response) {
                        try {
                            IMGroup.IMGroupCreateRsp rsp = IMGroup.IMGroupCreateRsp.parseFrom((CodedInputStream) response);
                            // A result code other than 0, or a response without group info, counts
                            // as failure and nothing is cached.
                            if (rsp.getResultCode() != 0 || !rsp.hasGroupInfo()) {
                                triggerEvent(new GroupEvent(GroupEvent.Event.CREATE_GROUP_FAIL));
                                return;
                            }
                            GroupEntity group = ProtoBuf2JavaBean.getGroupEntity(rsp.getGroupInfo());
                            // Saved to the database and the cache before CREATE_GROUP_SUCCESS is
                            // posted, so a listener that looks the group up finds it.
                            dbInterface.insertOrUpdateGroup(group);
                            groupMap.put(group.getPeerId(), group);
                            triggerEvent(new GroupEvent(GroupEvent.Event.CREATE_GROUP_SUCCESS, group));
                        } catch (IOException e) {
                            triggerEvent(new GroupEvent(GroupEvent.Event.CREATE_GROUP_FAIL));
                        }
                    }

                    @Override
                    public void onFaild() {
                        triggerEvent(new GroupEvent(GroupEvent.Event.CREATE_GROUP_FAIL));
                    }

                    @Override
                    public void onTimeout() {
                        triggerEvent(new GroupEvent(GroupEvent.Event.CREATE_GROUP_TIMEOUT));
                    }
                });
    }

    /** GroupEvent GROUP_MEMBER_CHANGE_* with change type add and the ids added. */
    public void reqAddGroupMember(int groupId, Set<Integer> addMemberList) {
        // Only the added ids are sent; the cached group is updated from the current member list in
        // the response.
        IMGroup.IMGroupChangeMemberReq req = IMGroup.IMGroupChangeMemberReq.newBuilder()
                .setUserId(IMLoginManager.instance().getLoginId())
                .setChangeType(IMBaseDefine.GroupModifyType.GROUP_MODIFY_TYPE_ADD)
                .setGroupId(groupId)
                .addAllMemberIdList(addMemberList)
                .build();
        IMSocketManager.instance().sendRequest(req, IMBaseDefine.ServiceID.SID_GROUP_VALUE,
                IMBaseDefine.GroupCmdID.CID_GROUP_CHANGE_MEMBER_REQUEST_VALUE, new Packetlistener() {
                    @Override
                    public void onSuccess(Object response) {
                        try {
                            IMGroup.IMGroupChangeMemberRsp rsp = IMGroup.IMGroupChangeMemberRsp.parseFrom((CodedInputStream) response);
                            if (rsp.getResultCode() != 0) {
                                triggerEvent(new GroupEvent(GroupEvent.Event.GROUP_MEMBER_CHANGE_FAIL));
                                return;
                            }
                            GroupEvent event = onMemberChange(rsp.getGroupId(), rsp.getChangeType(),
                                    rsp.getCurUserIdListList(), rsp.getChgUserIdListList(),
                                    GroupEvent.Event.GROUP_MEMBER_CHANGE_SUCCESS);
                            // onMemberChange returns null when the group is not cached, and that
                            // is reported here as a failure.
                            triggerEvent(event != null ? event : new GroupEvent(GroupEvent.Event.GROUP_MEMBER_CHANGE_FAIL));
                        } catch (IOException e) {
                            triggerEvent(new GroupEvent(GroupEvent.Event.GROUP_MEMBER_CHANGE_FAIL));
                        }
                    }

                    @Override
                    public void onFaild() {
                        triggerEvent(new GroupEvent(GroupEvent.Event.GROUP_MEMBER_CHANGE_FAIL));
                    }

                    @Override
                    public void onTimeout() {
                        triggerEvent(new GroupEvent(GroupEvent.Event.GROUP_MEMBER_CHANGE_TIMEOUT));
                    }
                });
    }

    /** Pushed by the server when members of one of the user's groups change. */
    public void onGroupChangeMemberNotify(IMGroup.IMGroupChangeMemberNotify notify) {
        // For a group that is not cached, no event is posted; a full group list sync is requested
        // instead.
        GroupEvent event = onMemberChange(notify.getGroupId(), notify.getChangeType(), notify.getCurUserIdListList(),
                notify.getChgUserIdListList(), GroupEvent.Event.GROUP_MEMBER_CHANGE_NOTIFY);
        if (event == null) {
            reqAllGroupList();
            return;
        }
        triggerEvent(event);
    }

    /** Applies the new member list; a group the user left is dropped. Null for an unknown group. */
    private GroupEvent onMemberChange(int groupId, IMBaseDefine.GroupModifyType changeType, List<Integer> curUserIds,
                                      List<Integer> changeIds, GroupEvent.Event eventType) {
        GroupEntity group = groupMap.get(groupId);
        if (group == null) {
            logger.e("group#onMemberChange unknown group %d", groupId);
            return null;
        }
        group.setlistGroupMemberIds(curUserIds);
        int loginId = IMLoginManager.instance().getLoginId();
        if (!curUserIds.contains(loginId)) {
            groupMap.remove(groupId);
            dbInterface.deleteGroupById(groupId);
        } else {
            dbInterface.insertOrUpdateGroup(group);
        }
        GroupEvent event = new GroupEvent(eventType, group);
        // The protobuf enum is stored as its numeric value, and changeIds is copied into a new
        // list for the event.
        event.setChangeType(changeType.getNumber());
        event.setChangeList(new ArrayList<Integer>(changeIds));
        return event;
    }
}
