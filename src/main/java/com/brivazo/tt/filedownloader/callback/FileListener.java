/*
 * Callback for one outcome: a response, a failure or a timeout.
 */
package com.brivazo.tt.filedownloader.callback;

public interface FileListener<T> {
	

   public void onSuccess(T response);
    
    public void onFaild();
    
    public void onTimeout();
}
