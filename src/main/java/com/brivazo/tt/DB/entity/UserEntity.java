/*
 * Holds one user's profile as a peer record, keeping duties, shield settings and detail entries
 * both as raw JSON strings and as lazily parsed lists. The string fields are what the long
 * constructor, equals and hashCode use, while the get/set list methods parse on first read and
 * cache the result. Each list setter serializes back into its string field, so the string and the
 * list stay in step only when changes go through those setters. The duty methods add, change or
 * remove entries in the cached duty list and then write it back the same way. Product access is
 * read from the buyProduct bit mask.
 */
package com.brivazo.tt.DB.entity;

import android.text.TextUtils;
import android.util.SparseIntArray;

import com.alibaba.fastjson.JSON;
import com.alvedex.android.libs.util.ListUtil;
import com.brivazo.tt.protobuf.IMBaseDefine;
import com.utils.entity.SearchElement;
import com.utils.pinyin.PinYin;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UserEntity extends PeerEntity implements Serializable {
    private String userUuid;    // 用户Uuid
    private String jobNumber; // 用户工号
    private String signature; //签名信息
    private String mobile_phone; //手机号码
    /**
     * Plain int copied through the constructor and compared in equals and hashCode; no method here
     * interprets its values.
     */
    private int contactStatus;//联系人分享设置
    private int birthday; //生日
    private int gender; //性别
    private String keyword;
    private String realName;
    private String userName; //用户登录名
    private int status;         // 用户状态
    private String dutyList;
    private String userDetails;
    /**
     * Starts at 2 and is not set by any constructor, so a freshly loaded user reports 2 until
     * setOnlineStatus is called; it is left out of equals and hashCode.
     */
    private int onlineStatus = 2;
    private String shieldUser; //用户限制权限
    private int buyProduct; //所购产品权限信息  // 0：未开通 1：企业IM 2：工作流 4：企业邮箱 8：公告 16：网盘 32：通讯录

    /**
     * Single-bit masks tested against buyProduct by the has* methods; each must stay a distinct
     * power of two for those tests to be independent.
     */
    static final int PRODUCT_IM = 1;

    static final  int PRODUCT_WORKFLOW= 2;

    static final  int PRODUCT_MAIL = 4;

    static final  int PRODUCT_BULLETIN = 8;
    static final  int PRODUCT_CLOUD_DISK = 16;
    static final  int PRODUCT_CONTACT  = 32;

    /**
     * Created empty with the entity; getSectionName reads its pinyin field, which code outside
     * this file must fill.
     */
    private PinYin.PinYinElement pinyinElement = new PinYin.PinYinElement();
    private SearchElement searchElement = new SearchElement();
    /**
     * Parsed cache of dutyList, filled on demand by getlistUserDuties and replaced by
     * setlistUserDuties.
     */
    private List<DutyInfo> userDutyList;
    /**
     * Parsed cache of shieldUser; once filled it is not reparsed when setShieldUser changes the
     * string.
     */
    private List<ShieldUser> shieldUserList;
    /**
     * Parsed cache of userDetails, filled once by getlistUserDetail or set directly by
     * setlistUserDetail.
     */
    private List<UserDetail> userDetailList;


    /**
     * True only when the IM bit is set, e.g. buyProduct 5 (1|4) gives true here and in hasMail,
     * but false in hasWorkflow since 5 & 2 is 0.
     */
    public boolean hasIM() {
        return ((buyProduct & PRODUCT_IM) ==PRODUCT_IM);
    }

    public boolean hasMail() {
        return ((buyProduct & PRODUCT_MAIL) ==PRODUCT_MAIL);
    }

    public boolean hasWorkflow() {
        return ((buyProduct & PRODUCT_WORKFLOW) ==PRODUCT_WORKFLOW);
    }

    public boolean hasContacts() {
        return ((buyProduct & PRODUCT_CONTACT) == PRODUCT_CONTACT);
    }

    public boolean hasBulletin() {
        return ((buyProduct & PRODUCT_BULLETIN) ==PRODUCT_BULLETIN);
    }

    public boolean hasCloudDisk() {
        return ((buyProduct & PRODUCT_CLOUD_DISK) ==PRODUCT_CLOUD_DISK);
    }

    // 虚拟用户使用保留的 id 1、2、3
    public static boolean isAssistant(int userId){
        if (userId == 1  ||
                userId == 2  ||
                userId == 3)
            return true;

        return false;
    }

    /**
     * Checks this entity's peerId against the reserved ids 1 to 3.
     */
    public boolean isAssistant() {
       return isAssistant(peerId);
    }


    /**
     * Empty or null job numbers both come back as an empty string, so callers never get null.
     */
    public String getJobNumber() {
        return TextUtils.isEmpty(jobNumber)? "":jobNumber;
    }

    public void setJobNumber(String job_number) {
        this.jobNumber = job_number;
    }

    public String getSignature() {
        return TextUtils.isEmpty(signature)? "":signature;
    }

    public void setSignature(String personSignature) {
        this.signature = personSignature;
    }

    public String getMobile_phone() {
        return TextUtils.isEmpty(mobile_phone)? "":mobile_phone;
    }

    public void setMobile_phone(String person_phone) {
        this.mobile_phone = person_phone;
    }

    public int getBirthday() {
        return birthday;
    }

    public void setBirthday(int birthday) {
        this.birthday = birthday;
    }

    public UserEntity() {
    }

    public UserEntity(Long id) {
        this.id = id;
    }

    /**
     * Takes the duty, shield and detail data as raw JSON strings and stores them unparsed; the
     * matching lists stay null until first read. onlineStatus keeps its default of 2.
     */
    public UserEntity(Long id, int peerId, int gender, String mainName, String keyword, String realName, String avatar, String mobile_phone, String userName, int status, int created, int updated, String jodNumber, String signature, int birthday, String shieldUser, String dutyList, int buyProduct, int contactStatus, String userUuid, String userDetails) {
        this.id = id;
        this.peerId = peerId;
        this.gender = gender;
        this.mainName = mainName;
        this.keyword = keyword;
        this.realName = realName;
        this.avatar = avatar;
        this.userName = userName;
        this.status = status;
        this.created = created;
        this.updated = updated;
        this.jobNumber = jodNumber;
        this.signature = signature;
        this.dutyList = dutyList;
        this.mobile_phone = mobile_phone;
        this.birthday = birthday;
        this.shieldUser = shieldUser;
        this.buyProduct = buyProduct;
        this.contactStatus = contactStatus;
        this.userUuid = userUuid;
        this.userDetails = userDetails;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public int getPeerId() {
        return peerId;
    }

    @Override
    public void setPeerId(int peerId) {
        this.peerId = peerId;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    @Override
    public String getMainName() {
        return mainName;
    }

    @Override
    public void setMainName(String mainName) {
        this.mainName = mainName;
    }


    public String getRealName() {
        return realName;
    }

    public void setRealName(String relateName) {
        this.realName = relateName;
    }

    @Override
    public String getAvatar() {
        return avatar;
    }

    @Override
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public int getCreated() {
        return created;
    }

    @Override
    public void setCreated(int created) {
        this.created = created;
    }

    @Override
    public int getUpdated() {
        return updated;
    }

    @Override
    public void setUpdated(int updated) {
        this.updated = updated;
    }

    public PinYin.PinYinElement getPinyinElement(){
        return pinyinElement;
    }

    public SearchElement getSearchElement() {
        return searchElement;
    }

    /**
     * Takes the first character of the pinyin as the section key, e.g. "zhang" gives "z"; an empty
     * or null pinyin gives an empty string.
     */
    public String getSectionName() {
        return  TextUtils.isEmpty(pinyinElement.pinyin)?"":pinyinElement.pinyin.substring(0,1);
    }

    /**
     * Fixed type code 1 for user peers.
     */
    @Override
    public int getType() {
        return 1;
    }

    public int getOnlineStatus() {
        return onlineStatus;
    }

    public void setOnlineStatus(int onlineStatus) {
        this.onlineStatus = onlineStatus;
    }


    public String getDutyList() {/**JSON字串*/
        return TextUtils.isEmpty(dutyList)? "":dutyList;
    }


    /**
     * Stores the string and then calls getlistUserDuties so the cache is refreshed when
     * isUpdateUserDuty is set; if the flag is clear and a cache already exists, the old parsed
     * list is kept.
     */
    public void setDutyList(String dutyList) {
        this.dutyList = dutyList;
        getlistUserDuties();
    }

    /**
     * Forces the next getlistUserDuties call to reparse dutyList even when a cached list exists;
     * setlistUserDuties sets it and the reparse clears it.
     */
    private boolean isUpdateUserDuty = false;


    /**
     * Empty dutyList yields a new empty list without touching the cache. Otherwise the string is
     * parsed only when there is no cache or a refresh is flagged; a parse exception leaves the
     * cache as it was, and a null cache comes back as an empty list.
     */
    public List<DutyInfo> getlistUserDuties() {
        List<DutyInfo> dutyInfos;
        if(TextUtils.isEmpty(dutyList)) {
            dutyInfos = new ArrayList<>();
        } else {
            if(userDutyList == null || isUpdateUserDuty)
            try{
                isUpdateUserDuty = false;
                userDutyList = JSON.parseArray(dutyList,DutyInfo.class);
            } catch (Exception e) {

            }
            // When the cache exists this returns the cached list itself, so callers that change it
            // change the entity's copy.
            dutyInfos = (userDutyList == null)? new ArrayList<DutyInfo>(): userDutyList;
        }
        return dutyInfos;
    }

    /**
     * Sets the flag before setDutyList so that its call to getlistUserDuties reparses the new
     * JSON; afterwards the cache holds that freshly parsed list rather than the list passed in.
     */
    public void setlistUserDuties(List<DutyInfo> list) {
        this.userDutyList = list;
        isUpdateUserDuty = true;
        String dutyList = JSON.toJSONString(list);
        setDutyList(dutyList);
    }

    /**
     * Applies one sync change to the cached duties, matching duties by department uuid, then
     * writes the whole list back through setlistUserDuties. A type outside the three handled cases
     * changes nothing but still rewrites the string.
     */
    public void updateUserDuty(DutyInfo duty, PositionInfo position,IMBaseDefine.DataSyncType type) {
        if(userDutyList == null)
            userDutyList = getlistUserDuties();
        switch (type) {
            // Adds the position to the existing duty of the same department, or, when none
            // matches, adds the position to the incoming duty and appends that duty.
            case DATA_SYNC_TYPE_ADD_USER_DUTY:
                if(userDutyList == null) userDutyList = new ArrayList<>();
                boolean isNew = true;
                for(DutyInfo dutyInfo:userDutyList) {
                    if(duty.getDepart_uuid().equals(dutyInfo.getDepart_uuid())) {
                        dutyInfo.addPositionList(position);
                        isNew = false;
                        break;
                    }
                }
                if(isNew) {
                    duty.addPositionList(position);
                    userDutyList.add(duty);
                }
                break;
            // Same as the add case, except that a position uuid equal to the literal constant
            // clears all positions of the matching duty instead of adding one.
            case DATA_SYNC_TYPE_MOD_USER_DUTY:
                if(userDutyList == null) userDutyList = new ArrayList<>();
                boolean isModNew = true;
                for(DutyInfo dutyInfo:userDutyList) {
                    if(duty.getDepart_uuid().equals(dutyInfo.getDepart_uuid())) {
                        isModNew = false;
                        if("00000000000000000000000000000000".equals( position.getPosition_uuid())){
                            dutyInfo.getPositionList().clear();
                        }else {
                            dutyInfo.addPositionList(position);
                        }
                        break;
                    }
                }
                if(isModNew) {
                    duty.addPositionList(position);
                    userDutyList.add(duty);
                }
                break;
            // With no duties there is nothing to remove, but the list is still written back after
            // the switch.
            case DATA_SYNC_TYPE_DEL_USER_DUTY:
                if(ListUtil.isEmptyList(userDutyList)){
                    break;
                }
                String posUuid = position.getPosition_uuid();
                for(DutyInfo dutyInfo:userDutyList) {
                    if(duty.getDepart_uuid().equals(dutyInfo.getDepart_uuid())) {
                        // The literal constant removes the whole duty of that department; any
                        // other uuid removes only the first position with that uuid. Each removal
                        // inside a for-each is followed at once by break, so the loop never
                        // continues over the changed list.
                        if("00000000000000000000000000000000".equals(posUuid)){
                           userDutyList.remove(dutyInfo);
                        }else {
                            List<PositionInfo> positionInfoList = dutyInfo.getPositionList();
                            if(positionInfoList == null)
                                break;
                            for (PositionInfo positionInfo:positionInfoList){
                                if(posUuid.equals(positionInfo.getPosition_uuid())){
                                    positionInfoList.remove(positionInfo);
                                   break;
                                }
                            }
                        }
                        break;
                    }
                }
                break;
        }
        setlistUserDuties(userDutyList);
    }

    /**
     * Removes the first duty whose department uuid matches, then rewrites the JSON. It works only
     * on the cached list: if that list is null or empty it returns without writing anything back.
     */
    public void updateUserDuty(String departUuid) {
        if(!ListUtil.isEmptyList(userDutyList)){
            for (Iterator<DutyInfo> iterator = userDutyList.listIterator(); iterator.hasNext(); ){
                DutyInfo dutyInfo = iterator.next();
                if(departUuid.equals(dutyInfo.getDepart_uuid())){
                    iterator.remove();
                    break;
                }
            }
        }else{
            return;
        }
        setlistUserDuties(userDutyList);
    }

    public String getShieldUser() {/**JSON字串*/
        return TextUtils.isEmpty(shieldUser)? "":shieldUser;
    }

    public void setShieldUser(String shieldUser) {
        this.shieldUser = shieldUser;
    }


    /**
     * Builds a new map from user id to shield status on every call, parsing shieldUser only the
     * first time; a parse exception leaves the cache null and yields an empty map. If two entries
     * share a user id, the later one wins.
     */
    public SparseIntArray getlistShieldUser() {
        SparseIntArray shieldUserSparse;
        if(TextUtils.isEmpty(shieldUser)) {
            shieldUserSparse = new SparseIntArray();
        } else {
            if(shieldUserList == null)
                try{
                    shieldUserList = JSON.parseArray(shieldUser,ShieldUser.class);
                } catch (Exception e) {

                }
            shieldUserSparse = new SparseIntArray();
            if(shieldUserList != null) {
                for (ShieldUser user:shieldUserList) {
                    shieldUserSparse.put(user.getUser_id(),user.getShield_status() );
                }
            }
        }
        return shieldUserSparse;
    }


    /**
     * Turns a map back into ShieldUser objects; a null map gives an empty list. Entries come out
     * in SparseIntArray key order, which is ascending user id.
     */
    public List<ShieldUser> transToListShield(SparseIntArray shieldUserSparse) {
        List<ShieldUser> userList;
        if(shieldUserSparse == null) {
            userList = new ArrayList<>();
        } else {
            userList = new ArrayList<>();
            int nsize = shieldUserSparse.size();
            for(int i=0;i<nsize;i++) {
                ShieldUser s = new ShieldUser();
                Integer id = shieldUserSparse.keyAt(i);
                Integer status = shieldUserSparse.valueAt(i);
                s.setUser_id(id);
                s.setShield_status(status);
                userList.add(s);
            }

        }
        return userList;
    }

    /**
     * A null list is ignored, so both the cache and the JSON string stay as they were.
     */
    public void setlistShieldUsers(List<ShieldUser> list) {
        if(list != null) {
            this.shieldUserList = list;
            String shieldUser = JSON.toJSONString(list);
            setShieldUser(shieldUser);
        }

    }

    public int getBuyproduct() {
        return buyProduct;
    }

    public void setBuyproduct(int buyproduct) {
        this.buyProduct = buyproduct;
    }

    public String getUserUuid() {
        return userUuid;
    }

    public void setUserUuid(String uuid) {
        this.userUuid = uuid;
    }

    public int getContactStatus() {
        return contactStatus;
    }

    public void setContactStatus(int contactStatus) {

        this.contactStatus = contactStatus;
    }

    public String getKeyword() {
        return TextUtils.isEmpty(keyword)? "":keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getUserName() {
        return TextUtils.isEmpty(userName) ? "":userName ;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserDetails() {/**JSON字串*/
        return TextUtils.isEmpty(userDetails)? "":userDetails;
    }

    public void setUserDetails(String userDetails) {
        this.userDetails = userDetails;
    }

    /**
     * Empty userDetails yields a new empty list. Otherwise the string is parsed once; a parse
     * exception caches an empty list, so later calls do not retry until setlistUserDetail replaces
     * the cache.
     */
    public List<UserDetail> getlistUserDetail() {

        List<UserDetail> infoList;
        if(TextUtils.isEmpty(userDetails)) {
            infoList = new ArrayList<>();
        } else {
            if(userDetailList == null) {
            try{
                userDetailList = JSON.parseArray(userDetails,UserDetail.class);
            } catch (Exception e) {
                userDetailList = new ArrayList<>();
            }
            }
            // Returns the cached list itself, not a copy.
            infoList = userDetailList;
        }
        return infoList;
    }

    /**
     * Caches the given list and stores its JSON form, keeping both views of the details in step.
     */
    public void  setlistUserDetail(List<UserDetail> list) {
        this.userDetailList = list;
        String detail = JSON.toJSONString(list);
        setUserDetails(detail);
    }

    /**
     * Compares the same 17 fields that hashCode uses, including the raw JSON strings but not the
     * parsed lists, id, mainName, created, updated or onlineStatus. Two users whose data differ
     * only in those fields are therefore equal. Because it uses instanceof, a subclass instance
     * can equal a UserEntity.
     */
    @Override
    public boolean equals(Object o) {
        if(this == o) return true;

        if (o instanceof UserEntity) {
            UserEntity user = (UserEntity) o;
            return this.contactStatus ==user.contactStatus &&
                    this.gender == user.gender &&
                    this.status ==user.status&&
                    this.peerId == user.peerId &&
                    (userUuid != null ? userUuid.equals(user.userUuid) : user.userUuid == null) &&
                    ( jobNumber != null ? jobNumber.equals(user.jobNumber) : user.jobNumber == null )&&
                    ( avatar != null ? avatar.equals(user.avatar) : user.avatar == null )&&
                    ( signature != null ? signature.equals(user.signature) : user.signature == null)&&
                    ( mobile_phone != null ? mobile_phone.equals(user.mobile_phone) : user.mobile_phone== null)&&
                    this.birthday == user.birthday &&
                    ( keyword != null ? keyword.equals(user.keyword) : user.keyword == null) &&
                    ( realName != null ? realName.equals(user.realName) : user.realName == null )&&
                    ( userName != null ? userName.equals(user.userName) : user.userName == null) &&
                    ( dutyList != null ? dutyList.equals(user.dutyList) : user.dutyList == null )&&
                    ( userDetails != null ? userDetails.equals(user.userDetails) : user.userDetails == null) &&
                    ( shieldUser != null ? shieldUser.equals(user.shieldUser) : user.shieldUser== null)&&
                    ( this.buyProduct==user.buyProduct);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Folds each field with the usual 31 multiplier, treating null strings as 0, so equal
        // entities produce equal hashes.
        int result = userUuid != null ? userUuid.hashCode() : 0;
        result = 31 * result + peerId;
        result = 31 * result + (jobNumber != null ? jobNumber.hashCode() : 0);
        result = 31 * result + (avatar != null ? avatar.hashCode() : 0);
        result = 31 * result + (signature != null ? signature.hashCode() : 0);
        result = 31 * result + (mobile_phone != null ? mobile_phone.hashCode() : 0);
        result = 31 * result + contactStatus;
        result = 31 * result + birthday;
        result = 31 * result + gender;
        result = 31 * result + (keyword != null ? keyword.hashCode() : 0);
        result = 31 * result + (realName != null ? realName.hashCode() : 0);
        result = 31 * result + (userName != null ? userName.hashCode() : 0);
        result = 31 * result + status;
        result = 31 * result + (dutyList != null ? dutyList.hashCode() : 0);
        result = 31 * result + (userDetails != null ? userDetails.hashCode() : 0);
        result = 31 * result + (shieldUser != null ? shieldUser.hashCode() : 0);
        result = 31 * result + buyProduct;

        return result;
    }

    @Override
    public String toString() {
        // Prints the raw fields and the cached lists; a list that has not been parsed yet prints
        // as null.
        final StringBuilder sb = new StringBuilder("UserEntity{");
        sb.append("peerId=").append(peerId);
        sb.append(", userUuid='").append(userUuid).append('\'');
        sb.append(", jobNumber='").append(jobNumber).append('\'');
        sb.append(", signature='").append(signature).append('\'');
        sb.append(", mobile_phone='").append(mobile_phone).append('\'');
        sb.append(", contactStatus=").append(contactStatus);
        sb.append(", birthday='").append(birthday).append('\'');
        sb.append(", gender=").append(gender);
        sb.append(", keyword='").append(keyword).append('\'');
        sb.append(", realName='").append(realName).append('\'');
        sb.append(", mainName='").append(mainName).append('\'');
        sb.append(", userName='").append(userName).append('\'');
        sb.append(", avatar='").append(avatar).append('\'');
        sb.append(", status=").append(status);
        sb.append(", dutyList='").append(dutyList).append('\'');
        sb.append(", userDetails='").append(userDetails).append('\'');
        sb.append(", onlineStatus=").append(onlineStatus);
        sb.append(", shieldUser='").append(shieldUser).append('\'');
        sb.append(", buyProduct=").append(buyProduct);
        sb.append(", pinyinElement=").append(pinyinElement);
        sb.append(", searchElement=").append(searchElement);
        sb.append(", userDutyList=").append(userDutyList);
        sb.append(", shieldUserList=").append(shieldUserList);
        sb.append(", userDetailList=").append(userDetailList);
        sb.append('}');
        return sb.toString();
    }
}
