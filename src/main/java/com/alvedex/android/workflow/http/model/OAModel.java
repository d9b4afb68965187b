/*
 * Turns each workflow operation into one asynchronous HTTP request to the workflow server and
 * adapts the reply to an ICallbackBase or IProgressCallback. Apart from delegated calls and file
 * transfer, a request is built in one of two ways. Either a HashMap is serialized by fastjson and
 * sent with postJson to a URL built from mUsername and a path, or a RequestParams object is passed
 * both to OAUrlHelper.buildUrl and to post as the body. The response handler follows the result's
 * shape: BaseHttpResponseHandler when no data is expected, Object, List or Page handlers for typed
 * results, and an inline TextHttpResponseHandler where the data string needs its own conversion.
 * The one shared instance holds mUsername, which init sets and reset clears, so init must run
 * before any call that builds a URL from it.
 */
package com.alvedex.android.workflow.http.model;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alvedex.android.libs.http.AlvedexDataRequestHandle;
import com.alvedex.android.libs.http.AlvedexHttpClient;
import com.alvedex.android.libs.http.AlvedexValidate;
import com.alvedex.android.libs.http.ErroCodeProcess;
import com.alvedex.android.libs.http.ResultCodeConstant;
import com.alvedex.android.libs.http.bean.ErrCode;
import com.alvedex.android.libs.http.bean.ResultObject;
import com.alvedex.android.libs.http.bean.User;
import com.alvedex.android.libs.http.handler.BaseHttpResponseHandler;
import com.alvedex.android.libs.http.handler.ListHttpResponseHandler;
import com.alvedex.android.libs.http.handler.ObjectHttpResponseHandler;
import com.alvedex.android.libs.http.handler.PageHttpResponseHandler;
import com.alvedex.android.libs.http.interfaces.ICallbackBase;
import com.alvedex.android.libs.http.interfaces.IDataRequestHandle;
import com.alvedex.android.libs.http.interfaces.IProgressCallback;
import com.alvedex.android.libs.util.FileUtil;
import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.libs.util.URLEncodeUtil;
import com.alvedex.android.workflow.bean.ApprovalMenu;
import com.alvedex.android.workflow.bean.BatchSubmitResult;
import com.alvedex.android.workflow.bean.CaseDetail;
import com.alvedex.android.workflow.bean.CaseStep;
import com.alvedex.android.workflow.bean.Category;
import com.alvedex.android.workflow.bean.CategoryBean;
import com.alvedex.android.workflow.bean.Draft;
import com.alvedex.android.workflow.bean.Executor;
import com.alvedex.android.workflow.bean.LastStep;
import com.alvedex.android.workflow.bean.NextStep;
import com.alvedex.android.workflow.bean.Org;
import com.alvedex.android.workflow.bean.OrgNode;
import com.alvedex.android.workflow.bean.OrgStruct;
import com.alvedex.android.workflow.bean.RspSaveDocument;
import com.alvedex.android.workflow.bean.Schedule;
import com.alvedex.android.workflow.bean.SponsorDetail;
import com.alvedex.android.workflow.bean.ToDoCaseCount;
import com.alvedex.android.workflow.bean.ToDoDetail;
import com.alvedex.android.workflow.bean.WorkFlow;
import com.alvedex.android.workflow.formwidget.bean.DataLinkData;
import com.alvedex.android.workflow.formwidget.bean.FieldData;
import com.alvedex.android.workflow.http.helper.OAUrlHelper;
import com.alvedex.android.workflow.http.interfaces.IOAModel;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * Entry point for the workflow HTTP API. Each method either builds the request itself or hands off
 * to a sub-model, and returns the async request wrapped in a AlvedexDataRequestHandle. Results
 * arrive only through the callback. Every call except uploadFile and downloadFile uses the
 * username stored by init.
 */
public class OAModel implements IOAModel {
    /**
     * Used only for debug and error traces of request bodies, responses and progress; it plays no
     * part in the results sent to callbacks.
     */
    private Logger logger = Logger.getLogger(OAModel.class);
    /**
     * Obtained once in the constructor and shared by every request this instance sends. Both
     * postJson and form posts go through it, as do uploads and downloads.
     */
    private AlvedexHttpClient mClient;
    /**
     * Kept so that the response handlers can turn error and failure codes into messages, and so
     * that the sub-models can be looked up by context.
     */
    private Context mContext;
    /**
     * The single instance returned by getInstance. It is created on the first call, and the
     * context from that first call is the one it keeps.
     */
    private static OAModel mInstance;
    /**
     * Set by init and cleared by reset. It is only read back through getUser and plays no part in
     * building requests.
     */
    private User mUser;
    /**
     * Copied from the user in init so that each call can pass it to OAUrlHelper.buildUrl or to a
     * sub-model. It is null before init and after reset.
     */
    private String mUsername;

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private OAModel(Context context){
        this.mContext = context;
        // The HTTP client is itself obtained by context from AlvedexHttpClient, so this model does
        // not create its own connection setup.
        mClient = AlvedexHttpClient.getInstance(context);
    }

    /** 获得单例模式的OAModel */
    public static OAModel getInstance(Context context) {
        // The outer check skips the lock once the instance exists. The inner check, made while
        // holding the class lock, keeps two threads that both saw null from each creating an
        // instance. Once the instance exists, the context passed to later calls is not used.
        if (mInstance == null) {
            synchronized (OAModel.class) {
                if (mInstance == null) {
                    mInstance = new OAModel(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * 获取User
     * @return User
     */
    public User getUser() {
        // Returns null until init has run, and again after reset.
        return mUser;
    }

    /**
     * Stores the user and its username together so that the two fields always describe the same
     * login. The user must not be null, because its username is read at once.
     */
    public void init(User user) {
        // Replaces any earlier user, so calling init a second time switches the account used by
        // every later request.
        mUser = user;
        // The username is read here once and not again. If the User object changes later, requests
        // keep the name read at this point until init is called again.
        mUsername = user.getUsername();
    }

    /** 返回到初始化之前的状态 */
    public void reset() {
        // Clears both fields together, so getUser and the username used in URLs go back to null at
        // the same time.
        mUser = null;
        mUsername = null;
    }

    /**
     * 查询常用流程
     * @param limit
     * @param callback
     */
    @Override
    public IDataRequestHandle loadCommonWorkFlowList(int limit, final ICallbackBase<List<WorkFlow>> callback) {
        // mUsername is read when this method is called, not when the request runs, so a request
        // that is already sent keeps the name it was built with.
        return WorkFlowModel.getInstance(mContext).loadCommonWorkFlowList(mUsername, limit, callback);
    }

    /**
     * 获取分类列表信息
     *  @param  callback
      */
	@Override
	public IDataRequestHandle queryCategories(final ICallbackBase<List<Category>> callback) {
		// Same delegation pattern as loadCommonWorkFlowList. WorkFlowModel builds and sends the
		// request and wraps the handle itself.
		return WorkFlowModel.getInstance(mContext).queryCategories(mUsername, callback);
	}

    /**
     * 搜索流程（流程列表）
     *
     * @param modelName
     * @param page
     * @param rows
     * @param callback
     */
    @Override
    public IDataRequestHandle searchWorkFlowList(String modelName, int page, int rows, final ICallbackBase<List<WorkFlow>> callback) {
        // Paging values are passed through unchanged; the sub-model decides how page and rows are
        // sent.
        return WorkFlowModel.getInstance(mContext).searchWorkFlowList(mUsername, modelName, page, rows, callback);
    }

    /**
     * 获取发起人表单详情信息
     *
     * @param modelId
     * @param callback
     */
    @Override
    public IDataRequestHandle loadSponsorDetail(String modelId, final ICallbackBase<SponsorDetail> callback) {
        // Form details for starting a case are fetched by the sponsor sub-model; only the username
        // is added here.
        return SponsorModel.getInstance(mContext).loadSponsorDetail(mUsername, modelId, callback);
    }

    /**
     * 提交发起人表单信息
     *
     * @param caseId
     * @param processModelId
     * @param orgId
     * @param nextStepKey
     * @param nextExecutorIdList
     * @param priority
     * @param formData
     * @param callback
     */
    @Override
    public IDataRequestHandle commitSponsorDetail(String caseId, String processModelId, String orgId, String nextStepKey, List<String> nextExecutorIdList, int priority, String formData, String reason, final ICallbackBase<Void> callback) {
        // Every argument is forwarded unchanged, including the formData string and the list of
        // next executor ids; SponsorModel builds the body.
        return SponsorModel.getInstance(mContext).commitSponsorDetail(mUsername, caseId, processModelId, orgId, nextStepKey, nextExecutorIdList, priority, formData, reason, callback);
    }

    /**
     * 获取所有机构树
     *
     */
    @Override
    public IDataRequestHandle queryOrgs(final ICallbackBase<List<Org>> callback) {
        // The organisation list comes from OrgModel, which, like the other sub-models, receives
        // the username cached by init.
        return OrgModel.getInstance(mContext).queryOrgs(mUsername, callback);
    }

    /**
     * 查询下一步步骤信息
     * @param modelId
     * @param stepId
     * @param action
     * @param formData
     * @param callback
     */
    @Override
    public IDataRequestHandle queryNextSteps(String modelId, String stepId, Integer action, String formData, final ICallbackBase<List<NextStep>> callback) {
        // The four values go into a JSON object sent as the request body. action is a boxed
        // Integer, so the caller may pass null.
        Map<String, Object> args = new HashMap<>();
        args.put("modelId", modelId);
        args.put("stepId", stepId);
        args.put("action", action);
        args.put("formData", formData);
        // fastjson turns the map into one JSON text; formData is a string, so it is sent as a JSON
        // string value and not as a nested object.
        String jsonStr = JSON.toJSONString(args);
        // The JSON variant of buildUrl takes no parameters, because every value travels in the
        // body. An inline text handler is used so the data string can be parsed into a NextStep
        // list here.
        RequestHandle handle = mClient.postJson(OAUrlHelper.buildUrl(mUsername, "/rs/m/workflow/processHelper/queryNextSteps"), jsonStr, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                // The super call keeps the library's own start handling before the caller is told
                // the request has begun.
                super.onStart();
                // Forwards the start event so the caller can, for example, show progress while the
                // request runs.
                callback.onStart();
            }

            @Override
            public void onFinish() {
                // The library calls onFinish once the request has ended, whether it succeeded or
                // failed, so this is the caller's place to undo anything done in onStart.
                super.onFinish();
                callback.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // The full response body is logged before parsing, which helps to diagnose replies
                // that fail the JSON parse below.
                logger.d("onSuccess");
                logger.d("responseString = " + responseString);
                // Declared before the try because it is assigned inside it and read after it.
                ResultObject resultObject = null;
                try {
                    resultObject = JSON.parseObject(responseString, ResultObject.class);
                } catch (Exception e) {
                    // JSON_PARSE_ERROR is the code this class reports when the body cannot be
                    // parsed as a ResultObject. Its message comes from getFailureMsg, the same as
                    // for transport failures. The return stops the success path from running on a
                    // null result.
                    callback.onFailed(ResultCodeConstant.JSON_PARSE_ERROR, AlvedexValidate.getFailureMsg(mContext, ResultCodeConstant.JSON_PARSE_ERROR));
                    return;
                }
                // AlvedexValidate decides from the parsed envelope whether the server accepted the
                // request; the data field is read only in that case.
                if (AlvedexValidate.isSuccess(resultObject)) {
                    // The payload arrives as a string inside the envelope and is parsed a second
                    // time below.
                    String data = resultObject.getData();
                    logger.d("data = " + data);
                    // The data string is expected to be a JSON array. Each element becomes one
                    // NextStep, so a data string holding two objects yields a list of two.
                    List<NextStep> list = JSON.parseArray(data, NextStep.class);
                    callback.onSuccess(list);
                } else {
                    // Both the error code and its message are taken from the envelope; the context
                    // is used to look up the message text.
                    callback.onFailed(AlvedexValidate.getErrCode(resultObject), AlvedexValidate.getErrMsg(mContext, resultObject));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                logger.d("onFailure");
                // The HTTP status code is mapped to an application failure code first, and that
                // code then selects the message, so callers see the same codes as for other
                // transport failures.
                int failureCode = AlvedexValidate.getFailureCode(statusCode);
                callback.onFailed(failureCode, AlvedexValidate.getFailureMsg(mContext, failureCode));
            }
        });
        // Wraps the library handle so callers depend only on IDataRequestHandle, the same return
        // type used by every method here.
        return new AlvedexDataRequestHandle(handle);
    }

    /**
     * 根据部门Id查找所有的下级机构树
     *
     * @param executorList 执行者列表
     * @param callback
     */
    @Override
    public IDataRequestHandle queryOrgsTree(List<Executor> executorList, final ICallbackBase<List<OrgStruct>> callback) {
        // The executor list is forwarded as is; OrgModel decides how it becomes the request for
        // the org tree.
        return OrgModel.getInstance(mContext).queryOrgsTree(mUsername, executorList, callback);
    }

    /**
     * 查询代办事项
     * @param caseName
     * @param reason
     * @param page
     * @param rows
     */
    @Override
    public IDataRequestHandle queryTodoCaseSteps(String caseName, String reason, int page, int rows, final ICallbackBase<List<CaseStep>> callback) {
        return TodoModel.getInstance(mContext).queryTodoCaseSteps(mUsername, caseName, reason, page, rows, callback);
    }

    /**
     * 获取待办详情
     * @param caseId
     * @param stepId
     * @param callback
     */
    @Override
    public IDataRequestHandle getToDoInfo(String caseId, String stepId, final ICallbackBase<ToDoDetail> callback) {
        // Form parameters are used here instead of a JSON body. The same params object is handed
        // to buildUrl and to post.
        RequestParams args = new RequestParams();
        args.put("caseId", caseId);
        args.put("stepId", stepId);
        RequestHandle handle = mClient.post(OAUrlHelper.buildUrl(mUsername, "/rs/m/workflow/processHelper/getToDoInfo", args), args, new ObjectHttpResponseHandler<>(mContext, callback, ToDoDetail.class));
        return new AlvedexDataRequestHandle(handle);
    }

    /**
     * 处理待办（会签）
     * @param caseId
     * @param stepId
     * @param result
     * @param opinion
     * @param callback
     */
    @Override
    public IDataRequestHandle submitCollaborative(String caseId, String stepId, Integer result, String opinion, final ICallbackBase<Void> callback) {
        // Sent as a JSON body. result is a boxed Integer, so null may be passed and is serialized
        // by fastjson.
        Map<String, Object> args = new HashMap<>();
        args.put("caseId", caseId);
        args.put("stepId", stepId);
        args.put("result", result);
        args.put("opinion", opinion);
        String jsonStr = JSON.toJSONString(args);
        // BaseHttpResponseHandler suits an ICallbackBase of Void, since only success or failure is
        // reported and no data is delivered.
        RequestHandle handle = mClient.postJson(OAUrlHelper.buildUrl(mUsername, "/rs/m/workflow/processService/submitCollaborative"), jsonStr, new BaseHttpResponseHandler(mContext, callback));
        return new AlvedexDataRequestHandle(handle);
    }

    /**
     * 同意业务
     * @param caseId
     * @param stepId
     * @param targetExecutorIds
     * @param targetStepKey
     * @param result
     * @param opinion
     * @param formData
     * @param callback
     */
    @Override
    public IDataRequestHandle agree(String caseId, String stepId, List<String> targetExecutorIds, String targetStepKey, Integer result, String opinion, String formData, final ICallbackBase<Void> callback) {
        // Seven values make up the JSON body for the agree endpoint. The caller supplies both the
        // target step key and the executors for that step.
        Map<String, Object> args = new HashMap<>();
        args.put("caseId", caseId);
        args.put("stepId", stepId);
        // The list is serialized as a JSON array; for example the ids u1 and u2 become
        // "targetExecutorIds":["u1","u2"].
        args.put("targetExecutorIds", targetExecutorIds);
        args.put("targetStepKey", targetStepKey);
        args.put("result", result);
        args.put("opinion", opinion);
        args.put("formData", formData);
        String jsonStr = JSON.toJSONString(args);
        // Like the other process actions that return nothing, success or failure is all the
        // callback receives.
        RequestHandle handle = mClient.postJson(OAUrlHelper.buildUrl(mUsername, "/rs/m/workflow/processService/agree"), jsonStr, new BaseHttpResponseHandler(mContext, callback));
        return new AlvedexDataRequestHandle(handle);
    }

    /**
     * 退回业务
     * @param caseId
     * @param stepId
     * @param targetStepId
     * @param targetStepKey
     * @param opinion
     * @param formData
     * @param callback
     */
    @Override
    public IDataRequestHandle back(String caseId, String stepId, String targetStepId, String targetStepKey, String opinion, String formData, final ICallbackBase<Void> callback) {
        // Same body shape as agree, but with a target step id in place of executor ids and no
        // result field.
        Map<String, Object> args = new HashMap<>();
        args.put("caseId", caseId);
        args.put("stepId", stepId);
        args.put("targetStepId", targetStepId);
        args.put("targetStepKey", targetStepKey);
        args.put("opinion", opinion);
        args.put("formData", formData);
        String jsonStr = JSON.toJSONString(args);
        // Posted to the back endpoint with the shared Void handler.
        RequestHandle handle = mClient.postJson(OAUrlHelper.buildUrl(mUsername, "/rs/m/workflow/processService/back"), jsonStr, new BaseHttpResponseHandler(mContext, callback));
        return new AlvedexDataRequestHandle(handle);
    }

    /**
     * 转办业务
     * @param stepId
     * @param targetExecutorIds
     * @param opinion
     * @param formData
     * @param callback
     */
    @Override
    public IDataRequestHandle delegate(String stepId, List<String> targetExecutorIds, String opinion, String formData, final ICallbackBase<Void> callback) {
        // The delegate, collaborativeProcess and copyProcess bodies are built field for field
        // alike; only the endpoint path tells them apart.
        Map<String, Object> args = new HashMap<>();
        args.put("stepId", stepId);
        args.put("targetExecutorIds", targetExecutorIds);
        // module is fixed to caseTodo here and is not a parameter, so every delegation is sent
        // with that value.
        args.put("module", "caseTodo");
        args.put("opinion", opinion);
        args.put("formData", formData);
        String jsonStr = JSON.toJSONString(args);
        // The selected executor ids travel as a JSON array inside the body, exactly as in agree.
        RequestHandle handle = mClient.postJson(OAUrlHelper.buildUrl(mUsername, "/rs/m/workflow/processService/delegate"), jsonStr, new BaseHttpResponseHandler(mContext, callback));
        return new AlvedexDataRequestHandle(handle);
    }

    /**
     * 加签
     * @param stepId
     * @param targetExecutorIds
     * @param opinion
     * @param formData
     * @param callback
     */
    @Override
    public IDataRequestHandle collaborativeProcess(String stepId, List<String> targetExecutorIds, String opinion, String formData, final ICallbackBase<Void> callback) {
        // Same five-field body as delegate, including the fixed caseTodo module, sent to the
        // collaborativeProcess path.
        Map<String, Object> args = new HashMap<>();
        args.put("stepId", stepId);
        args.put("targetExecutorIds", targetExecutorIds);
        // The same fixed module value as in delegate and copyProcess.
        args.put("module", "caseTodo");
        args.put("opinion", opinion);
        args.put("formData", formData);
        String jsonStr = JSON.toJSONString(args);
        RequestHandle handle = mClient.postJson(OAUrlHelper.buildUrl(mUsername, "/rs/m/workflow/processService/collaborativeProcess"), jsonStr, new BaseHttpResponseHandler(mContext, callback));
        return new AlvedexDataRequestHandle(handle);
    }

    /**
     * 抄送
     * @param stepId
     * @param targetExecutorIds
     * @param opinion
     * @param formData
     * @param callback
     */
    @Override
    public IDataRequestHandle copyProcess(String stepId, List<String> targetExecutorIds, String opinion, String formData, final ICallbackBase<Void> callback) {
        // Same five-field body again, this time for the copyProcess path; callers pick the
        // operation only by which method they call.
        Map<String, Object> args = new HashMap<>();
        args.put("stepId", stepId);
        args.put("targetExecutorIds", targetExecutorIds);
        // The same fixed module value as in the other two executor operations.
        args.put("module", "caseTodo");
        args.put("opinion", opinion);
        args.put("formData", formData);
        String jsonStr = JSON.toJSONString(args);
        RequestHandle handle = mClient.postJson(OAUrlHelper.buildUrl(mUsername, "/rs/m/workflow/processService/copyProcess"), jsonStr, new BaseHttpResponseHandler(mContext, callback));
        return new AlvedexDataRequestHandle(handle);
    }

    /**
     * 存储为草稿
     * @param  processModelId
     * @param  caseId
     * @param  formData
     * @param  reason
     * @param  priority
     * @param  callback
     */
    @Override
    public IDataRequestHandle saveAsDraft(String processModelId, String caseId, String formData, String reason, String priority, final ICallbackBase<String> callback) {
        // priority is taken as a String here, so it is serialized as a JSON string, unlike the int
        // priority passed to commitSponsorDetail.
        Map<String, Object> args = new HashMap<>();
        args.put("processModelId", processModelId);
        args.put("caseId", caseId);
        args.put("formData", formData);
        args.put("reason", reason);
        args.put("priority", priority);
        String jsonStr = JSON.toJSONString(args);
        // An inline text handler is used because the result is the envelope's data string itself,
        // with no object mapping.
        RequestHandle handle = mClient.postJson(OAUrlHelper.buildUrl(mUsername, "/rs/m/workflow/caseInitiateService/saveAsDraft"), jsonStr, new TextHttpResponseHandler() {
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
                try {
                    resultObject = JSON.parseObject(responseString, ResultObject.class);
                } catch (Exception e) {
                    // Handled the same way as the parse failure in queryNextSteps.
                    callback.onFailed(ResultCodeConstant.JSON_PARSE_ERROR, AlvedexValidate.getFailureMsg(mContext, ResultCodeConstant.JSON_PARSE_ERROR));
                    return;
                }
                // When the envelope reports success, the data string is handed to the caller
                // unparsed; whatever text the server put there is what the callback gets.
                if (AlvedexValidate.isSuccess(resultObject)) {
                    String data = resultObject.getData();
                    logger.d("data = " + data);
                    // No conversion takes place, so an absent data field reaches the caller as
                    // null.
                    callback.onSuccess(data);
                } else {
                    callback.onFailed(AlvedexValidate.getErrCode(resultObject), AlvedexValidate.getErrMsg(mContext, resultObject));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                logger.d("onFailure");
                int failureCode = AlvedexValidate.getFailureCode(statusCode);
                // Transport failures map the HTTP status to a failure code, just as in the other
                // inline handlers.
                callback.onFailed(failureCode, AlvedexValidate.getFailureMsg(mContext, failureCode));
            }
        });
        return new AlvedexDataRequestHandle(handle);
    }


    /**
     * 查询草稿箱信息列表
     * @param  caseName 案例名称
     * @param  caseId
     * @param  page 页码
     * @param  rows 每页总数
     * @param  callback
     */
    @Override
    public IDataRequestHandle queryDraftbox(String caseName, String caseId, Integer page, Integer rows, final ICallbackBase<List<Draft>> callback) {
        // Form-parameter query. page and rows are boxed Integers, and the paging values go into
        // the same params as the search text.
        RequestParams args = new RequestParams();
        // Only caseName is URL-encoded with UTF-8 before it is put in; caseId and the paging
        // values are added as given.
        args.put("caseName", URLEncodeUtil.encode(caseName, "UTF-8"));
        args.put("caseId", caseId);
        args.put("page", page);
        args.put("rows", rows);
        // PageHttpResponseHandler is given Draft.class and delivers the page's items as a List of
        // Draft to the callback.
        RequestHandle handle = mClient.post(OAUrlHelper.buildUrl(mUsername, "/rs/m/workflow/caseInitiateHelper/queryDraftbox", args), args, new PageHttpResponseHandler<>(mContext, callback, Draft.class));
        return new AlvedexDataRequestHandle(handle);
    }

    /**
     * 查询草稿信息
     * @param  modelId
     * @param  caseId
     * @param  callback
     */
    @Override
    public IDataRequestHandle getDraftInfo(String modelId, String caseId, final ICallbackBase<SponsorDetail> callback) {
        // Both ids go into the form params. The result is mapped to SponsorDetail, the same type
        // loadSponsorDetail returns, so a draft is shown with the same form detail structure.
        RequestParams args = new RequestParams();
        args.put("modelId", modelId);
        args.put("caseId", caseId);
        // The same params object serves both the URL builder and the request body, as in the other
        // form-based calls.
        RequestHandle handle = mClient.post(OAUrlHelper.buildUrl(mUsername, "/rs/m/workflow/caseInitiateHelper/getDraftInfo", args), args, new ObjectHttpResponseHandler<>(mContext, callback, SponsorDetail.class));
        return new AlvedexDataRequestHandle(handle);
    }

    /**
     * 查询已办事项
     * @param caseName
     * @param reason
     * @param page
     * @param rows
     * @param callback
     */
    @Override
    public IDataRequestHandle queryHandledCase(String caseName, String reason, int page, int rows, final ICallbackBase<List<CaseStep>> callback) {
        // caseName is URL-encoded here but reason is added as given, whereas queryMyCases encodes
        // both.
        RequestParams args = new RequestParams();
        args.put("caseName", URLEncodeUtil.encode(caseName, "UTF-8"));
        args.put("reason", reason);
        args.put("page", page);
        args.put("rows", rows);
        // Paged result mapped to CaseStep, the same item type that queryTodoCaseSteps and
        // queryMyCases use.
        RequestHandle handle = mClient.post(OAUrlHelper.buildUrl(mUsername, "/rs/m/workflow/processHelper/queryHandledCase", args), args, new PageHttpResponseHandler<>(mContext, callback, CaseStep.class));
        return new AlvedexDataRequestHandle(handle);
    }


    /**
     * 上传附件
     * @param filePath
     * @param fileName
     * @param fileType
     * @param productParamId
     * @param callback
     */
    @Override
    public IDataRequestHandle uploadFile(final String filePath, String fileName, String fileType, String productParamId, final IProgressCallback<String> callback) {
        // Stays null if the file cannot be attached. In that case RequestParams.put throws
        // FileNotFoundException, no request is sent and the callback gets onStart, onFailed and
        // onFinish. Callers must check for null.
        IDataRequestHandle ret = null;
        try {
            // Building the File does not touch the disk; a missing file is only detected when it
            // is put into the params on the next lines.
            final File file = new File(filePath);
            // The file goes into its own params object, which forms the multipart body, while the
            // metadata below travels separately in the URL.
            RequestParams files = new RequestParams();
            // The part is named attachment and is sent with the multipart/form-data content type.
            files.put("attachment", file, "multipart/form-data");
            // These params are used only to build the upload URL; they are not part of the
            // multipart body.
            RequestParams args = new RequestParams();
            // fileName is URL-encoded with UTF-8, while fileType and productParamId are added as
            // given.
            args.put("fileName", URLEncodeUtil.encode(fileName, "UTF-8"));
            args.put("fileType", fileType);
            args.put("productParamId", productParamId);

            // buildFileUrl takes no username, so uploads do not use the name stored by init.
            String url = OAUrlHelper.buildFileUrl("/fs/rs/m/file/fileService/uploadFile", args);
            // The client's upload call sends the multipart body and reports bytes written through
            // onProgress below.
            RequestHandle handle = mClient.uploadFile(url, files, new TextHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    // Logs the source path at start so that a failed upload can be traced back to
                    // its file.
                    logger.d("file:" + filePath);
                    callback.onStart();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    logger.d("onFailure");
                    int failureCode = AlvedexValidate.getFailureCode(statusCode);
                    // An HTTP failure is reported through the same code-and-message pair as every
                    // other request.
                    callback.onFailed(failureCode, AlvedexValidate.getFailureMsg(mContext, failureCode));
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    // The upload reply is a JSON envelope whose data string is passed to the
                    // callback unchanged.
                    logger.d("onSuccess response : " + responseString);
                    ResultObject resultObject = null;
                    try {
                        resultObject = JSON.parseObject(responseString, ResultObject.class);
                    } catch (Exception e) {
                        // Handled the same way as the parse failure in queryNextSteps.
                        callback.onFailed(ResultCodeConstant.JSON_PARSE_ERROR, AlvedexValidate.getFailureMsg(mContext, ResultCodeConstant.JSON_PARSE_ERROR));
                        return;
                    }
                    if (AlvedexValidate.isSuccess(resultObject)) {
                        String data = resultObject.getData();
                        logger.d("data = " + data);
                        // The callback receives the envelope's data string without further
                        // parsing.
                        callback.onSuccess(data);
                    } else {
                        callback.onFailed(AlvedexValidate.getErrCode(resultObject), AlvedexValidate.getErrMsg(mContext, resultObject));
                    }
                }

                @Override
                public void onCancel() {
                    // Cancellation is forwarded so the caller can tell a cancelled upload apart
                    // from a failed one.
                    super.onCancel();
                    logger.d("onCancel");
                    callback.onCancel();
                }
                @Override
                public void onProgress(int bytesWritten, int totalSize) {
                    super.onProgress(bytesWritten, totalSize);
                    // file.length is read on each progress event purely for this log line.
                    logger.d("onProgress: bytesWritten " + bytesWritten + "  totalSize::" + totalSize + " fileSize:" + file.length());
                    // The byte counts are passed through as received, so the caller can work out a
                    // fraction; for example 512 of 2048 bytes is one quarter.
                    callback.onProgressUpdate(bytesWritten, totalSize);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Runs after success or failure, so the caller's onFinish closes the sequence
                    // onStart, then onSuccess or onFailed, then onFinish.
                    callback.onFinish();
                }
            });
            // Only reached once the request has been handed to the client; until then ret stays
            // null.
            ret = new AlvedexDataRequestHandle(handle);
        } catch (FileNotFoundException e) {
            callback.onStart();
            callback.onFailed(ResultCodeConstant.UNKNOWN_ERROR, AlvedexValidate.getFailureMsg(mContext, ResultCodeConstant.UNKNOWN_ERROR));
            callback.onFinish();
        }
        return ret;
    }

    /**
     * 下载附件
     * @param localFilePath
     * @param fileName
     * @param documentId
     * @param callback
     */
    @Override
    public IDataRequestHandle downloadFile(final String localFilePath, String fileName, String documentId, final IProgressCallback<String> callback) {
        // Logs the destination path before any work, which helps match later progress and error
        // lines to this download.
        logger.d("downloadFile : " + localFilePath);
        // documentId alone selects the file on the server; fileName is not sent.
        RequestParams args = new RequestParams();
        args.put("documentId", documentId);

        // The response body is written into this file by the FileAsyncHttpResponseHandler below.
        File attactFile = new File(localFilePath);
        // The parent directory is created before the request starts so that the handler has a
        // place to write the file.
        FileUtil.createDir(attactFile.getParent());

        // As with upload, the file URL is built without the username from init.
        String url = OAUrlHelper.buildFileUrl("/fs/rs/m/file/fileService/downloadFile", args);
        // FileAsyncHttpResponseHandler streams the response into attactFile and passes that File
        // to onSuccess or onFailure.
        RequestHandle handle = mClient.downloadFile(url, null, 0, -1, new FileAsyncHttpResponseHandler(attactFile) {

            @Override
            public void onStart() {
                super.onStart();
                logger.d("onStart:" + localFilePath);
                // Forwarded after the log line so the caller sees the same start event as for any
                // other request.
                callback.onStart();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                logger.d("onFailure statusCode:" + statusCode);
                // HTTP failures use the shared status-to-code mapping, so callers handle download
                // errors like any other transport failure.
                int failureCode = AlvedexValidate.getFailureCode(statusCode);
                callback.onFailed(failureCode, AlvedexValidate.getFailureMsg(mContext, failureCode));
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                logger.d("status code = " + statusCode);
                // A successful HTTP status is not enough: checkFileResult inspects the status,
                // headers and written file, and returns an ErrCode whose value 0 means the content
                // is the requested file.
                ErrCode errCode = ErroCodeProcess.checkFileResult(mContext, statusCode, headers, file);
                // A nonzero code is reported as a failure together with the message
                // ErroCodeProcess produced.
                if (errCode.getErrCode() != 0) {
                    callback.onFailed(errCode.getErrCode(), errCode.getErrMsg());
                    logger.e("delete json result file");
                    // The file is deleted after an error so that the content written to
                    // localFilePath is not later taken for the downloaded document.
                    FileUtil.delete(file);
                } else {
                    // When the code is 0 the file stays at localFilePath; its path is logged, not
                    // passed to the callback.
                    logger.d("onSuccess response : " + file.getAbsolutePath());
                    callback.onSuccess();
                    callback.onSuccess("");
                }
            }
            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                super.onProgress(bytesWritten, totalSize);
                logger.d("onProgress: bytesWritten " + bytesWritten + "  totalSize::" + totalSize);
                // Progress values are passed through as received, as in uploadFile.
                callback.onProgressUpdate(bytesWritten, totalSize);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Called once the download has ended, after success or failure, so the caller can
                // release progress state here.
                callback.onFinish();
            }

            @Override
            public void onCancel() {
                super.onCancel();
                // Cancellation reaches the caller through its own callback, separate from
                // onFailed.
                callback.onCancel();
            }
        });
        return new AlvedexDataRequestHandle(handle);
    }

    /**
     * 删除附件
     * @param attId
     * @param callback
     */
    @Override
    public IDataRequestHandle deletedFile(String attId, final ICallbackBase<Integer> callback) {
        // Form parameter with the attachment id. The result is mapped to an Integer by
        // ObjectHttpResponseHandler.
        RequestParams args = new RequestParams();
        args.put("attId", attId);
        RequestHandle handle = mClient.post(OAUrlHelper.buildUrl(mUsername, "/rs/m/workflow/processService/deleteAttachment", args), args, new ObjectHttpResponseHandler<>(mContext, callback, Integer.class));
        return new AlvedexDataRequestHandle(handle);

    }

    /**
     * 保存表单信息
     * @param processModelId
     * @param caseId
     * @param formData
     * @param reason
     * @param priority
     * @param startTime
     * @param documentId
     * @param stepId
     * @param callback
     */
    @Override
    public IDataRequestHandle saveDocument(String processModelId, String caseId, String formData, String reason,
                                           String priority, String startTime, String documentId, String stepId, final ICallbackBase<RspSaveDocument> callback) {
        // Eight values form the JSON body. Every one is a string, including priority and
        // startTime, so each is serialized as a JSON string.
        Map<String, Object> args = new HashMap<>();
        args.put("processModelId", processModelId);
        args.put("caseId", caseId);
        args.put("formData", formData);
        args.put("reason", reason);
        args.put("priority", priority);
        args.put("startTime", startTime);
        args.put("documentId", documentId);
        args.put("stepId", stepId);
        String jsonStr = JSON.toJSONString(args);
        // The envelope's data is mapped to a single RspSaveDocument for the callback.
        RequestHandle handle = mClient.postJson(OAUrlHelper.buildUrl(mUsername, "/rs/m/workflow/processService/saveDocument"), jsonStr, new ObjectHttpResponseHandler<>(mContext, callback, RspSaveDocument.class));
        return new AlvedexDataRequestHandle(handle);
    }

    /**
     * 查询案件信息
     * @param caseId
     * @param callback
     */
    @Override
    public IDataRequestHandle getCaseInfo(String caseId, final ICallbackBase<CaseDetail> callback) {
        // Single-id lookup sent as form params. The data is mapped to one CaseDetail, the same
        // type getTodoCopy returns.
        RequestParams args = new RequestParams();
        args.put("caseId", caseId);
        RequestHandle handle = mClient.post(OAUrlHelper.buildUrl(mUsername, "/rs/m/workflow/processHelper/getCaseInfo", args), args, new ObjectHttpResponseHandler<>(mContext, callback, CaseDetail.class));
        return new AlvedexDataRequestHandle(handle);
    }

    /**
     * 查询该案件可退回的步骤信息
     * @param caseId
     * @param callback
     */
    @Override
    public IDataRequestHandle queryBackStepInfos(String caseId, final ICallbackBase<List<LastStep>> callback) {
        RequestParams args = new RequestParams();
        args.put("caseId", caseId);
        // ListHttpResponseHandler turns the data array into a List of LastStep, one element for
        // each step the server returns.
        RequestHandle handle = mClient.post(OAUrlHelper.buildUrl(mUsername, "/rs/m/workflow/processHelper/queryBackStepInfos", args), args, new ListHttpResponseHandler<>(mContext, callback, LastStep.class));
        return new AlvedexDataRequestHandle(handle);
    }

    /**
     * 查询经常转办、抄送、加签的人
     * @param idExecutorMap 待选用户列表
     * @param stepId
     * @param operateType
     * @param callback
     */
    @Override
    public IDataRequestHandle queryHabitExecutors(final Map<String, Executor> idExecutorMap, String stepId, Integer operateType, final ICallbackBase<List<Executor>> callback) {
        // stepId and operateType are sent as form params; the map of candidate executors is never
        // sent and is used only to filter the reply.
        RequestParams args = new RequestParams();
        args.put("stepId", stepId);
        args.put("operateType", operateType);
        // An inline handler is needed because the server's list is matched against the caller's
        // map before it is delivered.
        RequestHandle handle = mClient.post(OAUrlHelper.buildUrl(mUsername, "/rs/m/workflow/processHelper/queryHabitExecutors", args), args, new TextHttpResponseHandler() {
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
                try {
                    resultObject = JSON.parseObject(responseString, ResultObject.class);
                } catch (Exception e) {
                    // Handled the same way as the parse failure in queryNextSteps.
                    callback.onFailed(ResultCodeConstant.JSON_PARSE_ERROR, AlvedexValidate.getFailureMsg(mContext, ResultCodeConstant.JSON_PARSE_ERROR));
                    return;
                }
                if (AlvedexValidate.isSuccess(resultObject)) {
                    String data = resultObject.getData();
                    logger.d("data = " + data);
                    // The server's list is parsed only to obtain user ids; these parsed objects
                    // are not what the caller receives.
                    List<Executor> list = JSON.parseArray(data, Executor.class);
                    logger.d("executorList = " + list);

                    // Keeps server order but holds the caller's own Executor objects. For example,
                    // if the server returns users A, B and C and the map has keys A and C, the
                    // result is the map's entries for A then C, and B is dropped.
                    List<Executor> result = new ArrayList<Executor>();
                    for (Executor executor : list) {
                        String id = executor.getUserId();
                        // An id missing from the map is skipped, so the result can be empty even
                        // when the server returned users.
                        if (idExecutorMap.containsKey(id)) {
                            // The map's instance is added, so the caller can compare results with
                            // its own candidate objects by reference.
                            result.add(idExecutorMap.get(id));
                        }
                    }
                    logger.d("result = " + result);
                    callback.onSuccess(result);
                } else {
                    // Server-side rejection carries the envelope's code and message.
                    callback.onFailed(AlvedexValidate.getErrCode(resultObject), AlvedexValidate.getErrMsg(mContext, resultObject));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                logger.d("onFailure");
                int failureCode = AlvedexValidate.getFailureCode(statusCode);
                // Transport failures use the shared status mapping.
                callback.onFailed(failureCode, AlvedexValidate.getFailureMsg(mContext, failureCode));
            }
        });
        return new AlvedexDataRequestHandle(handle);
    }

    /**
     * 按照机构查询其下级的执行人员
     * @param stepId
     * @param orgId
     * @param fullName
     * @param operateType
     * @param callback
     */
    @Override
    public IDataRequestHandle queryUsersByOrg(String stepId, String orgId, String fullName, Integer operateType, final ICallbackBase<List<Executor>> callback) {
        RequestParams args = new RequestParams();
        // fullName is URL-encoded with UTF-8 before it is added, while the ids and operateType are
        // added as given.
        String encodeFullname = URLEncodeUtil.encode(fullName, "UTF-8");
        args.put("stepId", stepId);
        args.put("orgId", orgId);
        args.put("fullName", encodeFullname);
        args.put("operateType", operateType);
        // The data array is mapped to a List of Executor, the same type queryHabitExecutors
        // delivers.
        RequestHandle handle = mClient.post(OAUrlHelper.buildUrl(mUsername, "/rs/m/workflow/processHelper/queryUsersByOrg", args), args, new ListHttpResponseHandler<>(mContext, callback, Executor.class));
        return new AlvedexDataRequestHandle(handle);
    }

    /**
     * 查询流程进展
     * @param caseId
     * @param page
     * @param rows
     * @param callback
     */
    @Override
    public IDataRequestHandle queryProcessSchedules(String caseId, int page, int rows, final ICallbackBase<List<Schedule>> callback) {
        // Paging and case id go into form params; the reply is read as a page of Schedule items.
        RequestParams args = new RequestParams();
        args.put("caseId", caseId);
        args.put("page", page);
        args.put("rows", rows);
        RequestHandle handle = mClient.post(OAUrlHelper.buildUrl(mUsername, "/rs/m/workflow/processHelper/queryProcessSchedules", args), args, new PageHttpResponseHandler<>(mContext, callback, Schedule.class));
        return new AlvedexDataRequestHandle(handle);
    }

    /**
     * 删除草稿
     * @param caseId
     * @param callback
     */
    @Override
    public IDataRequestHandle deleteDraft(String caseId, final ICallbackBase<Void> callback) {
        // Form request whose path is deleteDraftbox; the callback only learns whether it
        // succeeded.
        RequestParams args = new RequestParams();
        args.put("caseId", caseId);
        RequestHandle handle = mClient.post(OAUrlHelper.buildUrl(mUsername, "/rs/m/workflow/caseInitiateService/deleteDraftbox", args), args, new BaseHttpResponseHandler(mContext, callback));
        return new AlvedexDataRequestHandle(handle);
    }

    /**
     * 委托流程状态变更
     * @param ruleId
     * @param status
     * @param callback
     */
    @Override
    public IDataRequestHandle updateDelegate(String ruleId, int status, final ICallbackBase<Void> callback) {
        // status is an int, so it is always sent; the server decides what each value means for the
        // rule.
        RequestParams args = new RequestParams();
        args.put("ruleId", ruleId);
        args.put("status", status);
        // Sent to the delegate rule service path rather than the process service used by the other
        // delegate calls.
        RequestHandle handle = mClient.post(OAUrlHelper.buildUrl(mUsername, "/rs/m/workflow/delegateRuleService/updateDelegateRuleStatus", args), args, new BaseHttpResponseHandler(mContext, callback));
        return new AlvedexDataRequestHandle(handle);
    }

    /**
     * 接受委托
     * @param stepId
     * @param callback
     */
    @Override
    public IDataRequestHandle acceptDelegate(String stepId, final ICallbackBase<Void> callback) {
        // acceptDelegate, refuseDelegate and cancleDelegate send the same single stepId parameter
        // and differ only by endpoint.
        RequestParams args = new RequestParams();
        args.put("stepId", stepId);
        RequestHandle handle = mClient.post(OAUrlHelper.buildUrl(mUsername, "/rs/m/workflow/processService/acceptDelegate", args), args, new BaseHttpResponseHandler(mContext, callback));
        return new AlvedexDataRequestHandle(handle);
    }

    /**
     * 拒绝委托
     * @param  stepId
     * @param  callback
     */
    @Override
    public IDataRequestHandle refuseDelegate(String stepId, final ICallbackBase<Void> callback) {
        // Same request shape as acceptDelegate, sent to the refuseDelegate path.
        RequestParams args = new RequestParams();
        args.put("stepId", stepId);
        RequestHandle handle = mClient.post(OAUrlHelper.buildUrl(mUsername, "/rs/m/workflow/processService/refuseDelegate", args), args, new BaseHttpResponseHandler(mContext, callback));
        return new AlvedexDataRequestHandle(handle);
    }

    /**
     * 校验是否满足条件
     * @param stepId
     * @param formData
     * @param action
     * @param callback
     */
    @Override
    public IDataRequestHandle checkSatisfyCondition(String stepId, String formData, Integer action, final ICallbackBase<Boolean> callback) {
        // JSON body with the step, the current form data and an optional boxed action.
        Map<String, Object> args = new HashMap<>();
        args.put("stepId", stepId);
        args.put("formData", formData);
        args.put("action", action);
        String jsonStr = JSON.toJSONString(args);
        RequestHandle handle = mClient.postJson(OAUrlHelper.buildUrl(mUsername, "/rs/m/workflow/processHelper/checkSatisfyCondition"), jsonStr, new TextHttpResponseHandler() {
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
                try {
                    resultObject = JSON.parseObject(responseString, ResultObject.class);
                } catch (Exception e) {
                    // Handled the same way as the parse failure in queryNextSteps.
                    callback.onFailed(ResultCodeConstant.JSON_PARSE_ERROR, AlvedexValidate.getFailureMsg(mContext, ResultCodeConstant.JSON_PARSE_ERROR));
                    return;
                }
                if (AlvedexValidate.isSuccess(resultObject)) {
                    String data = resultObject.getData();
                    logger.d("data = " + data);
                    // Boolean.valueOf returns true only when the text is true in any letter case;
                    // for example TRUE gives true, while 1, an empty string or null give false.
                    callback.onSuccess(Boolean.valueOf(data));
                } else {
                    callback.onFailed(AlvedexValidate.getErrCode(resultObject), AlvedexValidate.getErrMsg(mContext, resultObject));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                logger.d("onFailure");
                int failureCode = AlvedexValidate.getFailureCode(statusCode);
                // Transport failures use the shared status mapping.
                callback.onFailed(failureCode, AlvedexValidate.getFailureMsg(mContext, failureCode));
            }
        });
        return new AlvedexDataRequestHandle(handle);
    }

    /**
     * 表单保存
     * @param caseId
     * @param stepId
     * @param opinion
     * @param formData
     * @param callback
     */
    @Override
    public IDataRequestHandle save(String caseId, String stepId, String opinion, String formData, final ICallbackBase<Void> callback) {
        // JSON body for the save endpoint. opinion is sent as given inside the JSON, unlike stop,
        // which sends it as a form value after URL encoding.
        Map<String, Object> args = new HashMap<>();
        args.put("caseId", caseId);
        args.put("stepId", stepId);
        args.put("opinion", opinion);
        args.put("formData", formData);
        String jsonStr = JSON.toJSONString(args);
        // Only success or failure is reported, as with the other process actions that have no
        // result.
        RequestHandle handle = mClient.postJson(OAUrlHelper.buildUrl(mUsername, "/rs/m/workflow/processService/save"), jsonStr, new BaseHttpResponseHandler(mContext, callback));
        return new AlvedexDataRequestHandle(handle);
    }

    /**
     * 终止
     * @param stepId
     * @param opinion
     * @param callback
     */
    @Override
    public IDataRequestHandle stop(String stepId, String opinion, final ICallbackBase<Void> callback) {
        RequestParams args = new RequestParams();
        // The opinion is URL-encoded with UTF-8 before it goes into the form params.
        String encodeOpinion = URLEncodeUtil.encode(opinion, "UTF-8");
        args.put("stepId", stepId);
        args.put("opinion", encodeOpinion);
        // Posted as form params, with the encoded opinion among them.
        RequestHandle handle = mClient.post(OAUrlHelper.buildUrl(mUsername, "/rs/m/workflow/processService/stop", args), args, new BaseHttpResponseHandler(mContext, callback));
        return new AlvedexDataRequestHandle(handle);
    }

    /**
     * 取消委托
     * @param stepId
     * @param callback
     */
    @Override
    public IDataRequestHandle cancleDelegate(String stepId, final ICallbackBase<Void> callback) {
        // Same single-stepId form request as accept and refuse, sent to the cancelDelegate path.
        RequestParams args = new RequestParams();
        args.put("stepId", stepId);
        RequestHandle handle = mClient.post(OAUrlHelper.buildUrl(mUsername, "/rs/m/workflow/processService/cancelDelegate", args), args, new BaseHttpResponseHandler(mContext, callback));
        return new AlvedexDataRequestHandle(handle);
    }

    /**
     * 撤回案件
     * @param caseId
     * @param callback
     */
    @Override
    public IDataRequestHandle recallCase(String caseId, final ICallbackBase<Void> callback) {
        // recallCase, frozenCase, cancleFrozenCase and deleteCase all send one caseId form
        // parameter and differ only by path.
        RequestParams args = new RequestParams();
        args.put("caseId", caseId);
        RequestHandle handle = mClient.post(OAUrlHelper.buildUrl(mUsername, "/rs/m/workflow/processService/recallCase", args), args, new BaseHttpResponseHandler(mContext, callback));
        return new AlvedexDataRequestHandle(handle);
    }

    /**
     * 冻结案件
     * @param caseId
     * @param callback
     */
    @Override
    public IDataRequestHandle frozenCase(String caseId, final ICallbackBase<Void> callback) {
        // Same request shape as recallCase, sent to the frozenCase path.
        RequestParams args = new RequestParams();
        args.put("caseId", caseId);
        RequestHandle handle = mClient.post(OAUrlHelper.buildUrl(mUsername, "/rs/m/workflow/processService/frozenCase", args), args, new BaseHttpResponseHandler(mContext, callback));
        return new AlvedexDataRequestHandle(handle);
    }

    /**
     * 取消冻结案件
     * @param caseId
     * @param callback
     */
    @Override
    public IDataRequestHandle cancleFrozenCase(String caseId, final ICallbackBase<Void> callback) {
        // Same request shape again, sent to the cancelFrozenCase path.
        RequestParams args = new RequestParams();
        args.put("caseId", caseId);
        RequestHandle handle = mClient.post(OAUrlHelper.buildUrl(mUsername, "/rs/m/workflow/processService/cancelFrozenCase", args), args, new BaseHttpResponseHandler(mContext, callback));
        return new AlvedexDataRequestHandle(handle);
    }

    /**
     * 催办案件
     * @param caseId
     * @param msg
     * @param callback
     */
    @Override
    public IDataRequestHandle urgeStep(String caseId, String msg, final ICallbackBase<Void> callback) {
        RequestParams args = new RequestParams();
        // The message text is URL-encoded with UTF-8, while caseId is added as given.
        String encodeMsg = URLEncodeUtil.encode(msg, "UTF-8");
        args.put("caseId", caseId);
        args.put("msg", encodeMsg);
        RequestHandle handle = mClient.post(OAUrlHelper.buildUrl(mUsername, "/rs/m/workflow/processService/urgeStep", args), args, new BaseHttpResponseHandler(mContext, callback));
        return new AlvedexDataRequestHandle(handle);

    }

    /**
     * 根据变量获取表单的枚举值，用于枚举下拉列表信息的填充。
     * @param paramStr
     * @param callback
     */
    @Override
    public IDataRequestHandle handleField(String paramStr, final ICallbackBase<List<FieldData>> callback) {
        // JSON body with the single paramStr value, passed through as given.
        Map<String, Object> args = new HashMap<>();
        args.put("paramStr", paramStr);
        String jsonStr = JSON.toJSONString(args);
        // The data array is mapped to FieldData items for the caller.
        RequestHandle handle = mClient.postJson(OAUrlHelper.buildUrl(mUsername, "/rs/m/workflow/formInstanceHelper/handleField"), jsonStr, new ListHttpResponseHandler<>(mContext, callback, FieldData.class));
        return new AlvedexDataRequestHandle(handle);
    }

    /**
     * 查询菜单列表
     * @param callback
     */
    @Override
    public IDataRequestHandle queryMenus(final ICallbackBase<List<ApprovalMenu>> callback) {
        // Empty params are still created because both buildUrl and post take a params object.
        RequestParams args = new RequestParams();
        // The menu list is mapped to ApprovalMenu items by the list handler.
        RequestHandle handle = mClient.post(OAUrlHelper.buildUrl(mUsername, "/rs/m/workflow/menuHelper/queryMenus", args), args, new ListHttpResponseHandler<>(mContext, callback, ApprovalMenu.class));
        return new AlvedexDataRequestHandle(handle);
    }

    /**
     * 查询我的案件
     * @param caseName
     * @param reason
     * @param page
     * @param rows
     * @param callback
     */
    @Override
    public IDataRequestHandle queryMyCases(String caseName, String reason, int page, int rows, final ICallbackBase<List<CaseStep>> callback) {
        RequestParams args = new RequestParams();
        // Both search strings are URL-encoded with UTF-8 here, unlike queryHandledCase, which
        // encodes only caseName.
        String encodeCaseName = URLEncodeUtil.encode(caseName, "UTF-8");
        String encodeReason = URLEncodeUtil.encode(reason, "UTF-8");
        args.put("caseName", encodeCaseName);
        args.put("reason", encodeReason);
        args.put("page", page);
        args.put("rows", rows);
        // Paged result with CaseStep items.
        RequestHandle handle = mClient.post(OAUrlHelper.buildUrl(mUsername, "/rs/m/workflow/processHelper/queryMyCases", args), args, new PageHttpResponseHandler<>(mContext, callback, CaseStep.class));
        return new AlvedexDataRequestHandle(handle);
    }

    /**
     * 获取待办信息
     * @param callback
     */
    @Override
    public IDataRequestHandle countMessage(final ICallbackBase<ToDoCaseCount> callback) {
        // No query values are needed; the empty params object serves the URL builder and the body.
        RequestParams args = new RequestParams();
        RequestHandle handle = mClient.post(OAUrlHelper.buildUrl(mUsername, "/rs/m/workflow/processHelper/countMessage", args), args, new ObjectHttpResponseHandler<>(mContext, callback, ToDoCaseCount.class));
        return new AlvedexDataRequestHandle(handle);
    }

    /**
     * 查询案件状态
     * @param caseId
     * @param stepId
     * @param callback
     */
    @Override
    public IDataRequestHandle queryCaseStatus(String caseId, String stepId, final ICallbackBase<Integer> callback) {
        RequestParams args = new RequestParams();
        args.put("caseId", caseId);
        args.put("stepId", stepId);
        // An inline handler is used so the data string can be turned into an Integer.
        RequestHandle handle = mClient.post(OAUrlHelper.buildUrl(mUsername, "/rs/m/workflow/processHelper/queryCaseStatus", args), args, new TextHttpResponseHandler() {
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
                try {
                    resultObject = JSON.parseObject(responseString, ResultObject.class);
                } catch (Exception e) {
                    // Handled the same way as the parse failure in queryNextSteps.
                    callback.onFailed(ResultCodeConstant.JSON_PARSE_ERROR, AlvedexValidate.getFailureMsg(mContext, ResultCodeConstant.JSON_PARSE_ERROR));
                    return;
                }
                if (AlvedexValidate.isSuccess(resultObject)) {
                    String data = resultObject.getData();
                    logger.d("data = " + data);
                    // Integer.valueOf parses the data as decimal text; for example a data string
                    // of 3 gives the Integer 3.
                    callback.onSuccess(Integer.valueOf(data));
                } else {
                    callback.onFailed(AlvedexValidate.getErrCode(resultObject), AlvedexValidate.getErrMsg(mContext, resultObject));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                logger.d("onFailure");
                int failureCode = AlvedexValidate.getFailureCode(statusCode);
                // Transport failures use the shared status mapping.
                callback.onFailed(failureCode, AlvedexValidate.getFailureMsg(mContext, failureCode));
            }
        });
        return new AlvedexDataRequestHandle(handle);
    }

    /**
     * 删除案件
     * @param caseId
     * @param callback
     */
    @Override
    public IDataRequestHandle deleteCase(String caseId, final ICallbackBase<Void> callback) {
        RequestParams args = new RequestParams();
        args.put("caseId", caseId);
        // Same single-caseId form request as recallCase, sent to the deleteCase path.
        RequestHandle handle = mClient.post(OAUrlHelper.buildUrl(mUsername, "/rs/m/workflow/processService/deleteCase", args), args, new BaseHttpResponseHandler(mContext, callback));
        return new AlvedexDataRequestHandle(handle);
    }

    /**
     * 批量提交
     * @param stepIds
     * @param callback
     */
    @Override
    public IDataRequestHandle batchSubmit(List stepIds, final ICallbackBase<List<BatchSubmitResult>> callback) {
        // stepIds is a raw List; fastjson writes its elements as a JSON array under the stepIds
        // key.
        Map<String, Object> args = new HashMap<>();
        args.put("stepIds", stepIds);
        String jsonStr = JSON.toJSONString(args);
        // The reply is mapped to a List of BatchSubmitResult items.
        RequestHandle handle = mClient.postJson(OAUrlHelper.buildUrl(mUsername, "/rs/m/workflow/processService/batchSubmit"), jsonStr, new ListHttpResponseHandler<>(mContext, callback, BatchSubmitResult.class));
        return new AlvedexDataRequestHandle(handle);
    }

    /**
     * 查询所有分类
     * @param callback
     */
    @Override
    public IDataRequestHandle queryAllCategories(final ICallbackBase<List<CategoryBean>> callback) {
        // All categories come from WorkFlowModel, as queryCategories does, but are returned as
        // CategoryBean items.
        return WorkFlowModel.getInstance(mContext).queryAllCategories(mUsername, callback);
    }

    /**
     * 查询案件高级搜索
     * @param queryType
     * @param caseName
     * @param reason
     * @param page
     * @param rows
     * @param categoryId
     * @param keyinfo
     * @param priority
     * @param initiatorId
     * @param startTimeBegin
     * @param startTimeEnd
     * @param status
     * @param callback
     */
    @Override
    public IDataRequestHandle queryCaseByAdvanced(Integer queryType, String caseName, String reason, Integer page, Integer rows, String categoryId, String keyinfo, Integer priority, String initiatorId, String startTimeBegin, String startTimeEnd, Integer status, final ICallbackBase<List<CaseStep>> callback) {
        // Twelve filters go into a JSON body. The boxed Integer ones may be null, which lets a
        // caller leave a filter out.
        Map<String, Object> args = new HashMap<>();
        args.put("queryType", queryType);
        // caseName and reason go into the JSON body as given; no URL encoding is applied, unlike
        // the form-based case queries.
        args.put("caseName", caseName);
        args.put("reason", reason);
        args.put("page", page);
        args.put("rows", rows);
        args.put("categoryId", categoryId);
        args.put("keyinfo", keyinfo);
        args.put("priority", priority);
        args.put("initiatorId", initiatorId);
        args.put("startTimeBegin", startTimeBegin);
        args.put("startTimeEnd", startTimeEnd);
        args.put("status", status);
        String jsonStr = JSON.toJSONString(args);
        // The reply is read as a page of CaseStep items, the same type the simpler case queries
        // return.
        RequestHandle handle = mClient.postJson(OAUrlHelper.buildUrl(mUsername, "/rs/m/workflow/processHelper/queryCaseByAdvanced"), jsonStr, new PageHttpResponseHandler<>(mContext, callback, CaseStep.class));
        return new AlvedexDataRequestHandle(handle);
    }

    /**
     * 获取用户树信息
     * @param callback
     */
    @Override
    public IDataRequestHandle queryUserTree(final ICallbackBase<List<OrgNode>> callback) {
        // The user tree comes from OrgModel as OrgNode items.
        return OrgModel.getInstance(mContext).queryUserTree(mUsername, callback);
    }

    /**
     * 下拉框时，获取变量对应的枚举值。
     * @param paramStr
     * @param callback
     */
    @Override
    public IDataRequestHandle handleLinks(String paramStr, final ICallbackBase<List<DataLinkData>> callback) {
        // Same request shape as handleField, but sent to the handleLinks path and mapped to
        // DataLinkData items.
        Map<String, Object> args = new HashMap<>();
        args.put("paramStr", paramStr);
        String jsonStr = JSON.toJSONString(args);
        RequestHandle handle = mClient.postJson(OAUrlHelper.buildUrl(mUsername, "/rs/m/workflow/formInstanceHelper/handleLinks"), jsonStr, new ListHttpResponseHandler<>(mContext, callback, DataLinkData.class));
        return new AlvedexDataRequestHandle(handle);
    }

    /**
     * 获取抄送案件
     * @param page
     * @param rows
     * @param status
     * @param caseName
     * @param keyinfo
     * @param priority
     * @param initiatorId
     * @param startTimeBegin
     * @param startTimeEnd
     * @param callback
     */
    @Override
    public IDataRequestHandle queryTodoCopy(Integer page, Integer rows, Integer status, String caseName, String keyinfo, Integer priority, String initiatorId, String startTimeBegin, String startTimeEnd, final ICallbackBase<List<CaseStep>> callback) {
        // Nine filters form the JSON body; the paging values travel inside it rather than as form
        // params.
        Map<String, Object> args = new HashMap<>();
        args.put("page", page);
        args.put("rows", rows);
        args.put("status", status);
        args.put("caseName", caseName);
        args.put("keyinfo", keyinfo);
        args.put("priority", priority);
        args.put("initiatorId", initiatorId);
        args.put("startTimeBegin", startTimeBegin);
        args.put("startTimeEnd", startTimeEnd);
        String jsonStr = JSON.toJSONString(args);
        // Paged result of CaseStep items, the same type queryCaseByAdvanced returns.
        RequestHandle handle = mClient.postJson(OAUrlHelper.buildUrl(mUsername, "/rs/m/workflow/processHelper/queryTodoCopy"), jsonStr, new PageHttpResponseHandler<>(mContext, callback, CaseStep.class));
        return new AlvedexDataRequestHandle(handle);
    }

    /**
     * 获取抄送详情信息
     * @param caseId
     * @param copyId
     * @param copyUserId
     * @param callback
     */
    @Override
    public IDataRequestHandle getTodoCopy(String caseId, String copyId, String copyUserId, final ICallbackBase<CaseDetail> callback) {
        // The three ids are sent as form params. The result is one CaseDetail, the same type
        // getCaseInfo returns.
        RequestParams args = new RequestParams();
        args.put("caseId", caseId);
        args.put("copyId", copyId);
        args.put("copyUserId", copyUserId);
        RequestHandle handle = mClient.post(OAUrlHelper.buildUrl(mUsername, "/rs/m/workflow/processHelper/getTodoCopy", args), args, new ObjectHttpResponseHandler<>(mContext, callback, CaseDetail.class));
        return new AlvedexDataRequestHandle(handle);
    }
}
