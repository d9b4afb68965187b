/*
 * Single-method callback that receives an email action as a string.
 */
package com.alvedex.android.mail.model;

public interface DoEmailAction {
	
	public void doEmailAction(String emailAction);

}
