/*
 * Holds the integer and string codes shared across the app: session, message display and message
 * list types, user, contact, group, department and position states, contact attribute ids,
 * directory sync commands and logout reasons. Interface fields are implicitly public static final,
 * so these are compile-time constants inlined into every class that reads them, and changing one
 * means recompiling its users. Several groups reuse the same numbers, so a code's meaning depends
 * on which field holds it.
 */
package com.brivazo.tt.config;

/**
 * @Description 一些Constant的集合
 * 
 *              1:对于枚举类，type2little 2:对于常量，格式ALL_CAPITAL
 */
public interface DBConstant {

	/*==============================消息状态======================================*/
	// 0：正常（默认值） 1：删除
	public static final int SESSION_STATUS_OK = 0;
	public static final int SESSION_STATUS_DELETE = 1;

	/**
	 * Session type codes are separate from session status codes, even though both use 1.
	 */
	public static final int SESSION_TYPE_SINGLE = 1;// 单聊
	public static final int SESSION_TYPE_GROUP = 2;// 群
	public static final int SESSION_TYPE_ERROR = 3;// 错误消息

	
	// 消息展示的enum 内容
	public static final int SHOW_ORIGIN_TEXT_TYPE = 1; // 原生文本
	/**
	 * The display types use each number from 1 to 11 once, declared out of numeric order, so a new
	 * type needs a number not yet taken.
	 */
	public static final int SHOW_IMAGE_TYPE = 2; // 图片
	public static final int SHOW_GIF_TYPE = 5; // gif表情
	public static final int SHOW_FILE_TYPE = 7; // 文件
	public static final int SHOW_FILE_STATUS_TYPE = 9; // 文件状态
	public static final int SHOW_EMAIL_TYPE = 10; // 邮箱
	public static final int SHOW_BULLETIN_TYPE = 11; // 公告
	public static final int SHOW_AUDIO_TYPE = 3; // 语音
	public static final int SHOW_MIX_TEXT = 4; // 文本与图片混排
	public static final int SHOW_WORKFLOW_TYPE = 8; // 审批
	public static final int SHOW_SYSTEM_TYPE = 6; // 系统消息
	
	// 显示消息的文本类型（当消息为单图消息或语音消息时，设置显示文本）
	public static final String DISPLAY_FOR_IMAGE = "[图片]";
	public static final String DISPLAY_FOR_EMAIL = "[邮箱]";
	public static final String DISPLAY_FOR_BULLETIN = "[公告]";
	public static final String DISPLAY_FOR_AUDIO = "[语音]";
	public static final String DISPLAY_FOR_ERROR = "[未知消息]";
	public static final String DISPLAY_FOR_FILE = "[文件]";
	public static final String DISPLAY_FOR_FILE_STATUS = "[文件状态]";
	public static final String DISPLAY_FOR_MIX = "[图文消息]";
	public static final String DISPLAY_FOR_WORKFLOW = "[审批]";
	public static final String DISPLAY_FOR_SYSTEM = "[系统消息]";

	// 消息列表中的单聊、群聊消息类型
	public static final int MSG_TYPE_SINGLE_TEXT = 0x01;
	/**
	 * Each group code is its single-chat counterpart plus 0x10, for example SINGLE_FILE 0x03 and
	 * GROUP_FILE 0x13. The high nibble tells single (0) from group (1), and the low nibble gives
	 * the kind.
	 */
	public static final int MSG_TYPE_SINGLE_AUDIO = 0x02;
	public static final int MSG_TYPE_SINGLE_FILE = 0x03;
	public static final int MSG_TYPE_SINGLE_SYSTEM = 0x04;
	public static final int MSG_TYPE_SINGLE_WORKFLOW = 0x05;
	public static final int MSG_TYPE_SINGLE_FILE_STATUS = 0x06;
	public static final int MSG_TYPE_SINGLE_EMAIL = 0x07;
	public static final int MSG_TYPE_SINGLE_BULLETIN = 0x08;
	public static final int MSG_TYPE_GROUP_TEXT = 0x11;
	public static final int MSG_TYPE_GROUP_AUDIO = 0x12;
	public static final int MSG_TYPE_GROUP_FILE = 0x13;
	public static final int MSG_TYPE_GROUP_SYSTEM = 0x14;
	public static final int MSG_TYPE_GROUP_WORKFLOW = 0x15;
	public static final int MSG_TYPE_GROUP_FILE_STATUS = 0x16;
	public static final int MSG_TYPE_GROUP_EMAIL = 0x17;
	public static final int MSG_TYPE_GROUP_BULLETIN = 0x18;

	/** 性别 */
	public static final int SEX_FEMALE = 0;
	public static final int SEX_MAILE = 1;
	public static final int SEX_NONE = 2;

	/** 用户状态-1：删除   0 禁用 1 启用 2 离线 3离职 */
	public static final int USER_STATUS_DELETE = -1;
	public static final int USER_STATUS_DISABLE = 0;
	public static final int USER_STATUS_ENABLE = 1;
	public static final int USER_STATUS_OFFLINE = 2;
	public static final int USER_STATUS_LEAVE = 3; // 离职

	/**
	 * A second set of user states: USER_STATUS_ONLINE and USER_STATUS_SHIELD are both 1, as is
	 * USER_STATUS_ENABLE above, so only the field that holds the value tells which is meant.
	 */
	public static final int USER_STATUS_NORMAL = 0;
	public static final int USER_STATUS_ONLINE = 1;
	public static final int USER_STATUS_SHIELD = 1;
	

	/** 用户联系人列表呈现状态:0 隐藏 1 展现 */
	public static final int CONTACT_STATUS_HIDE = 0;
	public static final int CONTACT_STATUS_SHOW = 1;

	/**  用户联系人属性 */
	public static final int SIGNATURE = 1; // 签名
	/**
	 * CHIEF_LEADER equals SIGNATURE (1) and matches duty code 1 in the duty list below.
	 */
	public static final int CHIEF_LEADER = 1; // 正部长
	public static final int BIRTHDAY = 3; // 生日
	public static final int SEX = 2; // 性别

	/** 用户联系人类型 1 APP用户 2部门  */
	public static final int USER_TYPE = 1;
	public static final int DEPART_TYPE = 2;

	/** 用户联系人职务  1正部长 2副部长  3员工 4其他 */
	public static final int LEADER = 2; // 副部长
	/**
	 * Duty codes continue from CHIEF_LEADER (1) as 2 to 4.
	 */
	public static final int STAFF = 3; // 员工
	public static final int OTHER = 4; // 其他

	/** 用户搜索模式：普遍模式，选择成员模式 */
	public static final int NORMAL_SEARCH_MODE = 0;
	public static final int SELECT_MEMBER_SEARCH_MODE = 1;
	
	// 用户 联系人固定属性 typeId +++++
	public static final int MOBILEPHONE_NUM = 21;
	/**
	 * The fixed attribute typeIds are grouped by their tens digit: 1x mail, 2x phone numbers, 3x
	 * addresses, 4x instant messaging, 5x fax. A new attribute of an existing kind takes the next
	 * unused number in its decade.
	 */
	public static final int TELEPHONE_NUM = 22;
	public static final int WORK_PHONE_NUM = 23;
	public static final int WORK_FAX = 51;
	public static final int HOME_FAX = 52;
	public static final int WORK_MAIL = 11;
	public static final int PERSON_MAIL = 12;
	public static final int WORK_ADDRESS = 31;
	public static final int HOME_ADDRESS = 32;
	public static final int IM_QQ = 41;
	public static final int IM_WEIXIN = 42;
	// 用户 联系人固定属性 typeId ------

	/** 群组相关 */
	// 群状态：0：正常 1：删除
	public static final int GROUP_STATUS_OK = 0;
	public static final int GROUP_STATUS_DELETE = 1;

	// 0：正常接收 1：屏蔽群消息
	public static final int GROUP_STATUS_ONLINE = 0;
	/**
	 * These receive-mode codes reuse 0 and 1 from the group status codes above, so only the field
	 * they are read from tells them apart.
	 */
	public static final int GROUP_STATUS_SHIELD = 1;

	public static final int GROUP_TYPE_NORMAL = 1;
	public static final int GROUP_TYPE_TEMP = 2;
	public static final int GROUP_TYPE_EMAIL = 3;
	// 修改群信息类型，0：增加成员 1:删除成员  2.修改群组名称 3.转让组长  4.被组长删除（自己被删除）
	public static final int GROUP_MODIFY_TYPE_ADD = 0;
	/**
	 * Modify types start at 0, while the group and session type codes start at 1.
	 */
	public static final int GROUP_MODIFY_TYPE_DEL = 1;
	public static final int GROUP_MODIFY_TYPE_CHANGE_GRPNAME = 2;
	public static final int GROUP_MODIFY_TYPE_TRANSFER_LEADER = 3;
	public static final int GROUP_MODIFY_TYPE_DEL_BY_SELF = 4; // 被组长删除（自己被删除）
	public static final String DELETE_UUID = "00000000000000000000000000000000";
	/**
	 * Position and department states use -1 for deleted, whereas session and group states use 1.
	 */
	public static final int POSITIONINFO_STATUS_NORMAL = 0; // 岗位信息状态正常
	public static final int POSITIONINFO_STATUS_DELETE = -1; // 岗位信息状态删除

	/** 部门信息状态：-1:删除，0:正常 */
	public static final int DEPT_STATUS_DELETE = -1;
	public static final int DEPT_STATUS_OK = 0;

	
	/** 通讯录推送过来的协议类型 */
	public static final int DATA_SYNC_TYPE_ADD_USER = 1;
	/**
	 * The sync command codes run from 1 to 13 without gaps, covering users, departments, positions
	 * and user duties.
	 */
	public static final int DATA_SYNC_TYPE_DEL_USER = 2;
	public static final int DATA_SYNC_TYPE_MOD_USER = 3;
	public static final int DATA_SYNC_TYPE_ENABLE_USER = 4;
	public static final int DATA_SYNC_TYPE_DISABLE_USER = 5;
	public static final int DATA_SYNC_TYPE_ADD_DEPART = 6;
	public static final int DATA_SYNC_TYPE_DEL_DEPART = 7;
	public static final int DATA_SYNC_TYPE_MOD_DEPART = 8;
	public static final int DATA_SYNC_TYPE_ADD_POSITION = 9;
	public static final int DATA_SYNC_TYPE_DEL_POSITION = 10;
	public static final int DATA_SYNC_TYPE_MOD_POSITION = 11;
	public static final int DATA_SYNC_TYPE_ADD_USER_DUTY = 12; // 增加人员职务
	public static final int DATA_SYNC_TYPE_DEL_USER_DUTY = 13; // 删除人员职务
	
	/** 重复登录 */
	public static final int LOGIN_OUT_FOR_PASSWORD_CHANGE = 1;
	/**
	 * Codes 1 to 3 name what forced the logout; LOGIN_OUT is 4.
	 */
	public static final int LOGIN_OUT_FOR_USER_DELETE = 2;
	public static final int LOGIN_OUT_FOR_USER_DISABLE = 3;
	public static final int LOGIN_OUT = 4;
        
}
