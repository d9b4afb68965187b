/*
 * Singleton that posts organisation queries to the workflow server and turns the replies into
 * lists for the caller's callback. Each public method builds a URL from the user id and a path and
 * posts through AlvedexHttpClient. An anonymous handler then forwards start and finish, parses the
 * body into a ResultObject, and either parses its data field into beans or reports the server's
 * error code and message. queryOrgsTree and queryUserTree also flatten the returned trees into one
 * list. Each node in that list carries a hash-based nodeId and nodePid and a leaf flag, and
 * branches that lead to nothing shown are dropped. The Context lives in a static field that each
 * getInstance call replaces, and every request reads it.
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
import com.alvedex.android.libs.http.interfaces.ICallbackBase;
import com.alvedex.android.libs.http.interfaces.IDataRequestHandle;
import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.workflow.bean.Executor;
import com.alvedex.android.workflow.bean.Org;
import com.alvedex.android.workflow.bean.OrgNode;
import com.alvedex.android.workflow.bean.OrgStruct;
import com.alvedex.android.workflow.http.helper.OAUrlHelper;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.Header;

public class OrgModel {

    private Logger logger = Logger.getLogger(OrgModel.class);

    /**
     * Static, and overwritten by every getInstance call. Requests use whichever Context was passed
     * most recently, both for the HTTP client and for failure messages.
     */
    private static Context mContext;

    /**
     * Created lazily by getInstance; later calls return the same object.
     */
    private static OrgModel mInstance;

    private OrgModel() {
    }

    /**
     * The context is assigned before the null check, so callers that get an existing instance
     * still replace it. The second null check inside the lock stops two threads that both saw null
     * from each building an instance.
     */
    public static OrgModel getInstance(Context context) {
        mContext = context;
        if (null  == mInstance) {
            synchronized (OrgModel.class) {
                if (null == mInstance) {
                    mInstance = new OrgModel();
                }
            }
        }
        return mInstance;
    }

    /**
     * 查询所有部门集合
     */
    public IDataRequestHandle queryOrgs(String userId, final ICallbackBase<List<Org>> callback) {

        RequestParams params = new RequestParams();

        String url = OAUrlHelper.buildUrl(userId,
                "/rs/m/workflow/processHelper/queryOrgs", params);

        // The handler maps each outcome onto the callback. onStart and onFinish are forwarded, a
        // parsed result goes to onSuccess, and parse errors, server errors and HTTP failures go to
        // onFailed with a code and a message from AlvedexValidate.
        RequestHandle handle = AlvedexHttpClient.getInstance(mContext).post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                logger.d("onStart");
                callback.onStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                logger.d("onFinish");
                callback.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                logger.d("onSuccess");
                logger.d("responseString = " + responseString);

                ResultObject resultObject;

                // A body that is not valid JSON ends here with code JSON_PARSE_ERROR. The return
                // keeps the success branch from reading an unset result.
                try {
                    resultObject = JSON.parseObject(responseString, ResultObject.class);
                } catch (Exception e) {
                    int failuerCode = ResultCodeConstant.JSON_PARSE_ERROR;
                    callback.onFailed(failuerCode, AlvedexValidate.getFailureMsg(mContext, failuerCode));
                    return;
                }

                // isSuccess judges the parsed envelope. Only on success is the data field, itself
                // a JSON string, parsed a second time as an array of Org.
                if (AlvedexValidate.isSuccess(resultObject)) {
                    String data = resultObject.getData();
                    logger.d("data = " + data);
                    List<Org> orgList = JSON.parseArray(data, Org.class);
                    callback.onSuccess(orgList);
                } else {
                    callback.onFailed(AlvedexValidate.getErrCode(resultObject),
                            AlvedexValidate.getErrMsg(mContext, resultObject));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                logger.d("onFailure");
                // The HTTP status is mapped to an app failure code, and the message is then looked
                // up for that code.
                int failureCode = AlvedexValidate.getFailureCode(statusCode);
                callback.onFailed(failureCode, AlvedexValidate.getFailureMsg(mContext, failureCode));
            }
        });

        return new AlvedexDataRequestHandle(handle);
    }

    /**
     * 根据已选人员转换为树结构
     */
    public IDataRequestHandle queryOrgsTree(String userId, final List<Executor> executorList,
                                            final ICallbackBase<List<OrgStruct>> callback) {

        RequestParams params = new RequestParams();

        String url = OAUrlHelper.buildUrl(userId,
                "/rs/m/workflow/processHelper/queryOrgsTree", params);

        RequestHandle handle = AlvedexHttpClient.getInstance(mContext).post(url,
                params, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                logger.d("onStart");
                callback.onStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                logger.d("onFinish");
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
                    int failuerCode = ResultCodeConstant.JSON_PARSE_ERROR;
                    callback.onFailed(failuerCode, AlvedexValidate.getFailureMsg(mContext, failuerCode));
                    return;
                }

                if (AlvedexValidate.isSuccess(resultObject)) {

                    String data = resultObject.getData();
                    logger.d("data = " + data);

                    // 结果集
                    List<OrgStruct> resultList = new ArrayList<>();

                    // Parsing the data and building the tree share this try. A malformed data
                    // array, a null executor list, or a null user id or org id therefore ends in
                    // JSON_PARSE_ERROR instead of a thrown exception. Executors are added before
                    // any org, so all leaves come first in the result, and their parent hashes are
                    // ready when the orgs are checked.
                    try {
                        // 原始的部门结构树
                        List<OrgStruct> orgStructList = JSON.parseArray(data, OrgStruct.class);

                        // 把人员放到节点集合中
                        Set<Integer> executorNodePidSet = addExecutorToResultList(executorList, resultList);

                        // 添加有效的节点
                        parseOrgStructList(orgStructList, executorNodePidSet, resultList);
                    } catch (Exception e) {
                        int failuerCode = ResultCodeConstant.JSON_PARSE_ERROR;
                        callback.onFailed(failuerCode, AlvedexValidate.getFailureMsg(mContext, failuerCode));
                        return;
                    }

                    // The list is flat: executor leaves first, then orgs, each child ahead of its
                    // parent. The tree is carried only by nodeId and nodePid, not by nesting.
                    callback.onSuccess(resultList);
                } else {
                    callback.onFailed(AlvedexValidate.getErrCode(resultObject),
                            AlvedexValidate.getErrMsg(mContext, resultObject));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                logger.d("onFailure");
                int failureCode = AlvedexValidate.getFailureCode(statusCode);
                callback.onFailed(failureCode, AlvedexValidate.getFailureMsg(mContext, failureCode));
            }
        });

        return new AlvedexDataRequestHandle(handle);
    }

    /**
     * 把人员放到节点集合中
     *
     * @return 人员所在部门节点Id的集合
     */
    private Set<Integer> addExecutorToResultList(List<Executor> executorList, List<OrgStruct> resultList) {
        // Makes one leaf per org path of each executor, so an executor listed under two orgs
        // appears twice, and executors with no org paths are skipped. The returned set holds the
        // nodePid hashes the leaves point to.
        Set<Integer> executorNodePidSet = new HashSet<>();
        for (Executor executor : executorList) {
            List<String> orgPathsList = executor.getOrgPaths();
            if (null == orgPathsList || orgPathsList.size() == 0) continue;
            for (String orgPaths : orgPathsList) {
                OrgStruct orgStruct = new OrgStruct();
                logger.d("executor = " + executor);
                orgStruct.setExecutor(executor);
                orgStruct.setId(executor.getUserId());
                // nodeId is the String.hashCode of the user id. nodePid below hashes the org id in
                // the same way parseOrgStructList hashes org ids, which is how a leaf links to its
                // org node.
                orgStruct.setNodeId(executor.getUserId().hashCode());

                // 得到部门Id
                String orgId = orgPaths.substring(orgPaths.lastIndexOf("/") + 1);
                // The org id is the text after the last slash: a path "a/b/c" gives "c". A path
                // without a slash gives the whole string, because lastIndexOf returns -1 and
                // substring starts at 0.
                orgStruct.setNodePid(orgId.hashCode());
                orgStruct.setParentId(orgId);
                orgStruct.setLeaf(true);
                resultList.add(orgStruct);
                executorNodePidSet.add(orgStruct.getNodePid());
            }
        }
        return executorNodePidSet;
    }

    /**
     * 添加有效的节点
     */
    private void parseOrgStructList(List<OrgStruct> orgStructList, Set<Integer> executorNodePidSet,
                                    List<OrgStruct> resultList) {
        for (OrgStruct orgStruct: orgStructList) {
            // A top-level org gets nodePid only when parentId is non-empty; otherwise it keeps the
            // nodePid it was parsed with.
            orgStruct.setNodeId(orgStruct.getId().hashCode());
            if (!TextUtils.isEmpty(orgStruct.getParentId())) {
                orgStruct.setNodePid(orgStruct.getParentId().hashCode());
            }
            orgStruct.setLeaf(false);
            // A top-level org is added only after its kept descendants, and only if at least one
            // of them was kept or it directly holds an executor.
            boolean isTrue = addChildrenToResultList(orgStruct, executorNodePidSet, resultList);
            if (isTrue || executorNodePidSet.contains(orgStruct.getNodeId())) resultList.add(orgStruct);
        }
    }

    /**
     * 循环递归节点，当然只添加最终的可显示节点
     */
    private boolean addChildrenToResultList(OrgStruct orgStruct, Set<Integer> executorNodePidSet, List<OrgStruct> resultList) {
        // Returns whether any descendant was kept. With no children list, it returns whether the
        // org itself holds an executor; the caller repeats that check anyway, so the result is the
        // same. An empty children list returns false.
        boolean isTrue = false;
        List<OrgStruct> childrenOrgStructList = orgStruct.getChildren();
        if (null == childrenOrgStructList) {
            return executorNodePidSet.contains(orgStruct.getNodeId());
        }

        for (OrgStruct childrenOrgStruct: childrenOrgStructList) {
            childrenOrgStruct.setNodeId(childrenOrgStruct.getId().hashCode());
            // Unlike at the top level, a child's parentId is hashed with no empty check, so a null
            // one throws, and queryOrgsTree reports that as JSON_PARSE_ERROR.
            childrenOrgStruct.setNodePid(childrenOrgStruct.getParentId().hashCode());
            childrenOrgStruct.setLeaf(false);
            logger.d("childrenOrgStruct = " + childrenOrgStruct);
            boolean isOK = addChildrenToResultList(childrenOrgStruct, executorNodePidSet, resultList);
            // Example: top-level org A has child B, and B holds an executor. B has no children
            // list, so its call returns true and B is added. isTrue becomes true, and
            // parseOrgStructList then adds A, giving [leaf, B, A].
            if (isOK || executorNodePidSet.contains(childrenOrgStruct.getNodeId())) {
                resultList.add(childrenOrgStruct);
                isTrue = true;
            }
        }
        return isTrue;
    }

    /**
     * 查询用户部门树
     */
    public IDataRequestHandle queryUserTree(String userId, final ICallbackBase<List<OrgNode>> callback) {

        // fastjson serialises the empty map as {}, so the request body is an empty JSON object.
        HashMap<String, Object> map = new HashMap<String, Object>();

        String json = JSON.toJSONString(map);

        RequestHandle handle = AlvedexHttpClient.getInstance(mContext).postJson(
                OAUrlHelper.buildUrl(userId, "/rs/m/workflow/processHelper/queryUserTree"),
                json,
                new TextHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        logger.d("onStart");
                        callback.onStart();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        logger.d("onFinish");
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
                            int failuerCode = ResultCodeConstant.JSON_PARSE_ERROR;
                            callback.onFailed(failuerCode, AlvedexValidate.getFailureMsg(mContext, failuerCode));
                            return;
                        }

                        if (AlvedexValidate.isSuccess(resultObject)) {
                            String data = resultObject.getData();
                            logger.d("data = " + data);
                            List<OrgNode> orgNodeList = JSON.parseArray(data, OrgNode.class);
                            List<OrgNode> resultList = new ArrayList<>();
                            // A null parent marks the top level. Those nodes keep the nodePid and
                            // parentId they were parsed with, while every deeper node gets both
                            // from its parent's id.
                            addNodeChildrenToResultList(null, orgNodeList, resultList);
                            callback.onSuccess(resultList);
                        } else {
                            callback.onFailed(AlvedexValidate.getErrCode(resultObject),
                                    AlvedexValidate.getErrMsg(mContext, resultObject));
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        logger.d("onFailure");
                        int failureCode = AlvedexValidate.getFailureCode(statusCode);
                        callback.onFailed(failureCode, AlvedexValidate.getFailureMsg(mContext, failureCode));
                    }
                });

        return new AlvedexDataRequestHandle(handle);
    }

    // 递归添加节点：叶子节点总是添加，父节点仅在其下有可显示的子节点时添加
    private boolean addNodeChildrenToResultList(OrgNode parentNode, List<OrgNode> orgNodeList, List<OrgNode> resultList) {
        // A node is a leaf when isParent is false. A parent is recursed into first and is added
        // after its descendants only if that call added something. Example: if P holds leaf L, L
        // is added with nodePid set to the hash of P's id, the call returns true, and P follows.
        // If P holds only an empty parent Q, Q's call returns false, so Q is skipped and then P is
        // skipped too.
        boolean isTrue = false;
        if (null != orgNodeList) {
            for (OrgNode orgNode: orgNodeList) {
                boolean isLeaf = orgNode.isParent() ? false : true;
                if (!isLeaf) {
                    if (!addNodeChildrenToResultList(orgNode, orgNode.getChildren(), resultList)) {
                        continue;
                    }
                }
                // nodeId is set only after the recursion, but the children were linked through
                // parentNode.getId().hashCode(), the same value assigned here, so the links match.
                orgNode.setNodeId(orgNode.getId().hashCode());
                if (null != parentNode) {
                    orgNode.setNodePid(parentNode.getId().hashCode());
                    orgNode.setParentId(parentNode.getId());
                }
                orgNode.setIsLeaf(isLeaf);
                resultList.add(orgNode);
                isTrue = true;
            }
        }
        return isTrue;
    }

}
