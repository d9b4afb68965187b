package com.alvedex.android.libs.http.interfaces;

public interface IProgressCallback<T> extends ICallbackBase<T>{

	/**
	 * 更新进度
	 * @param currentLenght 当前已下载/上传的大小
	 * @param totalLength 总长度
	 */
	void onProgressUpdate(long currentLenght, long totalLength);

    /**
     * 取消下载
     */
	void onCancel();
    
}
