/*
 * Posts a paged query for to-do case steps to the workflow server and passes the parsed page of
 * CaseStep items to the caller's callback. One lazily created instance is shared. Each getInstance
 * call replaces the static context, so getInstance must run before queryTodoCaseSteps, and both
 * the request and its response handler use the context passed most recently.
 */
package com.alvedex.android.workflow.http.model;

import android.content.Context;

import com.alvedex.android.libs.http.AlvedexDataRequestHandle;
import com.alvedex.android.libs.http.AlvedexHttpClient;
import com.alvedex.android.libs.http.handler.PageHttpResponseHandler;
import com.alvedex.android.libs.http.interfaces.ICallbackBase;
import com.alvedex.android.libs.http.interfaces.IDataRequestHandle;
import com.alvedex.android.libs.util.URLEncodeUtil;
import com.alvedex.android.workflow.bean.CaseStep;
import com.alvedex.android.workflow.http.helper.OAUrlHelper;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class TodoModel {

    private static Context mContext;

    private TodoModel() {

    }

    private static TodoModel mInstance;

    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists, and the
     * inner test keeps two racing callers from each creating one.
     */
    public static TodoModel getInstance(Context context) {
        mContext = context;
        if (null == mInstance) {
            synchronized (TodoModel.class) {
                if (null == mInstance) {
                    mInstance = new TodoModel();
                }
            }
        }

        return mInstance;
    }

    /**
     * caseName and reason go through URLEncodeUtil.encode with UTF-8 before they are added, while
     * page and rows are added as given. The same params go both to OAUrlHelper.buildUrl and into
     * the POST body. PageHttpResponseHandler turns the reply into CaseStep objects for callback.
     */
    public IDataRequestHandle queryTodoCaseSteps(String operatorName, String caseName, String reason, int page, int rows, final ICallbackBase<List<CaseStep>> callback) {

        RequestParams params = new RequestParams();
        String caseNameParam = null;
        String reasonParam = null;
        caseNameParam = URLEncodeUtil.encode(caseName, "UTF-8");
        reasonParam = URLEncodeUtil.encode(reason, "UTF-8");
        params.put("caseName", caseNameParam);
        params.put("reason", reasonParam);
        params.put("page", page);
        params.put("rows", rows);

        RequestHandle requestHandle = AlvedexHttpClient.getInstance(mContext)
                .post(OAUrlHelper.buildUrl(operatorName, "/rs/m/workflow/processHelper/queryTodoCaseSteps", params), params, new PageHttpResponseHandler<CaseStep>(mContext, callback, CaseStep.class));

        return new AlvedexDataRequestHandle(requestHandle);
    }

}
