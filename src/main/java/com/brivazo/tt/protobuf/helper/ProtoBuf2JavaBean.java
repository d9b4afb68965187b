package com.brivazo.tt.protobuf.helper;

import android.text.TextUtils;

import com.brivazo.tt.DB.entity.DepartmentEntity;
import com.brivazo.tt.DB.entity.DutyInfo;
import com.brivazo.tt.DB.entity.GroupEntity;
import com.brivazo.tt.DB.entity.PositionInfo;
import com.brivazo.tt.DB.entity.ShieldUser;
import com.brivazo.tt.DB.entity.UserDetail;
import com.brivazo.tt.DB.entity.UserEntity;
import com.brivazo.tt.protobuf.IMBaseDefine;
import com.brivazo.tt.protobuf.IMBuddy;
import com.brivazo.tt.utils.IMUIHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @Description protobuf类到java类的转换
 */
public class ProtoBuf2JavaBean {

    /** "IM,WORKFLOW,MAIL,BULLETIN,CLOUDDISK,CONTACTS" (any subset) to UserEntity's product bits. */
    public static int getBuyProduct(String buyProduct) {
        int bits = 0;
        if (TextUtils.isEmpty(buyProduct)) {
            return bits;
        }
        for (String product : buyProduct.split(",")) {
            String p = product.trim();
            if ("IM".equals(p)) bits |= 1;
            else if ("WORKFLOW".equals(p)) bits |= 2;
            else if ("MAIL".equals(p)) bits |= 4;
            else if ("BULLETIN".equals(p)) bits |= 8;
            else if ("CLOUDDISK".equals(p)) bits |= 16;
            else if ("CONTACTS".equals(p)) bits |= 32;
        }
        return bits;
    }

    public static UserEntity getUserEntity(IMBaseDefine.UserInfo userInfo) {
        UserEntity userEntity = new UserEntity();
        fillUserEntity(userEntity, userInfo);
        return userEntity;
    }

    /** The fields of a DATA_SYNC_TYPE_ADD_USER / MOD_USER notify into userEntity. */
    public static void getUserEntity(UserEntity userEntity, IMBuddy.IMUserSyncNotify notify) {
        if (notify.hasUserInfo()) {
            fillUserEntity(userEntity, notify.getUserInfo());
        } else {
            userEntity.setPeerId(notify.getSyncUserId());
        }
    }

    private static void fillUserEntity(UserEntity userEntity, IMBaseDefine.UserInfo userInfo) {
        userEntity.setPeerId(userInfo.getUserId());
        userEntity.setGender(userInfo.getUserGender());
        userEntity.setMainName(userInfo.getUserNickName());
        userEntity.setRealName(userInfo.getUserRealName());
        userEntity.setAvatar(IMUIHelper.getRealAvatarUrl(userInfo.getAvatarUrl()));
        userEntity.setBirthday(userInfo.getBirthday());
        userEntity.setKeyword(userInfo.getKeyword());
        userEntity.setUserName(userInfo.getUserName());
        userEntity.setJobNumber(userInfo.getJobNumber());
        userEntity.setMobile_phone(userInfo.getMobilePhone());
        userEntity.setSignature(userInfo.getSignature());
        userEntity.setStatus(userInfo.getStatus());
        userEntity.setContactStatus(userInfo.getContactStatus());
        userEntity.setUserUuid(userInfo.getUserUuid());
        userEntity.setBuyproduct(getBuyProduct(userInfo.getBuyproduct()));
        List<DutyInfo> duties = new ArrayList<DutyInfo>();
        for (IMBaseDefine.DutyInfo info : userInfo.getDutyListList()) {
            DutyInfo duty = new DutyInfo();
            duty.setDepart_uuid(info.getDepartUuid());
            duty.setDepart_name(info.getDepartName());
            duty.setStatus(info.getStatus());
            for (IMBaseDefine.PositionInfo positionInfo : info.getPositionListList()) {
                duty.addPositionList(getPositionInfo(positionInfo));
            }
            duties.add(duty);
        }
        userEntity.setlistUserDuties(duties);
        userEntity.setlistShieldUsers(transToListShield(userInfo.getBlackListList()));
        userEntity.setlistUserDetail(transToListUserDetail(userInfo.getAddInfoListList()));
    }

    /** A lite user; its duties name departments and positions by uuid, resolved through the maps. */
    public static UserEntity getUserEntity(IMBaseDefine.UserInfoBase base, Map<String, DepartmentEntity> departmentMap,
                                           Map<String, PositionInfo> positionMap) {
        UserEntity userEntity = new UserEntity();
        userEntity.setPeerId(base.getUserId());
        userEntity.setUserUuid(base.getUserUuid());
        userEntity.setUserName(base.getUserName());
        userEntity.setRealName(base.getUserRealName());
        userEntity.setMainName(base.getUserNickName());
        userEntity.setAvatar(IMUIHelper.getRealAvatarUrl(base.getAvatarUrl()));
        userEntity.setGender(base.getUserGender());
        userEntity.setBirthday(base.getBirthday());
        userEntity.setKeyword(base.getKeyword());
        userEntity.setJobNumber(base.getJobNumber());
        userEntity.setMobile_phone(base.getMobilePhone());
        userEntity.setSignature(base.getSignature());
        userEntity.setStatus(base.getStatus());
        userEntity.setContactStatus(base.getContactStatus());
        userEntity.setBuyproduct(getBuyProduct(base.getBuyproduct()));
        List<DutyInfo> duties = new ArrayList<DutyInfo>();
        for (IMBaseDefine.UserDuty userDuty : base.getDutyListList()) {
            DutyInfo duty = new DutyInfo();
            duty.setDepart_uuid(userDuty.getDepartUuid());
            DepartmentEntity department = departmentMap.get(userDuty.getDepartUuid());
            if (department != null) {
                duty.setDepart_name(department.getDepartName());
                duty.setStatus(department.getStatus());
            }
            for (String positionUuid : userDuty.getPositionUuidListList()) {
                PositionInfo positionInfo = positionMap.get(positionUuid);
                if (positionInfo != null) {
                    duty.addPositionList(positionInfo);
                }
            }
            duties.add(duty);
        }
        userEntity.setlistUserDuties(duties);
        return userEntity;
    }

    public static UserEntity getUserEntity(IMBaseDefine.UserInfoLite lite, Map<String, DepartmentEntity> departmentMap,
                                           Map<String, PositionInfo> positionMap) {
        UserEntity userEntity = getUserEntity(lite.getBaseInfo(), departmentMap, positionMap);
        userEntity.setlistShieldUsers(transToListShield(lite.getBlackListList()));
        userEntity.setlistUserDetail(transToListUserDetail(lite.getAddInfoListList()));
        return userEntity;
    }

    public static DepartmentEntity getDepartEntity(IMBaseDefine.DepartInfo departInfo) {
        DepartmentEntity entity = new DepartmentEntity();
        fillDepartEntity(entity, departInfo);
        return entity;
    }

    public static void getDepartEntity(DepartmentEntity entity, IMBuddy.IMDepartSyncNotify notify) {
        if (notify.hasDeptInfo()) {
            fillDepartEntity(entity, notify.getDeptInfo());
        } else {
            entity.setDeptUuid(notify.getDeptUuid());
        }
    }

    private static void fillDepartEntity(DepartmentEntity entity, IMBaseDefine.DepartInfo departInfo) {
        entity.setDeptUuid(departInfo.getDeptUuid());
        entity.setParentDeptUuid(departInfo.getParentDeptUuid());
        entity.setDepartName(departInfo.getDeptName());
        entity.setPriority(departInfo.getPriority());
        entity.setStatus(departInfo.getDeptStatus());
        entity.setContactStatus(departInfo.getContactStatus());
    }

    public static PositionInfo getPositionInfo(IMBaseDefine.PositionInfo info) {
        PositionInfo positionInfo = new PositionInfo();
        fillPositionInfo(positionInfo, info);
        return positionInfo;
    }

    public static void getPositionInfo(PositionInfo positionInfo, IMBuddy.IMPositionSyncNotify notify) {
        if (notify.hasPositionInfo()) {
            fillPositionInfo(positionInfo, notify.getPositionInfo());
        } else {
            positionInfo.setPosition_uuid(notify.getPositionUuid());
        }
    }

    private static void fillPositionInfo(PositionInfo positionInfo, IMBaseDefine.PositionInfo info) {
        positionInfo.setPosition_uuid(info.getPositionUuid());
        positionInfo.setPosition_name(info.getPositionName());
        positionInfo.setPosition_type(info.getPositionType().getNumber());
        positionInfo.setStatus(info.getStatus());
        positionInfo.setSort(info.getSort());
    }

    public static List<UserDetail> transToListUserDetail(List<IMBaseDefine.UserDetails> detailsList) {
        List<UserDetail> list = new ArrayList<UserDetail>();
        for (IMBaseDefine.UserDetails details : detailsList) {
            UserDetail detail = new UserDetail();
            detail.setDetailsUuid(details.getDetailsUuid());
            detail.setDetailsType(details.getDetailsType());
            detail.setDetailsTitle(details.getDetailsTitle());
            detail.setDetailsContent(details.getDetailsContent());
            list.add(detail);
        }
        return list;
    }

    private static List<ShieldUser> transToListShield(List<IMBaseDefine.ShieldUser> shieldUsers) {
        List<ShieldUser> list = new ArrayList<ShieldUser>();
        for (IMBaseDefine.ShieldUser shieldUser : shieldUsers) {
            ShieldUser user = new ShieldUser();
            user.setUser_id(shieldUser.getUserId());
            user.setShield_status(shieldUser.getShieldStatus());
            list.add(user);
        }
        return list;
    }

    public static GroupEntity getGroupEntity(IMBaseDefine.GroupInfo groupInfo) {
        GroupEntity groupEntity = new GroupEntity();
        groupEntity.setPeerId(groupInfo.getGroupId());
        groupEntity.setGroupUuid(groupInfo.getGroupUuid());
        groupEntity.setMainName(groupInfo.getGroupName());
        groupEntity.setAvatar(groupInfo.getGroupAvatar());
        groupEntity.setCreatorId(groupInfo.getGroupCreatorId());
        groupEntity.setGroupType(groupInfo.getGroupType().getNumber());
        groupEntity.setShieldStatus(groupInfo.getShieldStatus());
        groupEntity.setlistGroupMemberIds(groupInfo.getGroupMemberListList());
        groupEntity.setCreated(groupInfo.getCreated());
        groupEntity.setUpdated(groupInfo.getUpdated());
        return groupEntity;
    }

    /** The numbers of MsgType are the app's message type codes (1-8 single, 17-24 group). */
    public static int getJavaMsgType(IMBaseDefine.MsgType msgType) {
        return msgType.getNumber();
    }
}
