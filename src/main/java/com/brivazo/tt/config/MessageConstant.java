/*
 * Defines codes and text markers for chat messages: send and transfer states, image and audio
 * states, the markers that wrap special content inside message text, the @ mention pattern, and
 * workflow event codes.
 */
package com.brivazo.tt.config;

public interface MessageConstant {
    
    // 消息发送(读取状态)，流程状态
    public static final int MSG_SENDING = 1;
    public static final int MSG_FAILURE = 2;
    public static final int MSG_SUCCESS = 3;
    
    // 文件转发类型
    public static final int MSG_FORWORD_FILE = 2;
    public static final int MSG_UPLOAD_FILE = 3;
    
    // 文件上传状态
    public static final int IMAGE_UNLOAD = 1;
    /**
     * Upload states (1 to 4) and download states (5 to 7) share one numbering, so one field can
     * hold a file's whole transfer state.
     */
    public static final int IMAGE_UPLOADING = 2;
    public static final int IMAGE_UPLOADED_SUCCESS = 3;
    public static final int IMAGE_UPLOADED_FAILURE = 4;
    public static final int IMAGE_DOWNLOAD_FAILURE = 5;
    public static final int IMAGE_DOWNLOAD_SUCCESS = 6;
    public static final int IMAGE_DOWNLOADING = 7;

    // 语音读取状态
    public static final int AUDIO_UNREAD = 1;
    public static final int AUDIO_READED = 2;

    // 特殊消息的开始、结束
    public static final String IMAGE_MSG_START = "&$#@~^@[{:";
    public static final String IMAGE_MSG_END = ":}]&$~@#@";
    /**
     * Regex-escaped forms of the start and end markers, for use with Pattern or String.split,
     * where the raw $, ^, [, {, } and ] would be read as syntax.
     */
    public static final String PATTERN_SPECIAL_MSG_START = "&\\$#@~\\^@\\[\\{:";
    public static final String PATTERN_SPECIAL_MSG_END = ":\\}\\]&\\$~@#@";
    public static final String IMAGE_MSG_TAG = "http";	//图片的规则，目前应该就是http
	
	
	/**
	 * Same literals as IMAGE_MSG_START and IMAGE_MSG_END.
	 */
	public static final String SPECIAL_MSG_START = "&$#@~^@[{:";
	public static final String SPECIAL_MSG_END = ":}]&$~@#@";
    public static final String SPECIAL_AT_SPLIT_TAG ="#";	//@ 消息的分隔符
    /**
     * Regex: at the start of input an @, then optional digits matched lazily, then #, then any
     * text.
     */
    public static final String AT_MSG_TAG = "^@\\d*?#.*?";
    /**
     * Computed at compile time as 10 + 9 + 1 = 20 characters: both markers plus the # separator.
     */
    public static final int MIN_AT_MSG_WORD_LENGTH = (SPECIAL_MSG_START+SPECIAL_MSG_END+SPECIAL_AT_SPLIT_TAG).length();
    public static final char CHAR_AT = '@';//@标识

    // 消息处理方式，处理标识
    public final static int MSG_WORKFLOW_TODO = 1;                                //待办
    public final static int MSG_WORKFLOW_ITEM_RETURN = 2;                         //退回
    public final static int MSG_WORKFLOW_ITEM_RECALL = 3;                         //撤回
    public final static int MSG_WORKFLOW_EVENT_TERMINATION = 4;                   //终止
    public final static int MSG_WORKFLOW_ITEM_FREEZING = 5;                       //冻结
    public final static int MSG_WORKFLOW_ITEM_CANCELED_FREEZE = 6;                //解冻
    public final static int MSG_WORKFLOW_EVENT_REMINDERS = 7;                     //催办消息
    public final static int MSG_WORKFLOW_EVENT_END = 8;                           //办结

    /**
     * The delegation, co-handling and copy codes continue the same numbering through 16, with no
     * gaps.
     */
    public final static int MSG_WORKFLOW_MATTERS_ENTRUSTED = 9;                   //委托授权事项
    public final static int MSG_WORKFLOW_ITEMS_ACCEPTED_BY_COMMISSION = 10;       //委托接受事项
    public final static int MSG_WORKFLOW_MATTERS_REJECTED_BY_COMMISSION = 11;     //委托拒绝事项  
    public final static int MSG_WORKFLOW_MATTERS_RECOVERED_BY_COMMISSION = 12;    //委托收回事项
    public final static int MSG_WORKFLOW_MATTERS_COLLABORATIVE = 13;              //协办事项
    public final static int MSG_WORKFLOW_EVENT_COLLABORATIVE_END = 14;            //协办结束
    public final static int MSG_WORKFLOW_EVENT_COLLABORATIVE_BEEN_HANDLED = 15;   //协办已处理
    public final static int MSG_WORKFLOW_MATTERS_COPY = 16;                       //抄送事项
}
