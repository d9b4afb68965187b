/*
 * Sends the workflow requests of the client: frequently used processes, processes that can be
 * initiated filtered by model name, and two category trees. List and page replies go through the
 * library's List and Page response handlers. The two category queries parse the raw reply
 * themselves and flatten the nested tree into one depth-first list before calling back. Each
 * result reaches the caller through ICallbackBase as onStart, then onSuccess or onFailed, then
 * onFinish. One instance is shared, and every getInstance call replaces the static context used by
 * later requests and handlers.
 */
package com.alvedex.android.workflow.http.model;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alvedex.android.libs.http.AlvedexDataRequestHandle;
import com.alvedex.android.libs.http.AlvedexHttpClient;
import com.alvedex.android.libs.http.AlvedexValidate;
import com.alvedex.android.libs.http.ResultCodeConstant;
import com.alvedex.android.libs.http.bean.ResultObject;
import com.alvedex.android.libs.http.handler.ListHttpResponseHandler;
import com.alvedex.android.libs.http.handler.PageHttpResponseHandler;
import com.alvedex.android.libs.http.interfaces.ICallbackBase;
import com.alvedex.android.libs.http.interfaces.IDataRequestHandle;
import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.workflow.bean.Category;
import com.alvedex.android.workflow.bean.CategoryBean;
import com.alvedex.android.workflow.bean.WorkFlow;
import com.alvedex.android.workflow.http.helper.OAUrlHelper;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

public class WorkFlowModel {
    /**
     * Static and overwritten by every getInstance call, so all requests and handlers use the
     * context passed most recently.
     */
    private static Context mContext;

    private Logger logger = Logger.getLogger(WorkFlowModel.class);

    private WorkFlowModel() {

    }

    private static WorkFlowModel mInstance;

    /**
     * Double-checked locking: the unlocked null test skips the lock once the instance exists, and
     * the locked test stops two racing callers from each building one.
     */
    public static WorkFlowModel getInstance(Context context) {
        mContext = context;
        if (null == mInstance) {
            synchronized (WorkFlowModel.class) {
                if (null == mInstance) {
                    mInstance = new WorkFlowModel();
                }
            }
        }

        return mInstance;
    }

    /**
     * limit is the only parameter. ListHttpResponseHandler maps the reply data to a WorkFlow list
     * for callback.
     */
    public IDataRequestHandle loadCommonWorkFlowList(String operatorName, int limit, final ICallbackBase<List<WorkFlow>> callback) {

        RequestParams params = new RequestParams();
        params.put("limit", limit);

        RequestHandle requestHandle = AlvedexHttpClient.getInstance(mContext).post(OAUrlHelper.buildUrl(operatorName, "/rs/m/workflow/caseInitiateHelper/queryFrequentlyUseProcess", params), params,
                new ListHttpResponseHandler<WorkFlow>(mContext, callback, WorkFlow.class));

        // Wraps the loopj handle in the library's IDataRequestHandle, which is what callers
        // receive.
        return new AlvedexDataRequestHandle(requestHandle);
    }

    /**
     * Sends an empty parameter set and reads the raw text reply itself instead of using a list
     * handler, so the nested category tree can be flattened before the callback sees it.
     */
    public IDataRequestHandle queryCategories(String operatorName, final ICallbackBase<List<Category>> callback) {
        RequestParams params = new RequestParams();

        RequestHandle requestHandle = AlvedexHttpClient.getInstance(mContext)
                .post(OAUrlHelper.buildUrl(operatorName, "/rs/m/workflow/categoryHelper/queryCategories", params), params, new TextHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // Forwarded so the caller sees the start before any onSuccess or onFailed.
                        callback.onStart();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // loopj calls onFinish after onSuccess or onFailure, so the caller's
                        // onFinish comes last.
                        callback.onFinish();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        logger.d("onSuccess");
                        logger.d("responseString = " + responseString);
                        ResultObject resultObject = null;

                        //json转换失败
                        try {
                            resultObject = JSON.parseObject(responseString, ResultObject.class);
                        } catch (Exception e) {
                            // A body that cannot be parsed as ResultObject is reported with the
                            // fixed code JSON_PARSE_ERROR. Its message is looked up by that same
                            // code.
                            int failuerCode = ResultCodeConstant.JSON_PARSE_ERROR;
                            callback.onFailed(failuerCode, AlvedexValidate.getFailureMsg(mContext, failuerCode));
                            return;
                        }

                        //validate不通过
                        if (!AlvedexValidate.isSuccess(resultObject)) {
                            logger.e("validate failed");
                            // The transport succeeded here, so the failure code and message come
                            // from the server's ResultObject and not from the HTTP status.
                            callback.onFailed(AlvedexValidate.getErrCode(resultObject), AlvedexValidate.getErrMsg(mContext, resultObject));
                            return;
                        }

                        logger.d("validate succeed");
                        String data = resultObject.getData();
                        logger.d("data = " + data);

                        // data holds a JSON array of top-level categories. When parseArray gives
                        // null, resultList stays empty and onSuccess still receives an empty list,
                        // not null.
                        List<Category> categoryList = JSON.parseArray(data, Category.class);
                        List<Category> resultList = new ArrayList<>();
                        if (null != categoryList) {
                            parseCategoryList(categoryList, resultList);
                        }
                        logger.d("resultList = " + resultList);
                        callback.onSuccess(resultList);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        logger.e("onFailure");
                        // HTTP and connection failures are mapped from the status to a failure
                        // code, and the message is looked up by that code.
                        int failureCode = AlvedexValidate.getFailureCode(statusCode);
                        callback.onFailed(failureCode, AlvedexValidate.getFailureMsg(mContext, failureCode));
                    }
                });

        return new AlvedexDataRequestHandle(requestHandle);
    }

    /**
     * Flattens the tree depth-first into resultList: each visible category is added, then its
     * visible descendants, before its next sibling. A hidden category is dropped together with its
     * whole subtree, because its children are never visited. The parsed Category objects are
     * changed in place: nodeId becomes the hashCode of id, notePid the hashCode of parentId, and
     * isLeaf the inverse of isParent.
     */
    private void parseCategoryList(List<Category> categoryList, List<Category> resultList) {
        for (Category category : categoryList) {
            if (!category.getIsHidden()) {
                category.setNodeId(category.getId().hashCode());
                // A top-level category may have no parentId. Its notePid is then left as parsed.
                if (!TextUtils.isEmpty(category.getParentId())) {
                    category.setNotePid(category.getParentId().hashCode());
                }
                category.setIsLeaf(!category.getIsParent());
                resultList.add(category);
                addChildrenToCategoryList(category, resultList);
            }
        }
    }

    /**
     * Recurses with the same rules as parseCategoryList. A child's notePid equals its parent's
     * nodeId when parentId matches the parent's id string, since equal strings hash alike. For id
     * "7", both values come to 55.
     */
    private void addChildrenToCategoryList(Category category, List<Category> resultList) {
        List<Category> childrenCategoryList = category.getChildren();
        if (null != childrenCategoryList) {
            for (Category childrenCategory : childrenCategoryList) {
                if (!childrenCategory.getIsHidden()) {
                    childrenCategory.setNodeId(childrenCategory.getId().hashCode());
                    childrenCategory.setNotePid(childrenCategory.getParentId().hashCode());
                    childrenCategory.setIsLeaf(!childrenCategory.getIsParent());
                    resultList.add(childrenCategory);
                    logger.d("childrenCategory = " + childrenCategory);
                    addChildrenToCategoryList(childrenCategory, resultList);
                }
            }
        }
    }

    /**
     * modelName filters the models. page and rows are sent as strings, and PageHttpResponseHandler
     * reads the reply as a page of WorkFlow items.
     */
    public IDataRequestHandle searchWorkFlowList(String operatorName, String modelName, int page, int rows, final ICallbackBase<List<WorkFlow>> callback) {
        RequestParams params = new RequestParams();
        params.put("modelName", modelName);
        params.put("page", String.valueOf(page));
        params.put("rows", String.valueOf(rows));
        RequestHandle requestHandle = AlvedexHttpClient.getInstance(mContext)
                .post(OAUrlHelper.buildUrl(operatorName, "/rs/m/workflow/caseInitiateHelper/queryCanInitiateModels", params), params, new PageHttpResponseHandler<WorkFlow>(mContext, callback, WorkFlow.class));

        return new AlvedexDataRequestHandle(requestHandle);
    }

    /**
     * Posts a JSON body instead of form params. The empty map serialises to {}, and buildUrl is
     * called without params.
     */
    public IDataRequestHandle queryAllCategories(String operatorName, final ICallbackBase<List<CategoryBean>> callback) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        String jsonStr = JSON.toJSONString(map);
        RequestHandle requestHandle = AlvedexHttpClient.getInstance(mContext)
                .postJson(OAUrlHelper.buildUrl(operatorName, "/rs/m/workflow/categoryHelper/queryAllCategories"), jsonStr, new TextHttpResponseHandler() {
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
                        ResultObject resultObject = null;

                        //json转换失败
                        try {
                            resultObject = JSON.parseObject(responseString, ResultObject.class);
                        } catch (Exception e) {
                            int failuerCode = ResultCodeConstant.JSON_PARSE_ERROR;
                            callback.onFailed(failuerCode, AlvedexValidate.getFailureMsg(mContext, failuerCode));
                            return;
                        }

                        //validate不通过
                        if (!AlvedexValidate.isSuccess(resultObject)) {
                            logger.e("validate failed");
                            callback.onFailed(AlvedexValidate.getErrCode(resultObject), AlvedexValidate.getErrMsg(mContext, resultObject));
                            return;
                        }

                        logger.d("validate succeed");
                        String data = resultObject.getData();
                        logger.d("data = " + data);

                        // Same parsing and empty-list handling as in queryCategories, but the
                        // CategoryBean objects are added unchanged, with no node ids set.
                        List<CategoryBean> categoryBeanList = JSON.parseArray(data, CategoryBean.class);
                        List<CategoryBean> resultList = new ArrayList<>();
                        if (null != categoryBeanList) {
                            parseCategoryBeanList(categoryBeanList, resultList);
                        }
                        logger.d("resultList = " + resultList);
                        callback.onSuccess(resultList);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        logger.e("onFailure");
                        int failureCode = AlvedexValidate.getFailureCode(statusCode);
                        callback.onFailed(failureCode, AlvedexValidate.getFailureMsg(mContext, failureCode));
                    }
                });

        return new AlvedexDataRequestHandle(requestHandle);
    }

    /**
     * Depth-first flatten: each bean is added before its children, and only beans that are not
     * leaves are descended into. Unlike parseCategoryList, nothing is filtered out or modified.
     */
    private void parseCategoryBeanList(List<CategoryBean> categoryBeanList, List<CategoryBean> resultList) {
        for (CategoryBean categoryBean : categoryBeanList) {
            resultList.add(categoryBean);
            if (!categoryBean.isLeaf()) {
                parseCategoryBeanList(categoryBean.getChildren(), resultList);
            }
        }
    }

}
