/*
 * Serializable event record with its times, duration, repeat and alarm settings all kept as
 * strings. It holds lists of attendee strings grouped by their reply, plus AttendeeModel entries
 * for the attendees and the organizer.
 */
package com.alvedex.android.mail.model;

import java.io.Serializable;
import java.util.List;

public class EventModel implements Serializable {

	private static final long serialVersionUID = 1L;

	public String uid;
	
	public String summary;
	
	public String location;
	
	public String expire;
	
	public String startTime;
	
	public String endTime;
	
	public String duration;
	
	public String repeatTimes;
	
	public String isSentUser;
	
	public String replayState;

	public List<String> replyAcceptedAttendee;// 接受
	
	public List<String> replyDeclinedAttendee;// 拒绝
	
	public List<String> replyTentativeAttendee;
	
	public String valarm; // 闹钟
	
	public String valarmTime;//闹钟时间
	
	public String muteFlag; // 是否静音

	//参会人
    public List<AttendeeModel> attendee;	
    
  //主持人
    public AttendeeModel organizer;
}
