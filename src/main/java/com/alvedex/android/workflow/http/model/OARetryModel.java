package com.alvedex.android.workflow.http.model;

import android.content.Context;

import com.alvedex.android.libs.http.AlvedexRetryExecutor;
import com.alvedex.android.libs.http.bean.User;
import com.alvedex.android.libs.http.interfaces.ICallbackBase;
import com.alvedex.android.libs.http.interfaces.IDataRequestHandle;
import com.alvedex.android.libs.http.interfaces.IProgressCallback;
import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.loginproducts.ILoginProduct;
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
import com.alvedex.android.workflow.http.interfaces.IOAModel;
import com.alvedex.android.workflow.observable.TodoObservable;

import java.util.List;
import java.util.Map;

/**
 * Decorator over OAModel. It runs almost every request through a AlvedexRetryExecutor, and it
 * listens to login events to reset or set up OAModel and the to-do counts. Each wrapped method has
 * the same shape: build an executor around one OAModel call, start it with doAction, then hand the
 * executor back as the request handle. uploadFile, downloadFile and countMessage are the
 * exceptions and call OAModel directly.
 */
public class OARetryModel implements IOAModel, ILoginProduct.LoginListener {

    /**
     * The single instance, built lazily by getInstance and never cleared or replaced anywhere in
     * this class.
     */
    private static OARetryModel mInstance;
    private Context mContext;
    /**
     * Set once in the constructor; every wrapped execute, every direct call and every login hook
     * goes through this one reference.
     */
    private OAModel mOAModel;
    private Logger logger = Logger.getLogger(OARetryModel.class);

    /**
     * Private, so instances come only from getInstance; OAModel is resolved with the same context,
     * so both objects are tied to the first caller's context.
     */
    private OARetryModel(Context context) {
        mContext = context;
        mOAModel = OAModel.getInstance(context);
    }

    /**
     * The context argument matters only on the call that creates the instance; later calls, even
     * with a different context, get the object built with the first one.
     */
    public static OARetryModel getInstance(Context context) {
        // This unlocked test lets every call after creation return without taking the class lock.
        if (mInstance == null) {
            synchronized (OARetryModel.class) {
                // Re-tested under the lock because another thread may have created the instance
                // between the outer test and acquiring the lock; without it two instances could be
                // built.
                if (mInstance == null) {
                    mInstance = new OARetryModel(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * Every wrapped method below has the same shape. Its parameters are final so the anonymous
     * executor can capture them, and each execute reuses the values captured when this method was
     * called.
     */
    @Override
    public IDataRequestHandle loadCommonWorkFlowList(final int limit, final ICallbackBase<List<WorkFlow>> callback) {
        // The caller's callback is given to the executor, not to OAModel; the executor decides
        // what callbackWrapper it hands to execute.
        AlvedexRetryExecutor<List<WorkFlow>> alvedexRetryExecutor = new AlvedexRetryExecutor<List<WorkFlow>>(mContext, callback) {
            @Override
            protected IDataRequestHandle execute(ICallbackBase<List<WorkFlow>> callbackWrapper) {
                // Passes callbackWrapper, never callback; handing the caller's callback to OAModel
                // here would bypass the executor entirely.
                return mOAModel.loadCommonWorkFlowList(limit, callbackWrapper);
            }
        };

        // doAction is invoked before returning, so the caller gets an executor that has already
        // been acted on and must not start it again.
        alvedexRetryExecutor.doAction();
        // The handle is the executor object, so anything the caller does through
        // IDataRequestHandle acts on the executor rather than on the handle OAModel produced
        // inside execute.
        return alvedexRetryExecutor;
    }

    /**
     * Takes no request arguments; the anonymous executor captures only the enclosing instance,
     * through which it reaches mOAModel.
     */
    @Override
    public IDataRequestHandle queryCategories(final ICallbackBase<List<Category>> callback) {
        AlvedexRetryExecutor<List<Category>> alvedexRetryExecutor = new AlvedexRetryExecutor<List<Category>>(mContext, callback) {
            @Override
            protected IDataRequestHandle execute(ICallbackBase<List<Category>> callbackWrapper) {
                return mOAModel.queryCategories(callbackWrapper);
            }
        };

        alvedexRetryExecutor.doAction();
        return alvedexRetryExecutor;
    }

    /**
     * modelName, page and rows are fixed at call time. Another page needs a new call to this
     * method, because the old executor keeps sending the values it captured.
     */
    @Override
    public IDataRequestHandle searchWorkFlowList(final String modelName, final int page, final int rows, final ICallbackBase<List<WorkFlow>> callback) {
        AlvedexRetryExecutor<List<WorkFlow>> alvedexRetryExecutor = new AlvedexRetryExecutor<List<WorkFlow>>(mContext, callback) {
            @Override
            protected IDataRequestHandle execute(ICallbackBase<List<WorkFlow>> callbackWrapper) {
                return mOAModel.searchWorkFlowList(modelName, page, rows, callbackWrapper);
            }
        };

        alvedexRetryExecutor.doAction();
        return alvedexRetryExecutor;
    }

    /**
     * modelId is forwarded without any check here; a null or empty id reaches OAModel unchanged.
     */
    @Override
    public IDataRequestHandle loadSponsorDetail(final String modelId, final ICallbackBase<SponsorDetail> callback) {
        AlvedexRetryExecutor<SponsorDetail> alvedexRetryExecutor = new AlvedexRetryExecutor<SponsorDetail>(mContext, callback) {
            @Override
            protected IDataRequestHandle execute(ICallbackBase<SponsorDetail> callbackWrapper) {
                return mOAModel.loadSponsorDetail(modelId, callbackWrapper);
            }
        };

        alvedexRetryExecutor.doAction();
        return alvedexRetryExecutor;
    }

    /**
     * Nine values are forwarded in the order OAModel declares them. nextExecutorIdList is captured
     * by reference, so changes the caller makes to that list before execute runs are what OAModel
     * receives.
     */
    @Override
    public IDataRequestHandle commitSponsorDetail(final String caseId, final String processModelId, final String orgId, final String nextStepKey, final List<String> nextExecutorIdList, final int priority, final String formData, final String reason, final ICallbackBase<Void> callback) {
        AlvedexRetryExecutor<Void> alvedexRetryExecutor = new AlvedexRetryExecutor<Void>(mContext, callback) {
            @Override
            protected IDataRequestHandle execute(ICallbackBase<Void> callbackWrapper) {
                // caseId, processModelId, orgId and nextStepKey are all String, so swapping two of
                // them still compiles; keep this order aligned with OAModel's signature.
                return mOAModel.commitSponsorDetail(caseId, processModelId, orgId, nextStepKey, nextExecutorIdList, priority, formData, reason, callbackWrapper);
            }
        };

        alvedexRetryExecutor.doAction();
        return alvedexRetryExecutor;
    }

    /**
     * Argument-free like queryCategories; the generic type List<Org> must agree between the
     * executor and the callback, which the compiler enforces.
     */
    @Override
    public IDataRequestHandle queryOrgs(final ICallbackBase<List<Org>> callback) {
        AlvedexRetryExecutor<List<Org>> alvedexRetryExecutor = new AlvedexRetryExecutor<List<Org>>(mContext, callback) {
            @Override
            protected IDataRequestHandle execute(ICallbackBase<List<Org>> callbackWrapper) {
                return mOAModel.queryOrgs(callbackWrapper);
            }
        };

        alvedexRetryExecutor.doAction();
        return alvedexRetryExecutor;
    }

    /**
     * action is a boxed Integer, so callers may pass null and it is forwarded as null. Here action
     * comes before formData, the reverse of checkSatisfyCondition.
     */
    @Override
    public IDataRequestHandle queryNextSteps(final String modelId, final String stepId, final Integer action, final String formData, final ICallbackBase<List<NextStep>> callback) {
        AlvedexRetryExecutor<List<NextStep>> alvedexRetryExecutor = new AlvedexRetryExecutor<List<NextStep>>(mContext, callback) {
            @Override
            protected IDataRequestHandle execute(ICallbackBase<List<NextStep>> callbackWrapper) {
                return mOAModel.queryNextSteps(modelId, stepId, action, formData, callbackWrapper);
            }
        };
        alvedexRetryExecutor.doAction();
        return alvedexRetryExecutor;
    }

    /**
     * executorList is the caller's own list object, captured by reference and handed unchanged to
     * OAModel on each execute.
     */
    @Override
    public IDataRequestHandle queryOrgsTree(final List<Executor> executorList, final ICallbackBase<List<OrgStruct>> callback) {
        AlvedexRetryExecutor<List<OrgStruct>> alvedexRetryExecutor = new AlvedexRetryExecutor<List<OrgStruct>>(mContext, callback) {
            @Override
            protected IDataRequestHandle execute(ICallbackBase<List<OrgStruct>> callbackWrapper) {
                return mOAModel.queryOrgsTree(executorList, callbackWrapper);
            }
        };
        alvedexRetryExecutor.doAction();
        return alvedexRetryExecutor;
    }

    /**
     * page and rows are primitives here, so they can never be null, unlike queryDraftbox; caseName
     * and reason pass through as given, null included.
     */
    @Override
    public IDataRequestHandle queryTodoCaseSteps(final String caseName, final String reason, final int page, final int rows, final ICallbackBase<List<CaseStep>> callback) {
        AlvedexRetryExecutor<List<CaseStep>> alvedexRetryExecutor = new AlvedexRetryExecutor<List<CaseStep>>(mContext, callback) {
            @Override
            protected IDataRequestHandle execute(ICallbackBase<List<CaseStep>> callbackWrapper) {
                return mOAModel.queryTodoCaseSteps(caseName, reason, page, rows, callbackWrapper);
            }
        };
        alvedexRetryExecutor.doAction();
        return alvedexRetryExecutor;
    }

    /**
     * caseId and stepId are both String and go to OAModel in this order; swapping them at a call
     * site compiles but asks for the wrong record.
     */
    @Override
    public IDataRequestHandle getToDoInfo(final String caseId, final String stepId, final ICallbackBase<ToDoDetail> callback) {
        AlvedexRetryExecutor<ToDoDetail> alvedexRetryExecutor = new AlvedexRetryExecutor<ToDoDetail>(mContext, callback) {
            @Override
            protected IDataRequestHandle execute(ICallbackBase<ToDoDetail> callbackWrapper) {
                return mOAModel.getToDoInfo(caseId, stepId, callbackWrapper);
            }
        };
        alvedexRetryExecutor.doAction();
        return alvedexRetryExecutor;
    }

    /**
     * result is a boxed Integer and may be null. The Void type means a successful reply carries no
     * payload through the wrapper.
     */
    @Override
    public IDataRequestHandle submitCollaborative(final String caseId, final String stepId, final Integer result, final String opinion, final ICallbackBase<Void> callback) {
        AlvedexRetryExecutor<Void> alvedexRetryExecutor = new AlvedexRetryExecutor<Void>(mContext, callback) {
            @Override
            protected IDataRequestHandle execute(ICallbackBase<Void> callbackWrapper) {
                return mOAModel.submitCollaborative(caseId, stepId, result, opinion, callbackWrapper);
            }
        };
        alvedexRetryExecutor.doAction();
        return alvedexRetryExecutor;
    }

    /**
     * Takes target executor ids plus a target step key and an Integer result. back instead takes a
     * single targetStepId and no result, so the two are not interchangeable.
     */
    @Override
    public IDataRequestHandle agree(final String caseId, final String stepId, final List<String> targetExecutorIds, final String targetStepKey, final Integer result, final String opinion, final String formData, final ICallbackBase<Void> callback) {
        AlvedexRetryExecutor<Void> alvedexRetryExecutor = new AlvedexRetryExecutor<Void>(mContext, callback) {
            @Override
            protected IDataRequestHandle execute(ICallbackBase<Void> callbackWrapper) {
                return mOAModel.agree(caseId, stepId, targetExecutorIds, targetStepKey, result, opinion, formData, callbackWrapper);
            }
        };
        alvedexRetryExecutor.doAction();
        return alvedexRetryExecutor;
    }

    /**
     * targetStepId and targetStepKey are adjacent Strings; their order must match OAModel.back,
     * since a swap still compiles.
     */
    @Override
    public IDataRequestHandle back(final String caseId, final String stepId, final String targetStepId, final String targetStepKey, final String opinion, final String formData, final ICallbackBase<Void> callback) {
        AlvedexRetryExecutor<Void> alvedexRetryExecutor = new AlvedexRetryExecutor<Void>(mContext, callback) {
            @Override
            protected IDataRequestHandle execute(ICallbackBase<Void> callbackWrapper) {
                return mOAModel.back(caseId, stepId, targetStepId, targetStepKey, opinion, formData, callbackWrapper);
            }
        };
        alvedexRetryExecutor.doAction();
        return alvedexRetryExecutor;
    }

    /**
     * delegate, collaborativeProcess and copyProcess take the same parameter list and differ only
     * in which OAModel method their execute calls. When copying one of these blocks, make sure
     * execute points at the matching method.
     */
    @Override
    public IDataRequestHandle delegate(final String stepId, final List<String> targetExecutorIds, final String opinion, final String formData, final ICallbackBase<Void> callback) {
        AlvedexRetryExecutor<Void> alvedexRetryExecutor = new AlvedexRetryExecutor<Void>(mContext, callback) {
            @Override
            protected IDataRequestHandle execute(ICallbackBase<Void> callbackWrapper) {
                return mOAModel.delegate(stepId, targetExecutorIds, opinion, formData, callbackWrapper);
            }
        };
        alvedexRetryExecutor.doAction();
        return alvedexRetryExecutor;
    }

    /**
     * Same shape as delegate; only the forwarded OAModel method differs.
     */
    @Override
    public IDataRequestHandle collaborativeProcess(final String stepId, final List<String> targetExecutorIds, final String opinion, final String formData, final ICallbackBase<Void> callback) {
        AlvedexRetryExecutor<Void> alvedexRetryExecutor = new AlvedexRetryExecutor<Void>(mContext, callback) {
            @Override
            protected IDataRequestHandle execute(ICallbackBase<Void> callbackWrapper) {
                return mOAModel.collaborativeProcess(stepId, targetExecutorIds, opinion, formData, callbackWrapper);
            }
        };
        alvedexRetryExecutor.doAction();
        return alvedexRetryExecutor;
    }

    /**
     * Same shape as delegate; the call that execute makes is the only thing that sets it apart.
     */
    @Override
    public IDataRequestHandle copyProcess(final String stepId, final List<String> targetExecutorIds, final String opinion, final String formData, final ICallbackBase<Void> callback) {
        AlvedexRetryExecutor<Void> alvedexRetryExecutor = new AlvedexRetryExecutor<Void>(mContext, callback) {
            @Override
            protected IDataRequestHandle execute(ICallbackBase<Void> callbackWrapper) {
                return mOAModel.copyProcess(stepId, targetExecutorIds, opinion, formData, callbackWrapper);
            }
        };
        alvedexRetryExecutor.doAction();
        return alvedexRetryExecutor;
    }

    /**
     * priority is a String here while commitSponsorDetail takes an int, so callers must supply
     * text. The reply is a String delivered through the wrapper.
     */
    @Override
    public IDataRequestHandle saveAsDraft(final String processModelId, final String caseId, final String formData, final String reason, final String priority, final ICallbackBase<String> callback) {
        AlvedexRetryExecutor<String> alvedexRetryExecutor = new AlvedexRetryExecutor<String>(mContext, callback) {
            @Override
            protected IDataRequestHandle execute(ICallbackBase<String> callbackWrapper) {
                return mOAModel.saveAsDraft(processModelId, caseId, formData, reason, priority, callbackWrapper);
            }
        };
        alvedexRetryExecutor.doAction();
        return alvedexRetryExecutor;

    }

    /**
     * page and rows are boxed Integers, so null is accepted and passed through. caseId follows
     * caseName in this signature, so keep call sites in that order.
     */
    @Override
    public IDataRequestHandle queryDraftbox(final String caseName, final String caseId, final Integer page, final Integer rows, final ICallbackBase<List<Draft>> callback) {
        AlvedexRetryExecutor<List<Draft>> alvedexRetryExecutor = new AlvedexRetryExecutor<List<Draft>>(mContext, callback) {
            @Override
            protected IDataRequestHandle execute(ICallbackBase<List<Draft>> callbackWrapper) {
                return mOAModel.queryDraftbox(caseName, caseId, page, rows, callbackWrapper);
            }
        };
        alvedexRetryExecutor.doAction();
        return alvedexRetryExecutor;
    }

    /**
     * Yields a SponsorDetail like loadSponsorDetail, but is looked up by both modelId and caseId.
     */
    @Override
    public IDataRequestHandle getDraftInfo(final String modelId, final String caseId, final ICallbackBase<SponsorDetail> callback) {
        AlvedexRetryExecutor<SponsorDetail> alvedexRetryExecutor = new AlvedexRetryExecutor<SponsorDetail>(mContext, callback) {
            @Override
            protected IDataRequestHandle execute(ICallbackBase<SponsorDetail> callbackWrapper) {
                return mOAModel.getDraftInfo(modelId, caseId, callbackWrapper);
            }
        };
        alvedexRetryExecutor.doAction();
        return alvedexRetryExecutor;
    }

    /**
     * Same parameters and result type as queryTodoCaseSteps and queryMyCases; only the OAModel
     * method differs, so results from all three can share list code.
     */
    @Override
    public IDataRequestHandle queryHandledCase(final String caseName, final String reason, final int page, final int rows, final ICallbackBase<List<CaseStep>> callback) {
        AlvedexRetryExecutor<List<CaseStep>> alvedexRetryExecutor = new AlvedexRetryExecutor<List<CaseStep>>(mContext, callback) {
            @Override
            protected IDataRequestHandle execute(ICallbackBase<List<CaseStep>> callbackWrapper) {
                return mOAModel.queryHandledCase(caseName, reason, page, rows, callbackWrapper);
            }
        };
        alvedexRetryExecutor.doAction();
        return alvedexRetryExecutor;
    }

    /**
     * Not wrapped: the caller's progress callback goes straight to OAModel and the handle returned
     * is OAModel's own. Parameters need not be final because nothing captures them.
     */
    @Override
    public IDataRequestHandle uploadFile(String filePath, String fileName, String fileType, String productParamId, IProgressCallback<String> callback) {
        return mOAModel.uploadFile(filePath, fileName, fileType, productParamId, callback);
    }

    /**
     * Follows the same direct path as uploadFile; no executor is created, and OAModel's handle is
     * returned as is.
     */
    @Override
    public IDataRequestHandle downloadFile(String localFilePath, String fileName, String documentId, IProgressCallback<String> callback) {
        return mOAModel.downloadFile(localFilePath, fileName, documentId, callback);
    }


    /**
     * Unlike upload and download, deleting goes through the executor; the Integer reply reaches
     * the caller via the wrapper.
     */
    @Override
    public IDataRequestHandle deletedFile(final String attId, final ICallbackBase<Integer> callback) {
        AlvedexRetryExecutor<Integer> alvedexRetryExecutor = new AlvedexRetryExecutor<Integer>(mContext, callback) {
            @Override
            protected IDataRequestHandle execute(ICallbackBase<Integer> callbackWrapper) {
                return mOAModel.deletedFile(attId, callbackWrapper);
            }
        };
        alvedexRetryExecutor.doAction();
        return alvedexRetryExecutor;
    }

    /**
     * Eight String values are forwarded by position. A misordered argument still compiles, so this
     * list must stay aligned with OAModel.saveDocument.
     */
    @Override
    public IDataRequestHandle saveDocument(final String processModelId, final String caseId, final String formData, final String reason, final String priority, final String startTime, final String documentId, final String stepId, final ICallbackBase<RspSaveDocument> callback) {
        AlvedexRetryExecutor<RspSaveDocument> alvedexRetryExecutor = new AlvedexRetryExecutor<RspSaveDocument>(mContext, callback) {
            @Override
            protected IDataRequestHandle execute(ICallbackBase<RspSaveDocument> callbackWrapper) {
                return mOAModel.saveDocument(processModelId, caseId, formData, reason, priority, startTime, documentId, stepId, callbackWrapper);
            }
        };
        alvedexRetryExecutor.doAction();
        return alvedexRetryExecutor;
    }

    /**
     * Single caseId argument; the CaseDetail reply comes back through the executor's wrapper.
     */
    @Override
    public IDataRequestHandle getCaseInfo(final String caseId, final ICallbackBase<CaseDetail> callback) {
        AlvedexRetryExecutor<CaseDetail> alvedexRetryExecutor = new AlvedexRetryExecutor<CaseDetail>(mContext, callback) {
            @Override
            protected IDataRequestHandle execute(ICallbackBase<CaseDetail> callbackWrapper) {
                return mOAModel.getCaseInfo(caseId, callbackWrapper);
            }
        };
        alvedexRetryExecutor.doAction();
        return alvedexRetryExecutor;
    }

    /**
     * Only caseId is needed; the reply is a list of LastStep objects.
     */
    @Override
    public IDataRequestHandle queryBackStepInfos(final String caseId, final ICallbackBase<List<LastStep>> callback) {
        AlvedexRetryExecutor<List<LastStep>> alvedexRetryExecutor = new AlvedexRetryExecutor<List<LastStep>>(mContext, callback) {
            @Override
            protected IDataRequestHandle execute(ICallbackBase<List<LastStep>> callbackWrapper) {
                return mOAModel.queryBackStepInfos(caseId, callbackWrapper);
            }
        };
        alvedexRetryExecutor.doAction();
        return alvedexRetryExecutor;
    }

    /**
     * idDelegateMap is captured by reference. Whatever entries it holds when execute runs are what
     * OAModel receives.
     */
    @Override
    public IDataRequestHandle queryHabitExecutors(final Map<String, Executor> idDelegateMap, final String stepId, final Integer operateType, final ICallbackBase<List<Executor>> callback) {
        AlvedexRetryExecutor<List<Executor>> alvedexRetryExecutor = new AlvedexRetryExecutor<List<Executor>>(mContext, callback) {
            @Override
            protected IDataRequestHandle execute(ICallbackBase<List<Executor>> callbackWrapper) {
                return mOAModel.queryHabitExecutors(idDelegateMap, stepId, operateType, callbackWrapper);
            }
        };
        alvedexRetryExecutor.doAction();
        return alvedexRetryExecutor;
    }

    /**
     * operateType is a boxed Integer as in queryHabitExecutors. fullName and orgId are forwarded
     * unchanged, null included.
     */
    @Override
    public IDataRequestHandle queryUsersByOrg(final String stepId, final String orgId, final String fullName, final Integer operateType, final ICallbackBase<List<Executor>> callback) {
        AlvedexRetryExecutor<List<Executor>> alvedexRetryExecutor = new AlvedexRetryExecutor<List<Executor>>(mContext, callback) {
            @Override
            protected IDataRequestHandle execute(ICallbackBase<List<Executor>> callbackWrapper) {
                return mOAModel.queryUsersByOrg(stepId, orgId, fullName, operateType, callbackWrapper);
            }
        };
        alvedexRetryExecutor.doAction();
        return alvedexRetryExecutor;
    }

    /**
     * page and rows are primitives here, so zero or negative values are passed as given, with no
     * check in this class.
     */
    @Override
    public IDataRequestHandle queryProcessSchedules(final String caseId, final int page, final int rows, final ICallbackBase<List<Schedule>> callback) {
        AlvedexRetryExecutor<List<Schedule>> alvedexRetryExecutor = new AlvedexRetryExecutor<List<Schedule>>(mContext, callback) {
            @Override
            protected IDataRequestHandle execute(ICallbackBase<List<Schedule>> callbackWrapper) {
                return mOAModel.queryProcessSchedules(caseId, page, rows, callbackWrapper);
            }
        };
        alvedexRetryExecutor.doAction();
        return alvedexRetryExecutor;
    }

    /**
     * Deletes by caseId alone and returns no payload.
     */
    @Override
    public IDataRequestHandle deleteDraft(final String caseId, final ICallbackBase<Void> callback) {
        AlvedexRetryExecutor<Void> alvedexRetryExecutor = new AlvedexRetryExecutor<Void>(mContext, callback) {
            @Override
            protected IDataRequestHandle execute(ICallbackBase<Void> callbackWrapper) {
                return mOAModel.deleteDraft(caseId, callbackWrapper);
            }
        };
        alvedexRetryExecutor.doAction();
        return alvedexRetryExecutor;
    }

    /**
     * acceptDelegate, refuseDelegate and cancleDelegate each take only stepId and differ in the
     * OAModel method they call.
     */
    @Override
    public IDataRequestHandle acceptDelegate(final String stepId, final ICallbackBase<Void> callback) {
        AlvedexRetryExecutor<Void> alvedexRetryExecutor = new AlvedexRetryExecutor<Void>(mContext, callback) {
            @Override
            protected IDataRequestHandle execute(ICallbackBase<Void> callbackWrapper) {
                return mOAModel.acceptDelegate(stepId, callbackWrapper);
            }
        };
        alvedexRetryExecutor.doAction();
        return alvedexRetryExecutor;
    }

    /**
     * Same shape as acceptDelegate; only the forwarded call differs.
     */
    @Override
    public IDataRequestHandle refuseDelegate(final String stepId, final ICallbackBase<Void> callback) {
        AlvedexRetryExecutor<Void> alvedexRetryExecutor = new AlvedexRetryExecutor<Void>(mContext, callback) {
            @Override
            protected IDataRequestHandle execute(ICallbackBase<Void> callbackWrapper) {
                return mOAModel.refuseDelegate(stepId, callbackWrapper);
            }
        };
        alvedexRetryExecutor.doAction();
        return alvedexRetryExecutor;
    }

    /**
     * Same shape as acceptDelegate; the method name is used exactly as OAModel declares it.
     */
    @Override
    public IDataRequestHandle cancleDelegate(final String stepId, final ICallbackBase<Void> callback) {
        AlvedexRetryExecutor<Void> alvedexRetryExecutor = new AlvedexRetryExecutor<Void>(mContext, callback) {
            @Override
            protected IDataRequestHandle execute(ICallbackBase<Void> callbackWrapper) {
                return mOAModel.cancleDelegate(stepId, callbackWrapper);
            }
        };
        alvedexRetryExecutor.doAction();
        return alvedexRetryExecutor;
    }

    /**
     * Keyed by ruleId with a primitive status, unlike the stepId-based delegate calls above.
     */
    @Override
    public IDataRequestHandle updateDelegate(final String ruleId, final int status, final ICallbackBase<Void> callback) {
        AlvedexRetryExecutor<Void> alvedexRetryExecutor = new AlvedexRetryExecutor<Void>(mContext, callback) {
            @Override
            protected IDataRequestHandle execute(ICallbackBase<Void> callbackWrapper) {
                return mOAModel.updateDelegate(ruleId, status, callbackWrapper);
            }
        };
        alvedexRetryExecutor.doAction();
        return alvedexRetryExecutor;
    }

    /**
     * Boolean reply. Argument order here is stepId, formData, action, while queryNextSteps takes
     * action before formData.
     */
    @Override
    public IDataRequestHandle checkSatisfyCondition(final String stepId, final String formData, final Integer action, final ICallbackBase<Boolean> callback) {
        AlvedexRetryExecutor<Boolean> alvedexRetryExecutor = new AlvedexRetryExecutor<Boolean>(mContext, callback) {
            @Override
            protected IDataRequestHandle execute(ICallbackBase<Boolean> callbackWrapper) {
                return mOAModel.checkSatisfyCondition(stepId, formData, action, callbackWrapper);
            }
        };
        alvedexRetryExecutor.doAction();
        return alvedexRetryExecutor;
    }

    /**
     * Takes caseId, stepId, opinion and formData; this call has no target step or executor list.
     */
    @Override
    public IDataRequestHandle save(final String caseId, final String stepId, final String opinion, final String formData, final ICallbackBase<Void> callback) {
        AlvedexRetryExecutor<Void> alvedexRetryExecutor = new AlvedexRetryExecutor<Void>(mContext, callback) {
            @Override
            protected IDataRequestHandle execute(ICallbackBase<Void> callbackWrapper) {
                return mOAModel.save(caseId, stepId, opinion, formData, callbackWrapper);
            }
        };
        alvedexRetryExecutor.doAction();
        return alvedexRetryExecutor;
    }

    /**
     * Keyed by stepId and opinion only, without caseId.
     */
    @Override
    public IDataRequestHandle stop(final String stepId, final String opinion, final ICallbackBase<Void> callback) {
        AlvedexRetryExecutor<Void> alvedexRetryExecutor = new AlvedexRetryExecutor<Void>(mContext, callback) {
            @Override
            protected IDataRequestHandle execute(ICallbackBase<Void> callbackWrapper) {
                return mOAModel.stop(stepId, opinion, callbackWrapper);
            }
        };
        alvedexRetryExecutor.doAction();
        return alvedexRetryExecutor;
    }

    /**
     * recallCase, frozenCase and cancleFrozenCase each take only caseId and return no payload.
     */
    @Override
    public IDataRequestHandle recallCase(final String caseId, final ICallbackBase<Void> callback) {
        AlvedexRetryExecutor<Void> alvedexRetryExecutor = new AlvedexRetryExecutor<Void>(mContext, callback) {
            @Override
            protected IDataRequestHandle execute(ICallbackBase<Void> callbackWrapper) {
                return mOAModel.recallCase(caseId, callbackWrapper);
            }
        };
        alvedexRetryExecutor.doAction();
        return alvedexRetryExecutor;
    }

    /**
     * Same shape as recallCase; only the OAModel method differs.
     */
    @Override
    public IDataRequestHandle frozenCase(final String caseId, final ICallbackBase<Void> callback) {
        AlvedexRetryExecutor<Void> alvedexRetryExecutor = new AlvedexRetryExecutor<Void>(mContext, callback) {
            @Override
            protected IDataRequestHandle execute(ICallbackBase<Void> callbackWrapper) {
                return mOAModel.frozenCase(caseId, callbackWrapper);
            }
        };
        alvedexRetryExecutor.doAction();
        return alvedexRetryExecutor;
    }

    /**
     * Same shape as frozenCase; the name is used as OAModel declares it.
     */
    @Override
    public IDataRequestHandle cancleFrozenCase(final String caseId, final ICallbackBase<Void> callback) {
        AlvedexRetryExecutor<Void> alvedexRetryExecutor = new AlvedexRetryExecutor<Void>(mContext, callback) {
            @Override
            protected IDataRequestHandle execute(ICallbackBase<Void> callbackWrapper) {
                return mOAModel.cancleFrozenCase(caseId, callbackWrapper);
            }
        };
        alvedexRetryExecutor.doAction();
        return alvedexRetryExecutor;
    }

    /**
     * msg is forwarded unchanged; nothing here limits its length or checks it for null.
     */
    @Override
    public IDataRequestHandle urgeStep(final String caseId, final String msg, final ICallbackBase<Void> callback) {
        AlvedexRetryExecutor<Void> alvedexRetryExecutor = new AlvedexRetryExecutor<Void>(mContext, callback) {
            @Override
            protected IDataRequestHandle execute(ICallbackBase<Void> callbackWrapper) {
                return mOAModel.urgeStep(caseId, msg, callbackWrapper);
            }
        };
        alvedexRetryExecutor.doAction();
        return alvedexRetryExecutor;
    }

    /**
     * paramStr is one preformatted String; this class neither builds nor checks it.
     */
    @Override
    public IDataRequestHandle handleField(final String paramStr, final ICallbackBase<List<FieldData>> callback) {
        AlvedexRetryExecutor<List<FieldData>> alvedexRetryExecutor = new AlvedexRetryExecutor<List<FieldData>>(mContext, callback) {
            @Override
            protected IDataRequestHandle execute(ICallbackBase<List<FieldData>> callbackWrapper) {
                return mOAModel.handleField(paramStr, callbackWrapper);
            }
        };
        alvedexRetryExecutor.doAction();
        return alvedexRetryExecutor;
    }

    /**
     * Argument-free query yielding ApprovalMenu items.
     */
    @Override
    public IDataRequestHandle queryMenus(final ICallbackBase<List<ApprovalMenu>> callback) {
        AlvedexRetryExecutor<List<ApprovalMenu>> alvedexRetryExecutor = new AlvedexRetryExecutor<List<ApprovalMenu>>(mContext, callback) {
            @Override
            protected IDataRequestHandle execute(ICallbackBase<List<ApprovalMenu>> callbackWrapper) {
                return mOAModel.queryMenus(callbackWrapper);
            }
        };
        alvedexRetryExecutor.doAction();
        return alvedexRetryExecutor;
    }

    /**
     * Third member of the CaseStep list family with queryTodoCaseSteps and queryHandledCase; it
     * takes the same arguments.
     */
    @Override
    public IDataRequestHandle queryMyCases(final String caseName, final String reason, final int page, final int rows, final ICallbackBase<List<CaseStep>> callback) {
        AlvedexRetryExecutor<List<CaseStep>> alvedexRetryExecutor = new AlvedexRetryExecutor<List<CaseStep>>(mContext, callback) {
            @Override
            protected IDataRequestHandle execute(ICallbackBase<List<CaseStep>> callbackWrapper) {
                return mOAModel.queryMyCases(caseName, reason, page, rows, callbackWrapper);
            }
        };
        alvedexRetryExecutor.doAction();
        return alvedexRetryExecutor;
    }

    @Override
    public IDataRequestHandle countMessage(ICallbackBase<ToDoCaseCount> callback) {
        return mOAModel.countMessage(callback);
    }

    /**
     * The Integer status reply comes through the wrapper; null caseId or stepId is passed on
     * without a check.
     */
    @Override
    public IDataRequestHandle queryCaseStatus(final String caseId, final String stepId, final ICallbackBase<Integer> callback) {
        AlvedexRetryExecutor<Integer> alvedexRetryExecutor = new AlvedexRetryExecutor<Integer>(mContext, callback) {
            @Override
            protected IDataRequestHandle execute(ICallbackBase<Integer> callbackWrapper) {
                return mOAModel.queryCaseStatus(caseId, stepId, callbackWrapper);
            }
        };
        alvedexRetryExecutor.doAction();
        return alvedexRetryExecutor;
    }

    /**
     * Deletes by caseId alone and returns no payload.
     */
    @Override
    public IDataRequestHandle deleteCase(final String caseId, final ICallbackBase<Void> callback) {
        AlvedexRetryExecutor<Void> alvedexRetryExecutor = new AlvedexRetryExecutor<Void>(mContext, callback) {
            @Override
            protected IDataRequestHandle execute(ICallbackBase<Void> callbackWrapper) {
                return mOAModel.deleteCase(caseId, callbackWrapper);
            }
        };
        alvedexRetryExecutor.doAction();
        return alvedexRetryExecutor;
    }

    /**
     * stepIds is a raw List, so the compiler checks no element type; whatever objects it holds
     * reach OAModel unchanged.
     */
    @Override
    public IDataRequestHandle batchSubmit(final List stepIds, final ICallbackBase<List<BatchSubmitResult>> callback) {
        AlvedexRetryExecutor<List<BatchSubmitResult>> alvedexRetryExecutor = new AlvedexRetryExecutor<List<BatchSubmitResult>>(mContext, callback) {
            @Override
            protected IDataRequestHandle execute(ICallbackBase<List<BatchSubmitResult>> callbackWrapper) {
                return mOAModel.batchSubmit(stepIds, callbackWrapper);
            }
        };
        alvedexRetryExecutor.doAction();
        return alvedexRetryExecutor;
    }

    /**
     * Differs from queryCategories: its reply holds CategoryBean items, not Category.
     */
    @Override
    public IDataRequestHandle queryAllCategories(final ICallbackBase<List<CategoryBean>> callback) {
        AlvedexRetryExecutor<List<CategoryBean>> alvedexRetryExecutor = new AlvedexRetryExecutor<List<CategoryBean>>(mContext, callback) {
            @Override
            protected IDataRequestHandle execute(ICallbackBase<List<CategoryBean>> callbackWrapper) {
                return mOAModel.queryAllCategories(callbackWrapper);
            }
        };
        alvedexRetryExecutor.doAction();
        return alvedexRetryExecutor;
    }

    /**
     * Twelve filters are forwarded by position. queryType, page, rows, priority and status are
     * boxed, so each may be null and passes through as null. The two start-time bounds are Strings
     * in whatever format the caller gives.
     */
    @Override
    public IDataRequestHandle queryCaseByAdvanced(final Integer queryType, final String caseName, final String reason, final Integer page, final Integer rows, final String categoryId, final String keyinfo, final Integer priority, final String initiatorId, final String startTimeBegin, final String startTimeEnd, final Integer status, final ICallbackBase<List<CaseStep>> callback) {
        AlvedexRetryExecutor<List<CaseStep>> alvedexRetryExecutor = new AlvedexRetryExecutor<List<CaseStep>>(mContext, callback) {
            @Override
            protected IDataRequestHandle execute(ICallbackBase<List<CaseStep>> callbackWrapper) {
                return mOAModel.queryCaseByAdvanced(queryType, caseName, reason, page, rows, categoryId, keyinfo, priority, initiatorId, startTimeBegin, startTimeEnd, status, callbackWrapper);
            }
        };
        alvedexRetryExecutor.doAction();
        return alvedexRetryExecutor;
    }

    /**
     * Argument-free query whose reply is a list of OrgNode.
     */
    @Override
    public IDataRequestHandle queryUserTree(final ICallbackBase<List<OrgNode>> callback) {
        AlvedexRetryExecutor<List<OrgNode>> alvedexRetryExecutor = new AlvedexRetryExecutor<List<OrgNode>>(mContext, callback) {
            @Override
            protected IDataRequestHandle execute(ICallbackBase<List<OrgNode>> callbackWrapper) {
                return mOAModel.queryUserTree(callbackWrapper);
            }
        };
        alvedexRetryExecutor.doAction();
        return alvedexRetryExecutor;
    }

    /**
     * Takes a single paramStr like handleField, but the reply holds DataLinkData items.
     */
    @Override
    public IDataRequestHandle handleLinks(final String paramStr, final ICallbackBase<List<DataLinkData>> callback) {
        AlvedexRetryExecutor<List<DataLinkData>> alvedexRetryExecutor = new AlvedexRetryExecutor<List<DataLinkData>>(mContext, callback) {
            @Override
            protected IDataRequestHandle execute(ICallbackBase<List<DataLinkData>> callbackWrapper) {
                return mOAModel.handleLinks(paramStr, callbackWrapper);
            }
        };
        alvedexRetryExecutor.doAction();
        return alvedexRetryExecutor;
    }

    /**
     * The order differs from queryCaseByAdvanced: page and rows come first and status third, so
     * arguments cannot be copied across between the two calls.
     */
    @Override
    public IDataRequestHandle queryTodoCopy(final Integer page, final Integer rows, final Integer status, final String caseName, final String keyinfo, final Integer priority, final String initiatorId, final String startTimeBegin, final String startTimeEnd, final ICallbackBase<List<CaseStep>> callback) {
        AlvedexRetryExecutor<List<CaseStep>> alvedexRetryExecutor = new AlvedexRetryExecutor<List<CaseStep>>(mContext, callback) {
            @Override
            protected IDataRequestHandle execute(ICallbackBase<List<CaseStep>> callbackWrapper) {
                return mOAModel.queryTodoCopy(page, rows, status, caseName, keyinfo, priority, initiatorId, startTimeBegin, startTimeEnd, callbackWrapper);
            }
        };
        alvedexRetryExecutor.doAction();
        return alvedexRetryExecutor;
    }

    /**
     * Looked up by caseId, copyId and copyUserId, all Strings, so their order must match
     * OAModel.getTodoCopy.
     */
    @Override
    public IDataRequestHandle getTodoCopy(final String caseId, final String copyId, final String copyUserId, final ICallbackBase<CaseDetail> callback) {
        AlvedexRetryExecutor<CaseDetail> alvedexRetryExecutor = new AlvedexRetryExecutor<CaseDetail>(mContext, callback) {
            @Override
            protected IDataRequestHandle execute(ICallbackBase<CaseDetail> callbackWrapper) {
                return mOAModel.getTodoCopy(caseId, copyId, copyUserId, callbackWrapper);
            }
        };
        alvedexRetryExecutor.doAction();
        return alvedexRetryExecutor;
    }


    /**
     * OAModel is reset before the to-do counts are cleared. From here until onLoginSuccess,
     * requests go to a model that has been reset.
     */
    @Override
    public void onLoginStart() {
        mOAModel.reset();
        TodoObservable.getInstance(mContext).clear();
    }

    /**
     * init gets the logged-in user before updateCount runs, so the model already holds that user
     * when the counts are refreshed.
     */
    @Override
    public void onLoginSuccess(User user) {
        mOAModel.init(user);
        TodoObservable.getInstance(mContext).updateCount();
    }

    /**
     * Empty. If onLoginStart ran first, a failed login leaves the model reset and the counts
     * cleared.
     */
    @Override
    public void onLoginFailed() {

    }

    /**
     * Only the counts are cleared; mOAModel keeps the user from its last init until the next
     * onLoginStart resets it.
     */
    @Override
    public void onLogout() {
        TodoObservable.getInstance(mContext).clear();
    }

}
