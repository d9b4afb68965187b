/*
 * Holds the relative service paths of the workflow server and builds absolute request URLs from
 * UrlHelper.BASE_URL. Workflow calls get the PATH_WORKFLOW context between the base and the
 * service path, and the RequestParams text is appended after '?'. buildFileUrl leaves out that
 * context for the file-service paths. The two three-argument methods write the context as a
 * constant or as a literal and give the same URL for the same path and params.
 */
package com.alvedex.android.workflow.http.helper;

import com.alvedex.android.libs.http.helper.UrlHelper;
import com.loopj.android.http.RequestParams;

public class OAUrlHelper {
    /**
     * Inserted after BASE_URL by buildUrl; the service paths below start with /rs/m/workflow, so a
     * built URL names workflow twice, e.g. BASE_URL/workflow/rs/m/workflow/processService/agree.
     */
    public static final String PATH_WORKFLOW = "/workflow";
    public static final String URL_ACCEPT_DELEGATE = "/rs/m/workflow/processService/acceptDelegate";
    public static final String URL_AGREE = "/rs/m/workflow/processService/agree";
    public static final String URL_BACK = "/rs/m/workflow/processService/back";
    public static final String URL_BATCH_SUBMIT = "/rs/m/workflow/processService/batchSubmit";
    public static final String URL_CANCLE_DELEGATE = "/rs/m/workflow/processService/cancelDelegate";
    public static final String URL_CANCLE_FROZEN_CASE = "/rs/m/workflow/processService/cancelFrozenCase";
    public static final String URL_CHECK_SATISFY_CONDITION = "/rs/m/workflow/processHelper/checkSatisfyCondition";
    public static final String URL_COLLABORATIVE_PROCESS = "/rs/m/workflow/processService/collaborativeProcess";
    public static final String URL_COPY_PROCESS = "/rs/m/workflow/processService/copyProcess";
    public static final String URL_COUNT_MESSAGE = "/rs/m/workflow/processHelper/countMessage";
    public static final String URL_DELEGATE = "/rs/m/workflow/processService/delegate";
    public static final String URL_DELETE_CASE = "/rs/m/workflow/processService/deleteCase";
    public static final String URL_DELETE_DRAFT = "/rs/m/workflow/caseInitiateService/deleteDraftbox";
    public static final String URL_FILE_DELETE = "/rs/m/workflow/processService/deleteAttachment";
    /**
     * The two file-service paths begin with /fs rather than /rs/m/workflow; through buildFileUrl
     * they become BASE_URL/fs/rs/m/file/fileService/downloadFile plus the query, with no /workflow
     * segment.
     */
    public static final String URL_FILE_DOWNLOAD = "/fs/rs/m/file/fileService/downloadFile";
    public static final String URL_FILE_UPLOAD = "/fs/rs/m/file/fileService/uploadFile";
    public static final String URL_FROZEN_CASE = "/rs/m/workflow/processService/frozenCase";
    public static final String URL_GET_CASE_INFO = "/rs/m/workflow/processHelper/getCaseInfo";
    public static final String URL_GET_DRAFT_INFO = "/rs/m/workflow/caseInitiateHelper/getDraftInfo";
    public static final String URL_GET_INITIATE_INFO = "/rs/m/workflow/caseInitiateHelper/getInitiateInfo";
    public static final String URL_GET_TO_DO_COPY = "/rs/m/workflow/processHelper/getTodoCopy";
    public static final String URL_GET_TO_DO_INFO = "/rs/m/workflow/processHelper/getToDoInfo";
    public static final String URL_HANDLE_FIELD = "/rs/m/workflow/formInstanceHelper/handleField";
    public static final String URL_HANDLE_LINKS = "/rs/m/workflow/formInstanceHelper/handleLinks";
    public static final String URL_INITIATE_PROCESS = "/rs/m/workflow/caseInitiateService/initiateProcess";
    public static final String URL_QUERY_ALL_CATEGORIES = "/rs/m/workflow/categoryHelper/queryAllCategories";
    public static final String URL_QUERY_BACK_STEP_INFOS = "/rs/m/workflow/processHelper/queryBackStepInfos";
    public static final String URL_QUERY_CANINITIATE_MODELS = "/rs/m/workflow/caseInitiateHelper/queryCanInitiateModels";
    public static final String URL_QUERY_CASE_BY_ADVANCED = "/rs/m/workflow/processHelper/queryCaseByAdvanced";
    public static final String URL_QUERY_CASE_STATUS = "/rs/m/workflow/processHelper/queryCaseStatus";
    public static final String URL_QUERY_CATEGORIES = "/rs/m/workflow/categoryHelper/queryCategories";
    public static final String URL_QUERY_DRAFT_BOX = "/rs/m/workflow/caseInitiateHelper/queryDraftbox";
    public static final String URL_QUERY_FREQUENTLY_USE_PROCESS = "/rs/m/workflow/caseInitiateHelper/queryFrequentlyUseProcess";
    public static final String URL_QUERY_HABIT_EXECUTORS = "/rs/m/workflow/processHelper/queryHabitExecutors";
    public static final String URL_QUERY_HANDLED_CASE = "/rs/m/workflow/processHelper/queryHandledCase";
    public static final String URL_QUERY_MENUS = "/rs/m/workflow/menuHelper/queryMenus";
    public static final String URL_QUERY_MY_CASES = "/rs/m/workflow/processHelper/queryMyCases";
    public static final String URL_QUERY_NEXT_STEPS = "/rs/m/workflow/processHelper/queryNextSteps";
    public static final String URL_QUERY_ORGS = "/rs/m/workflow/processHelper/queryOrgs";
    public static final String URL_QUERY_ORGS_TREE = "/rs/m/workflow/processHelper/queryOrgsTree";
    public static final String URL_QUERY_PROCESS_SCHEDULES = "/rs/m/workflow/processHelper/queryProcessSchedules";
    public static final String URL_QUERY_TO_DO_CASE_STEPS = "/rs/m/workflow/processHelper/queryTodoCaseSteps";
    public static final String URL_QUERY_TO_DO_COPY = "/rs/m/workflow/processHelper/queryTodoCopy";
    public static final String URL_QUERY_USERS_BY_ORG = "/rs/m/workflow/processHelper/queryUsersByOrg";
    public static final String URL_QUERY_USER_TREE = "/rs/m/workflow/processHelper/queryUserTree";
    public static final String URL_RECALL_CASE = "/rs/m/workflow/processService/recallCase";
    public static final String URL_REFUSE_DELEGATE = "/rs/m/workflow/processService/refuseDelegate";
    public static final String URL_SAVE = "/rs/m/workflow/processService/save";
    public static final String URL_SAVE_AS_DRAFT = "/rs/m/workflow/caseInitiateService/saveAsDraft";
    public static final String URL_SAVE_DOCUMENT = "/rs/m/workflow/processService/saveDocument";
    public static final String URL_STOP = "/rs/m/workflow/processService/stop";
    public static final String URL_SUBMIT_COLLABORATIVE = "/rs/m/workflow/processService/submitCollaborative";
    public static final String URL_UPDATE_DELEGATE = "/rs/m/workflow/delegateRuleService/updateDelegateRuleStatus";
    public static final String URL_URGE_STEP = "/rs/m/workflow/processService/urgeStep";

    /**
     * relativeUrl must begin with '/', since nothing is placed between PATH_WORKFLOW and it.
     */
    public static String buildUrl(String relativeUrl, RequestParams params) {
        // Spaces in the params' text become '+', the form encoding of a space; the pattern is a
        // single space, so tabs and other characters stay as they are. Example: a query text of
        // "title=a b" becomes "title=a+b".
        String query = params.toString().replaceAll(" ", "+");
        // The '?' is added in every case, so params whose text is empty leave the URL ending in
        // '?'.
        return UrlHelper.BASE_URL + PATH_WORKFLOW + relativeUrl + "?" + query;
    }

    public static String buildFileUrl(String relativeUrl, RequestParams params) {
        String query = params.toString().replaceAll(" ", "+");
        // Same query handling as buildUrl, but relativeUrl goes straight after BASE_URL, for paths
        // that carry their own context, such as URL_FILE_UPLOAD.
        return UrlHelper.BASE_URL + relativeUrl + "?" + query;
    }

    /**
     * Gives the workflow URL with no query string. Because another two-argument buildUrl takes
     * (String, RequestParams), a call whose second argument is a bare null literal is ambiguous
     * and does not compile without a cast.
     */
    public static String buildUrl(String userName, String url) {
        return UrlHelper.BASE_URL + "/workflow" + url;
    }

    /**
     * Builds the same string as buildUrl(relativeUrl, params) for the same path and params; the
     * literal "/workflow" equals PATH_WORKFLOW.
     */
    public static String buildUrl(String userName, String url, RequestParams params) {
        String query = params.toString().replaceAll(" ", "+");
        return UrlHelper.BASE_URL + "/workflow" + url + "?" + query;
    }
}
