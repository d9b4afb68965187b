/*
 * Handle for a pending data request that lets callers cancel it and check its state.
 */
package com.alvedex.android.mail.data;

/**
  请求回应接口
 */
public interface IDataRequestHandle {
	void cancel();
	boolean isCancelled();
	boolean isFinished();
}
