/*
 * Serializable pair of an attendee's mail address and user name.
 */
package com.alvedex.android.mail.model;

import java.io.Serializable;

public class AttendeeModel implements Serializable {

	private static final long serialVersionUID = 1L;
	
	//邮箱
	public String address;
    
    //用户名
    public String username;
}
