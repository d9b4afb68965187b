/*
 * Converts local message, session and position codes into protobuf enums, and turns lists of local
 * entities into built protobuf messages. Every enum mapping switches over DBConstant values and
 * throws IllegalArgumentException on any code it does not list. getDutyInfo calls getPositionType
 * for each nested position, so a single bad position type aborts the whole list conversion. The
 * list converters keep input order and return a fresh ArrayList, which is empty when the input is
 * empty.
 */
package com.brivazo.tt.protobuf.helper;

import android.util.SparseIntArray;

import com.brivazo.tt.DB.entity.DutyInfo;
import com.brivazo.tt.DB.entity.PositionInfo;
import com.brivazo.tt.DB.entity.UserDetail;
import com.brivazo.tt.config.DBConstant;
import com.brivazo.tt.protobuf.IMBaseDefine;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description java类和protobuf类的转换
 *
 */
public class Java2ProtoBuf {
    /**
     * 消息类型的自定义类型和protobuf类型的转换
     */
    public static IMBaseDefine.MsgType getProtoMsgType(int msgType) {
        // Twelve codes are accepted, six single-chat and six group kinds; any other value,
        // including zero, falls to the default branch and throws.
        IMBaseDefine.MsgType protoMsgType;
        switch (msgType) {
            case DBConstant.MSG_TYPE_SINGLE_AUDIO:
                protoMsgType = IMBaseDefine.MsgType.MSG_TYPE_SINGLE_AUDIO;
                break;
            case DBConstant.MSG_TYPE_SINGLE_TEXT:
                protoMsgType = IMBaseDefine.MsgType.MSG_TYPE_SINGLE_TEXT;
                break;

            case DBConstant.MSG_TYPE_SINGLE_FILE:
                protoMsgType = IMBaseDefine.MsgType.MSG_TYPE_SINGLE_FILE;
                break;
            case DBConstant.MSG_TYPE_SINGLE_SYSTEM:
                protoMsgType = IMBaseDefine.MsgType.MSG_TYPE_SINGLE_SYSTEM;
                break;
            case DBConstant.MSG_TYPE_SINGLE_WORKFLOW:
            	protoMsgType = IMBaseDefine.MsgType.MSG_TYPE_SINGLE_WORKFLOW;
            	break;
            case DBConstant.MSG_TYPE_SINGLE_FILE_STATUS:
            	protoMsgType = IMBaseDefine.MsgType.MSG_TYPE_SINGLE_FILE_STATUS;
            	break;
            case DBConstant.MSG_TYPE_GROUP_AUDIO:
                protoMsgType = IMBaseDefine.MsgType.MSG_TYPE_GROUP_AUDIO;
                break;
            case DBConstant.MSG_TYPE_GROUP_TEXT:
                protoMsgType = IMBaseDefine.MsgType.MSG_TYPE_GROUP_TEXT;
                break;
            case DBConstant.MSG_TYPE_GROUP_FILE:
            	protoMsgType = IMBaseDefine.MsgType.MSG_TYPE_GROUP_FILE;
            	break;
            case DBConstant.MSG_TYPE_GROUP_SYSTEM:
            	protoMsgType = IMBaseDefine.MsgType.MSG_TYPE_GROUP_SYSTEM;
            	break;
            case DBConstant.MSG_TYPE_GROUP_WORKFLOW:
            	protoMsgType = IMBaseDefine.MsgType.MSG_TYPE_GROUP_WORKFLOW;
            	break;
            case DBConstant.MSG_TYPE_GROUP_FILE_STATUS:
            	protoMsgType = IMBaseDefine.MsgType.MSG_TYPE_GROUP_FILE_STATUS;
            	break;
            default:
                // The offending code is appended to the message so a failing caller can see which
                // value was rejected.
                throw new IllegalArgumentException("msgType is illegal,cause by #getProtoMsgType#" + msgType);
        }

        return protoMsgType;
    }

    /**
     * 会话类型的自定义类型和protobuf类型的转换
     */
    public static IMBaseDefine.SessionType getProtoSessionType(int sessionType) {
        // Only the single and group session codes map; anything else throws rather than returning
        // a default.
        IMBaseDefine.SessionType protoSessionType;
        switch (sessionType) {
            case DBConstant.SESSION_TYPE_SINGLE:
                protoSessionType = IMBaseDefine.SessionType.SESSION_TYPE_SINGLE;
                break;
            case DBConstant.SESSION_TYPE_GROUP:
                protoSessionType = IMBaseDefine.SessionType.SESSION_TYPE_GROUP;
                break;
            default:
                throw new IllegalArgumentException("sessionType is illegal,cause by #getProtoSessionType#" + sessionType);
        }
        return protoSessionType;
    }

    //java--->protobuf
    public static List<IMBaseDefine.DutyInfo> getDutyInfo(List<DutyInfo> dutyInfos){
    	
    	// The for-each loop dereferences the argument directly, so a null list throws
    	// NullPointerException, while an empty list yields an empty result.
    	List<IMBaseDefine.DutyInfo> dutyInfoList = new ArrayList<>();
    	for(DutyInfo userDutyInfo : dutyInfos){
    		// A fresh position list per duty keeps positions from one department out of the next
    		// department's message.
    		List<IMBaseDefine.PositionInfo> positionList = new ArrayList<>();
    		// Each position type is converted through getPositionType, so an unlisted type throws
    		// IllegalArgumentException and no partial result is returned.
    		for(PositionInfo positionInfo : userDutyInfo.getPositionList()){
    			IMBaseDefine.PositionInfo protoPositionInfo = IMBaseDefine.PositionInfo.newBuilder()
    					.setPositionUuid(positionInfo.getPosition_uuid())
    					.setPositionName(positionInfo.getPosition_name())
    					.setPositionType(getPositionType(positionInfo.getPosition_type()))
    					.setStatus(positionInfo.getStatus())
    					.setSort(positionInfo.getSort())
    					.build();
    			positionList.add(protoPositionInfo);
    		}
    		// Department fields are copied as they stand and the converted positions are attached
    		// in their original order.
    		IMBaseDefine.DutyInfo protoDutyInfo = IMBaseDefine.DutyInfo.newBuilder()
    				.setDepartUuid(userDutyInfo.getDepart_uuid())
    				.setDepartName(userDutyInfo.getDepart_name())
    				.setStatus(userDutyInfo.getStatus())
    				.addAllPositionList(positionList)
    				.build();
    		dutyInfoList.add(protoDutyInfo);
    		
    	}
    	return dutyInfoList;
    }
    
    //java--->protobuf
    public static IMBaseDefine.PositionType getPositionType(int positionType){
    	
    	// Four position categories are recognised; the mapping is one to one with the DBConstant
    	// names, and unknown values throw.
    	IMBaseDefine.PositionType protoPositionType;
    	switch(positionType){
    		case DBConstant.CHIEF_LEADER:
    			protoPositionType = IMBaseDefine.PositionType.CHIEF_LEADER;
    			break;
    		case DBConstant.LEADER:
    			protoPositionType = IMBaseDefine.PositionType.LEADER;
    			break;
    		case DBConstant.STAFF:
    			protoPositionType = IMBaseDefine.PositionType.STAFF;
    			break;
    		case DBConstant.OTHER:
    			protoPositionType = IMBaseDefine.PositionType.OTHER;
    			break;
    		default:
    			throw new IllegalArgumentException("getPositionType is illegal,cause by " + positionType);
    	}
    	
    	return protoPositionType;
    	
    }
    
    //java--->protobuf
    public static List<IMBaseDefine.UserDetails> getUserDetailList(List<UserDetail> userDetailsList){
    	// Each UserDetail becomes one UserDetails message with its uuid, type, title and content
    	// copied, in input order.
    	List<IMBaseDefine.UserDetails> detailList = new ArrayList<>();
    	for(UserDetail userDetail : userDetailsList){
    		IMBaseDefine.UserDetails protoUserDetails = IMBaseDefine.UserDetails.newBuilder()
    				.setDetailsUuid(userDetail.getDetailsUuid())
    				.setDetailsType(userDetail.getDetailsType())
    				.setDetailsTitle(userDetail.getDetailsTitle())
    				.setDetailsContent(userDetail.getDetailsContent())
    				.build();
    		detailList.add(protoUserDetails);
    	}
    	return detailList;
    }
    
    //java--->protobuf
    public static List<IMBaseDefine.ShieldUser> getShieldUser(SparseIntArray shieldUserList){
    	List<IMBaseDefine.ShieldUser> shieldUsers = new ArrayList<>();
    	// SparseIntArray is walked by index, where keyAt gives the user id and valueAt the shield
    	// status at the same position.
    	int nsize = shieldUserList.size();
    	// SparseIntArray stores keys in ascending order, so entries {7→1, 3→0} produce ShieldUser
    	// messages for user 3 then user 7.
    	for(int i =0;i<nsize;i++){
    		Integer userId = shieldUserList.keyAt(i);
    		Integer status = shieldUserList.valueAt(i);
    		IMBaseDefine.ShieldUser shieldUser = IMBaseDefine.ShieldUser.newBuilder()
    				.setUserId(userId)
    				.setShieldStatus(status)
    				.build();
    		// An empty SparseIntArray gives size zero, so the loop is skipped and an empty list is
    		// returned.
    		shieldUsers.add(shieldUser);
    	}
    	return shieldUsers;
    }
    
}
