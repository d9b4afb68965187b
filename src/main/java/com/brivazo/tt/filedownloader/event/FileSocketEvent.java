/*
 * Socket lifecycle states for the address request, the connection attempt and the disconnect, each
 * with its outcome, plus NONE.
 */
package com.brivazo.tt.filedownloader.event;

public enum FileSocketEvent {
	NONE, 
	
	// msg server
	REQING_MSG_SERVER_ADDRS, 
	REQ_MSG_SERVER_ADDRS_FAILED, 
	REQ_MSG_SERVER_ADDRS_SUCCESS,

	CONNECTING_MSG_SERVER, 
	CONNECT_MSG_SERVER_SUCCESS, 
	CONNECT_MSG_SERVER_FAILED, 

	MSG_SERVER_DISCONNECTED;
 
 
}
