/*
 * Singleton that starts workflow processes through two requests: one loads the information needed
 * to begin a process, and the other submits the form, the next step and its executors.
 * loadSponsorDetail leaves response parsing to ObjectHttpResponseHandler, which delivers a
 * SponsorDetail. commitSponsorDetail posts a JSON body and uses its own handler, which only checks
 * the result envelope and reports success without data. As in OrgModel, the Context sits in a
 * static field that each getInstance call replaces.
 */
package com.alvedex.android.workflow.http.model;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alvedex.android.libs.http.AlvedexDataRequestHandle;
import com.alvedex.android.libs.http.AlvedexHttpClient;
import com.alvedex.android.libs.http.AlvedexValidate;
import com.alvedex.android.libs.http.ResultCodeConstant;
import com.alvedex.android.libs.http.bean.ResultObject;
import com.alvedex.android.libs.http.handler.ObjectHttpResponseHandler;
import com.alvedex.android.libs.http.interfaces.ICallbackBase;
import com.alvedex.android.libs.http.interfaces.IDataRequestHandle;
import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.workflow.bean.SponsorDetail;
import com.alvedex.android.workflow.http.helper.OAUrlHelper;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

public class SponsorModel {

    private Logger logger = Logger.getLogger(SponsorModel.class);

    /**
     * Static, and replaced by every getInstance call, so both requests use the most recently
     * passed Context.
     */
    private static Context mContext;


    private static SponsorModel mInstance;

    private SponsorModel() {
    }

    /**
     * The context is assigned before the null check, so it is replaced even when the instance
     * already exists. The second check under the lock stops two racing threads from each building
     * an instance.
     */
    public static SponsorModel getInstance(Context context) {
        mContext = context;
        if (null == mInstance) {
            synchronized (SponsorModel.class) {
                if (null == mInstance) {
                    mInstance = new SponsorModel();
                }
            }
        }
        return mInstance;
    }

    /**
     * 加载发起流程所需要提交到服务器的信息
     */
    public IDataRequestHandle loadSponsorDetail(String userId, final String processModelStoreId,
                                        final ICallbackBase<SponsorDetail> callback) {
        RequestParams params = new RequestParams();
        // The store id is sent under the key modelId, and the same params object goes to both
        // buildUrl and post.
        params.put("modelId", processModelStoreId);

        // The class token tells the shared handler to parse into SponsorDetail. Start, finish,
        // success and failure all reach the callback through that handler, not through code here.
        RequestHandle handle = AlvedexHttpClient.getInstance(mContext).post(
                OAUrlHelper.buildUrl(userId, "/rs/m/workflow/caseInitiateHelper/getInitiateInfo", params),
                params,
                new ObjectHttpResponseHandler<SponsorDetail>(mContext, callback, SponsorDetail.class));

        return new AlvedexDataRequestHandle(handle);
    }

    /**
     * 提交发起流程的表单，首个步骤执行人，流程启动
     */
    public IDataRequestHandle commitSponsorDetail(String userId, String processId,
                                           String processModelId, String orgId,
                                           String nextStepKey, List<String> nextExecutorId,
                                           int priority, String formData, String reason,
                                           final ICallbackBase<Void> callback) {

        // processId is sent under the key caseId. fastjson writes the nextExecutorId list as a
        // JSON array and priority as a number.
        HashMap<String, Object> map = new HashMap<>();
        map.put("caseId", processId);
        map.put("processModelId", processModelId);
        map.put("orgId", orgId);
        map.put("nextStepKey", nextStepKey);
        map.put("nextExecutorId", nextExecutorId);
        map.put("priority", priority);
        map.put("formData", formData);
        map.put("reason", reason);

        String json = JSON.toJSONString(map);

        RequestHandle handle = AlvedexHttpClient.getInstance(mContext).postJson(
                OAUrlHelper.buildUrl(userId, "/rs/m/workflow/caseInitiateService/initiateProcess"),
                json, new TextHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        callback.onStart();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        callback.onFinish();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        logger.d("onSuccess");
                        logger.d("responseString = " + responseString);

                        ResultObject resultObject;

                        try {
                            resultObject = JSON.parseObject(responseString, ResultObject.class);
                        } catch (Exception e) {
                            // A body that is not valid JSON is reported with code JSON_PARSE_ERROR,
                            // the same as in OrgModel.
                            int failuerCode = ResultCodeConstant.JSON_PARSE_ERROR;
                            callback.onFailed(failuerCode, AlvedexValidate.getFailureMsg(mContext, failuerCode));
                            return;
                        }

                        // On success the data field is only logged, and the callback gets a
                        // no-argument onSuccess, which matches its Void type.
                        if (AlvedexValidate.isSuccess(resultObject)) {
                            String data = resultObject.getData();
                            logger.d("data = " + data);
                            callback.onSuccess();
                        } else {
                            callback.onFailed(AlvedexValidate.getErrCode(resultObject),
                                    AlvedexValidate.getErrMsg(mContext, resultObject));
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        logger.d("onFailure");
                        // HTTP failures are reported with a code mapped from the status and its
                        // message, the same as in OrgModel.
                        int failureCode = AlvedexValidate.getFailureCode(statusCode);
                        callback.onFailed(failureCode, AlvedexValidate.getFailureMsg(mContext, failureCode));
                    }
                }
        );
        return new AlvedexDataRequestHandle(handle);
    }

}
