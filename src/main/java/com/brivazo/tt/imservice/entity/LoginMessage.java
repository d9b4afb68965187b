/*
 * Plain public-field holder for a login result: an int code, several strings and a port.
 */
package com.brivazo.tt.imservice.entity;

public class LoginMessage {
	public int code;
	public String msg;
	public String discovery;
	public String priorIP;
	public String backupIP;
	public String msfsPrior;
	public String msfsBackup;
	public int port;
	public LoginMessage(){
		
	}
		
}
