/*
 * Holds the integer codes for session types, user online states, client platforms and message
 * kinds as public constants, grouped by the quantity each set describes.
 */
package com.brivazo.tt.protobuf;

public class ProtobufStatus {

    // 发消息方的类型，单聊或群聊
    public static final int SESSION_TYPE_SINGLE = 1;
    public static final int SESSION_TYPE_GROUP = 2;

    // 用户在线状态
    public static final int USER_STATUS_ONLINE = 1;
    public static final int USER_STATUS_OFFLINE = 2;
    public static final int USER_STATUS_LEAVE = 3;

    // 客户端类型
    public static final int CLIENT_TYPE_IOS = 17;
    public static final int CLIENT_TYPE_ANDROID = 18;
    public static final int CLIENT_TYPE_WINDOWS = 1;
    public static final int CLIENT_TYPE_MAC = 2;
    
    //消息类型
	public static final int MSG_TYPE_SINGLE_TEXT = 1;		//单聊文字消息
	public static final int MSG_TYPE_SINGLE_AUDIO = 2;		//单聊语音消息
	public static final int MSG_TYPE_SINGLE_FILE = 3;		//单聊文件消息
	public static final int MSG_TYPE_SINGLE_SYSTEM = 4;		//单聊系统消息
	/**
	 * Each group message code equals its single-chat counterpart plus 16, for example text 1
	 * becomes 17 and system 4 becomes 20.
	 */
	public static final int MSG_TYPE_GROUP_TEXT = 17;		//群聊文字消息
	public static final int MSG_TYPE_GROUP_AUDIO = 18;		//群聊语音消息
	public static final int MSG_TYPE_GROUP_FILE = 19;		//群聊文件消息
	public static final int MSG_TYPE_GROUP_SYSTEM = 20;		//群聊系统消息

}
