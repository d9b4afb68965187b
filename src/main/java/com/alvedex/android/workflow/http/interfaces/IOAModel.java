/*
 * Declares the requests the app can make to the workflow server. They cover reading to-do items
 * and cases, approving, saving, sending back, recalling, stopping, freezing and deleting cases,
 * and searching processes and case lists. They also cover looking up organisations and executors,
 * and handling drafts, attachments, delegation, collaboration and batch submission. Every method
 * returns an IDataRequestHandle and passes its outcome to the callback given as its last argument.
 * The callback's type parameter names the result, so callers read results in the callback rather
 * than from the return value.
 */
package com.alvedex.android.workflow.http.interfaces;

import com.alvedex.android.libs.http.interfaces.ICallbackBase;
import com.alvedex.android.libs.http.interfaces.IDataRequestHandle;
import com.alvedex.android.libs.http.interfaces.IProgressCallback;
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

import java.util.List;
import java.util.Map;

/**
 * OrgModel and SponsorModel have methods with the same names that take a leading userId, but
 * queryOrgs, queryOrgsTree, queryUserTree, loadSponsorDetail and commitSponsorDetail here take no
 * user argument.
 */
public interface IOAModel {

   IDataRequestHandle getToDoInfo(String processId, String stepId,
                      ICallbackBase<ToDoDetail> callback);

   IDataRequestHandle getTodoCopy(String processId, String stepId, String caseId,
                              ICallbackBase<CaseDetail> callback);

   /**
    * Sends the opinion, form data, urgency flag, start id and a list of user ids for one process
    * step. The Void callback reports completion without a payload. Because isUrgent is a boxed
    * Integer, the type allows null.
    */
   IDataRequestHandle agree(String processId, String stepId, List<String> userIdList,
                       String opinion, Integer isUrgent, String formData, String startId,
                       ICallbackBase<Void> callback);

   IDataRequestHandle save(String processId, String stepId, String opinion, String formData,
                       ICallbackBase<Void> callback);

   IDataRequestHandle back(String processId, String stepId, String nextStepId,
                       String opinion, String formData, String startId,
                       ICallbackBase<Void> callback);

   IDataRequestHandle getCaseInfo(String processId, ICallbackBase<CaseDetail> callback);

   /**
    * The Boolean answer comes through the callback rather than the return value, so code that
    * branches on the condition must wait for onSuccess.
    */
   IDataRequestHandle checkSatisfyCondition(String caseId, String processId, Integer priority,
                                   ICallbackBase<Boolean> callback);

   /**
    * Paging here uses primitive ints, so pageIndex and pageSize cannot be null. queryDraftbox,
    * queryTodoCopy and queryCaseByAdvanced take Integer paging arguments instead.
    */
   IDataRequestHandle searchWorkFlowList(String keyword, int pageIndex, int pageSize,
                                   ICallbackBase<List<WorkFlow>> callback);

   IDataRequestHandle loadCommonWorkFlowList(int maxCount, ICallbackBase<List<WorkFlow>> callback);

   IDataRequestHandle handleField(String caseId, ICallbackBase<List<FieldData>> callback);

   IDataRequestHandle handleLinks(String caseId, ICallbackBase<List<DataLinkData>> callback);

   IDataRequestHandle queryMyCases(String keyword, String creator,
                         int pageIndex, int pageSize, ICallbackBase<List<CaseStep>> callback);

   IDataRequestHandle queryCaseStatus(String caseId, String userId,
                          ICallbackBase<Integer> callback);

   IDataRequestHandle queryCategories(ICallbackBase<List<Category>> callback);

   IDataRequestHandle queryDraftbox(String userId, String keyword, Integer pageIndex,
                                     Integer pageSize, ICallbackBase<List<Draft>> callback);

   IDataRequestHandle saveDocument(String userId, String processId, String processModelId,
                           String name, String formData, String attachments,
                           String docNumber, String docUnit, ICallbackBase<RspSaveDocument> callback);

   IDataRequestHandle queryOrgs(ICallbackBase<List<Org>> callback);

   /**
    * The executor list is an input to the tree. OrgModel.queryOrgsTree turns each executor's org
    * paths into leaf nodes and keeps only the org branches that lead to them.
    */
   IDataRequestHandle queryOrgsTree(List<Executor> executorList,
                              ICallbackBase<List<OrgStruct>> callback);

   IDataRequestHandle queryUserTree(ICallbackBase<List<OrgNode>> callback);

   IDataRequestHandle queryUsersByOrg(String orgId, String keyword, String processModelId,
                           Integer pageSize, ICallbackBase<List<Executor>> callback);

   IDataRequestHandle queryHabitExecutors(Map<String, Executor> map, String keyword, Integer size,
                                  ICallbackBase<List<Executor>> callback);

   IDataRequestHandle queryMenus(ICallbackBase<List<ApprovalMenu>> callback);

   /**
    * Here caseStatus is an Integer and poolId a String, while queryCaseByAdvanced takes caseStatus
    * as a String and poolId as an Integer. Values cannot be passed from one method to the other
    * without converting them.
    */
   IDataRequestHandle queryTodoCopy(Integer caseStatus, Integer isUrgent,
                                  Integer pageIndex, String caseTitle,
                                  String creator, Integer pageSize,
                                  String poolId, String startTime,
                                  String endTime, ICallbackBase<List<CaseStep>> callback);

   IDataRequestHandle queryAllCategories(ICallbackBase<List<CategoryBean>> callback);

   IDataRequestHandle queryCaseByAdvanced(Integer isUrgent,
                                String caseStatus,
                                String processId,
                                Integer pageIndex, Integer pageSize,
                                String startTime,
                                String endTime, Integer poolId,
                                String keyword, String applicant,
                                String opinion, Integer recordCode,
                                ICallbackBase<List<CaseStep>> callback);

   IDataRequestHandle queryHandledCase(String keyword,
                             String processId, int pageIndex,
                             int pageSize, ICallbackBase<List<CaseStep>> callback);

   IDataRequestHandle queryTodoCaseSteps(String keyword,
                               String processId, int pageIndex,
                               int pageSize, ICallbackBase<List<CaseStep>> callback);

   /**
    * userId is an Integer here, while every other method in this interface takes user ids as
    * Strings.
    */
   IDataRequestHandle queryNextSteps(String caseId, String processId,
                           Integer userId, String orgId,
                           ICallbackBase<List<NextStep>> callback);

   IDataRequestHandle queryBackStepInfos(String caseId, ICallbackBase<List<LastStep>> callback);

   /**
    * Yields the same SponsorDetail type as loadSponsorDetail, so both results can be handled by
    * the same code.
    */
   IDataRequestHandle getDraftInfo(String improveId,  String modelId,
                       ICallbackBase<SponsorDetail> callback);

   IDataRequestHandle deleteDraft(String improveId, ICallbackBase<Void> callback);

   /**
    * save reports Void, but this callback delivers a String result.
    */
   IDataRequestHandle saveAsDraft(String processId,
                      String processTitle, String recordCode,
                      String formData, String opinion,
                      ICallbackBase<String> callback);

   IDataRequestHandle recallCase(String stepId, ICallbackBase<Void> callback);

   IDataRequestHandle loadSponsorDetail(String processModelStoreId,
                            ICallbackBase<SponsorDetail> callback);

   /**
    * The first argument is named caseId here. SponsorModel.commitSponsorDetail names it processId
    * and sends it under the JSON key caseId. priority is a primitive int, so it cannot be null.
    */
   IDataRequestHandle commitSponsorDetail(String caseId, String processModelId, String orgId,
                               String nextStepKey, List<String> nextExecutorIdList, int priority,
                               String formData, String reason,
                               ICallbackBase<Void> callback);

   /**
    * downloadFile and uploadFile are the only methods here that take an IProgressCallback instead
    * of an ICallbackBase. Both deliver a String result.
    */
   IDataRequestHandle downloadFile(String pathUri, String fileStorePath,
                           String fileName, IProgressCallback<String> callback);

   IDataRequestHandle uploadFile(String filePath,
                       String userid, String caseId, String versionId,
                       IProgressCallback<String> callback);

   /**
    * Unlike the other deletions here, which report Void, this one delivers an Integer result.
    */
   IDataRequestHandle deletedFile(String attachmentId,
                         ICallbackBase<Integer> callback);

   IDataRequestHandle countMessage(ICallbackBase<ToDoCaseCount> callback);

   IDataRequestHandle stop(String caseId, String userid, ICallbackBase<Void> callback);

   IDataRequestHandle deleteCase(String caseId, ICallbackBase<Void> callback);

   IDataRequestHandle urgeStep(String stepId, String caseId, ICallbackBase<Void> callback);

   IDataRequestHandle frozenCase(String caseId, ICallbackBase<Void> callback);

   IDataRequestHandle cancleFrozenCase(String caseId, ICallbackBase<Void> callback);

   /**
    * status is a primitive int, while delegation is cancelled, refused or accepted by a delegateId
    * String with no status.
    */
   IDataRequestHandle updateDelegate(String userId, int status, ICallbackBase<Void> callback);

   IDataRequestHandle cancleDelegate(String delegateId, ICallbackBase<Void> callback);

   IDataRequestHandle refuseDelegate(String delegateId, ICallbackBase<Void> callback);

   IDataRequestHandle acceptDelegate(String delegateId, ICallbackBase<Void> callback);

   IDataRequestHandle queryProcessSchedules(String processId, int pageIndex, int pageSize,
                                   ICallbackBase<List<Schedule>> callback);

   IDataRequestHandle delegate(String userId, List<String> toUserIdList,
                     String remark, String processId,
                     ICallbackBase<Void> callback);

   IDataRequestHandle collaborativeProcess(String userId, List<String> userIdList,
                                   String remark, String processId,
                                   ICallbackBase<Void> callback);

   IDataRequestHandle copyProcess(String userId, List<String> userIdList,
                        String remark, String processId,
                        ICallbackBase<Void> callback);

   IDataRequestHandle submitCollaborative(String userId, String caseId, Integer collaborative,
                                String remark, ICallbackBase<Void> callback);

   /**
    * pushList is declared as a raw List, so the compiler places no restriction on its element
    * type.
    */
   IDataRequestHandle batchSubmit(List pushList,
                        ICallbackBase<List<BatchSubmitResult>> callback);

}
