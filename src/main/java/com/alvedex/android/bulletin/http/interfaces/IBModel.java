package com.alvedex.android.bulletin.http.interfaces;

import com.alvedex.android.bulletin.bean.BulletinDetail;
import com.alvedex.android.libs.http.interfaces.ICallbackBase;
import com.alvedex.android.libs.http.interfaces.IDataRequestHandle;
import com.alvedex.android.libs.http.interfaces.IProgressCallback;

import java.util.List;

/**
 * Bulletin operations. Each call returns a handle for the started request; results arrive through the callback.
 */
public interface IBModel {

    /**
     * 分页查询公告，结果通过 onSuccess(list, curPage, isLastPage) 返回
     */
    IDataRequestHandle queryBulletins(int page, int rows, ICallbackBase<List<BulletinDetail>> callback);

    IDataRequestHandle getBulletinDetail(String bulletinId, ICallbackBase<BulletinDetail> callback);

    IDataRequestHandle countUnread(ICallbackBase<Integer> callback);

    IDataRequestHandle markRead(String bulletinId, ICallbackBase<Void> callback);

    IDataRequestHandle downloadFile(String localPath, String fileName, String documentId, IProgressCallback<String> callback);
}
