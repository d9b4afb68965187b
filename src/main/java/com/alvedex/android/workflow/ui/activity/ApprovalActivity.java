package com.alvedex.android.workflow.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.alvedex.android.libs.http.ErroCodeProcess;
import com.alvedex.android.libs.http.callback.CallbackBaseImpl;
import com.alvedex.android.libs.http.interfaces.IDataRequestHandle;
import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.libs.util.ToastUtil;
import com.alvedex.android.libs.widget.base.BaseActivity;
import com.alvedex.android.libs.widget.dialog.AuthCodeDialog;
import com.alvedex.android.workflow.R;
import com.alvedex.android.workflow.bean.ApprovalMenu;
import com.alvedex.android.workflow.constant.ApprovalMenuType;
import com.alvedex.android.workflow.http.interfaces.IOAModel;
import com.alvedex.android.workflow.http.model.OARetryModel;
import com.alvedex.android.workflow.manager.OADialogManager;
import com.alvedex.android.workflow.observable.TodoObservable;
import com.alvedex.android.workflow.ui.adapter.ApprovalMenuAdapter;
import com.alvedex.android.workflow.ui.widget.NonScrollGridView;

import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 审批模块主页面
 */
public class ApprovalActivity extends BaseActivity implements AdapterView.OnItemClickListener, Observer {

    private Logger logger = Logger.getLogger(ApprovalActivity.class);

    /**
     * 功能列表
     */
    private NonScrollGridView nsgvFunction;
    private ApprovalMenuAdapter approvalMenuAdapter;
    /**
     * Shared to-do counter; this activity observes it from onCreateBase until onDestroy.
     */
    private TodoObservable mTodoObservable;

    private Context mContext;
    /**
     * 审批菜单列表
     */
    private List<ApprovalMenu> mApprovalMenuList;
    private IOAModel oaModel;
    /**
     * 查询审批菜单
     */
    private IDataRequestHandle queryMenusHandle;

    private int rows = 10;

    @Override
    protected void onCreateBase(Bundle savedInstanceState) {
        super.onCreateBase(savedInstanceState);
        LayoutInflater.from(this).inflate(R.layout.oa_activity_approval, topContentView);
        mContext = this;
        mTodoObservable = TodoObservable.getInstance(mContext);
        mTodoObservable.addObserver(this);

        initView();
        setInternalAdapter();
        setInternalListener();

        // The model is fetched right before queryMenus, its first user.
        oaModel = OARetryModel.getInstance(ApprovalActivity.this);
        queryMenus();
    }

    private void initView() {
        nsgvFunction = (NonScrollGridView) findViewById(R.id.nsgv_approval_function);

        setTitle(R.string.approval_title);
        setLeftButton(R.drawable.tt_top_back);
    }

    private void setInternalAdapter() {
        approvalMenuAdapter = new ApprovalMenuAdapter(mContext);
        nsgvFunction.setAdapter(approvalMenuAdapter);
    }

    private void setInternalListener() {
        topLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        nsgvFunction.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions at or past the list size are treated as empty grid cells and ignored. This
        // check holds because mApprovalMenuList is the same list object that filterMenu shrinks
        // and passes to the adapter's setData.
        if (position >= mApprovalMenuList.size()) {
            logger.d("click on empty menu");
            return;
        }

        ApprovalMenu approvalMenu = (ApprovalMenu) parent.getItemAtPosition(position);
        ApprovalMenuType approvalMenuType = approvalMenu.getApprovalMenuType();

        // Each known type opens its own screen; any other type opens nothing.
        switch (approvalMenuType) {
            case CASE_INITIATE:
                startActivity(new Intent(mContext, SponsorActivity.class));
                break;
            case CASE_TODO:
                startActivity(new Intent(mContext, ToDoActivity.class));
                break;
            case CASE_HANDLED:
                startActivity(new Intent(mContext, HandledActivity.class));
                break;
            case CASE_MY_INITIATE:
                startActivity(new Intent(mContext, MyInitiateActivity.class));
                break;
            case CASE_COPY:
                startActivity(new Intent(mContext, ToDoCopyActivity.class));
                break;
            case CASE_DRAFT:
                startActivity(new Intent(mContext, DraftBoxActivity.class));
                break;
        }
    }

    private void queryMenus() {
        queryMenusHandle = oaModel.queryMenus(queryMenusCallback);
        putHandleToMap("queryMenusHandle", queryMenusHandle);
    }

    /**
     * 请求审批列表的回调函数
     */
    private CallbackBaseImpl<List<ApprovalMenu>> queryMenusCallback = new CallbackBaseImpl<List<ApprovalMenu>>() {

        // A progress dialog covers the request; onFinish dismisses it.
        @Override
        public void onStart() {
            OADialogManager.showProgressDialog(mContext, null);
        }

        @Override
        public void onFinish() {
            OADialogManager.dismissDialog();
        }

        @Override
        public void onSuccess(List<ApprovalMenu> approvalMenuList) {
            // The to-do count is read at the moment the menus arrive; update handles changes after
            // that.
            mApprovalMenuList = approvalMenuList;
            boolean hasToDoCase = mTodoObservable.getCount() > 0;
            filterMenu(mApprovalMenuList, hasToDoCase);
        }

        @Override
        public void onSuccess() {
            super.onSuccess();
        }

        @Override
        public void onSuccess(List<ApprovalMenu> result, int curPage, boolean isLastPage) {
            super.onSuccess(result, curPage, isLastPage);
        }

        @Override
        public void onFailed(int statusCode, String errMsg) {
            // Errors are first offered to ErroCodeProcess with a login callback that repeats
            // queryMenus on success and does nothing on failure; unhandled errors show the message
            // as a toast.
            boolean isProcessed = ErroCodeProcess.process(ApprovalActivity.this, statusCode, errMsg, new AuthCodeDialog.ILoginCallback() {
                @Override
                public void onLoginSuccess() {
                    queryMenus();
                }

                @Override
                public void onLoginFailed() {

                }
            });

            if (!isProcessed) {
                ToastUtil.show(mContext, errMsg);
            }
        }
    };

    /**
     * 过滤接口提供的审批列表
     */
    private void filterMenu(List<ApprovalMenu> approvalMenuList, boolean hasToDoCase) {
        // Edits the list in place through the iterator, so removals also shrink mApprovalMenuList.
        // Example: function codes CASE_TODO and an unknown name give one entry with the backlog
        // icon, because Enum.valueOf throws IllegalArgumentException for the unknown name and that
        // entry is removed. A code naming an enum constant with no case here falls to default and
        // is removed as well.
        Iterator<ApprovalMenu> iterator = approvalMenuList.iterator();
        while (iterator.hasNext()) {
            ApprovalMenu approvalMenu = iterator.next();
            try {
                ApprovalMenuType approvalMenuType = Enum.valueOf(ApprovalMenuType.class, approvalMenu.getAttributes().getFunctionCode());
                approvalMenu.setApprovalMenuType(approvalMenuType);

                switch (approvalMenuType) {
                    case CASE_INITIATE:
                        approvalMenu.setResId(R.drawable.showhome_sponsor);
                        break;
                    case CASE_TODO:
                        approvalMenu.setResId(R.drawable.showhome_backlog);
                        break;
                    case CASE_HANDLED:
                        approvalMenu.setResId(R.drawable.showhome_finish);
                        break;
                    case CASE_MY_INITIATE:
                        approvalMenu.setResId(R.drawable.showhome_me_sponsor);
                        break;
                    case CASE_COPY:
                        approvalMenu.setResId(R.drawable.showme_copy);
                        break;
                    case CASE_DRAFT:
                        approvalMenu.setResId(R.drawable.showhome_drafts);
                        break;
                    default:
                        iterator.remove();
                        break;
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                iterator.remove();
            }
        }

        // The flag, the data and the refresh are applied together after filtering, so the grid
        // never shows unfiltered entries.
        approvalMenuAdapter.setHasToDoCase(hasToDoCase);
        approvalMenuAdapter.setData(approvalMenuList);
        approvalMenuAdapter.notifyDataSetChanged();
    }

    @Override
    public void update(Observable observable, final Object data) {
        // java.util.Observable notifies on the caller's thread, so the adapter change is posted to
        // the UI thread. The data is expected to be the new to-do count as an Integer.
        if (observable instanceof TodoObservable) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Integer toDoCount = (Integer) data;
                    approvalMenuAdapter.setHasToDoCase(toDoCount > 0);
                    approvalMenuAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Removing the observer stops the shared observable from holding and updating this
        // activity after it is destroyed.
        mTodoObservable.deleteObserver(this);
        super.onDestroy();
    }
}
