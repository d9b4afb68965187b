/*
 * Receives the result of a file-socket connection attempt: success or failure.
 */
package com.brivazo.tt.filedownloader.callback;

public interface IFileConnectListener {
	public void connectSuccess();
	public void connectFail();
}
