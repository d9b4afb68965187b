/*
 * Two-value enum for the outcome of a file server login.
 */
package com.brivazo.tt.filedownloader.event;

public enum FileLoginEvent {
	LOGININ_SUCCESS,
	LOGIN_FAILURE
}
