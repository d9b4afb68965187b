/*
 * Collects case search filters (name, key info, start date range, priority, status, sponsor and
 * category) and opens the search result screen with them packed into one AdvancedSearchParams. On
 * creation it reads the query type from the launching intent and hides rows that do not apply to
 * that type. It keeps the form hidden while it fetches the category list, and shows the form only
 * when that fetch succeeds. Radio button clicks and the sponsor selector's result update fields
 * that are read when Search is pressed. A change reported back by the result screen is remembered
 * and passed on to this screen's own caller on back.
 */
package com.alvedex.android.workflow.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alvedex.android.libs.http.ErroCodeProcess;
import com.alvedex.android.libs.http.callback.CallbackBaseImpl;
import com.alvedex.android.libs.http.interfaces.ICallbackBase;
import com.alvedex.android.libs.http.interfaces.IDataRequestHandle;
import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.libs.util.ToastUtil;
import com.alvedex.android.libs.widget.base.BaseActivity;
import com.alvedex.android.libs.widget.dialog.AuthCodeDialog;
import com.alvedex.android.workflow.R;
import com.alvedex.android.workflow.annotation.CaseStatuType;
import com.alvedex.android.workflow.annotation.PriorityType;
import com.alvedex.android.workflow.annotation.QueryTypeType;
import com.alvedex.android.workflow.bean.CategoryBean;
import com.alvedex.android.workflow.bean.OrgNode;
import com.alvedex.android.workflow.bean.params.AdvancedSearchParams;
import com.alvedex.android.workflow.constant.ResultCode;
import com.alvedex.android.workflow.formwidget.widget.SingleChoiceView;
import com.alvedex.android.workflow.http.interfaces.IOAModel;
import com.alvedex.android.workflow.http.model.OARetryModel;
import com.alvedex.android.workflow.ui.widget.DateRangeSelectView;
import com.alvedex.android.workflow.ui.widget.OAEditText;
import com.alvedex.android.workflow.ui.widget.OARadioGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 高级搜索界面
 */
public class AdvancedSearchActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 查询类型key
     */
    public static final String KEY_QUERY_TYPE = "queryType";

    /**
     * 进度条
     */
    private ProgressBar progressBar;
    /**
     * 内容部分
     */
    private ScrollView svContent;
    /**
     * 工单名称
     */
    private OAEditText oaetCaseName;
    /**
     * 关键信息
     */
    private OAEditText oaetKeyInfo;
    /**
     * 发起时间
     */
    private DateRangeSelectView drsvSponsorDate;
    /**
     * 优先级
     */
    private OARadioGroup oargPriority;
    /**
     * 工单状态
     */
    private OARadioGroup oargCaseStatus;
    /**
     * 选择发起人
     */
    private LinearLayout llSelectSponsor;
    /**
     * 发起人name
     */
    private TextView tvSponsorName;
    /**
     * 发起人value
     */
    private TextView tvSponsorValue;
    /**
     * 选择工单类型
     */
    private SingleChoiceView scvSelectCategory;
    /**
     * 搜索按钮
     */
    private TextView tvSearch;


    /**
     * Set to this activity in onCreateBase and used as the context for intents, toasts and the
     * model.
     */
    private Context mContext;
    /**
     * Assigned in onCreateBase before queryAllCategories first runs, so a request is never made
     * through a null model.
     */
    private IOAModel ioaModel;
    private Logger logger = Logger.getLogger(AdvancedSearchActivity.class);
    /**
     * 查询类型
     */
    private int mQueryType;

    /**
     * 数据是否改变
     */
    private boolean isDataChanged = false;

    /**
     * 优先级按钮
     */
    private static final int[] BTNS_PRIORITY = {R.string.btn_advanced_search_all, R.string.btn_advanced_search_priority_general,
            R.string.btn_advanced_search_priority_important, R.string.btn_advanced_search_priority_urgent};
    /**
     * 工单状态按钮
     */
    private static final int[] BTNS_CASE_STATUS = {R.string.btn_advanced_search_all, R.string.btn_advanced_search_case_status_in_progress,
            R.string.btn_advanced_search_case_status_finish, R.string.btn_advanced_search_case_status_frozen, R.string.btn_advanced_search_case_status_stop};
    /**
     * 打开高级搜索界面的请求code
     */
    public static final int REQUEST_MONITOR_ADVANCED_SEARCH = 0x11;

    /**
     * 选中的优先级搜索条件
     */
    private Integer mSelectedPriority = null;
    /**
     * 选中的工单状态搜索条件
     */
    private Integer mSelectedCaseStatu = null;

    /**
     * 选中的发起人搜索条件
     */
    private OrgNode mCheckedSponsor;

    /**
     * Categories from the last successful fetch, in the same order as the names handed to
     * scvSelectCategory; null until then, in which case no category id is sent.
     */
    private List<CategoryBean> mCategoryBeanList;

    /**
     * Order matters: the layout must be inflated into topContentView before initView looks up
     * views, and initData must run before initView because the row hiding reads mQueryType. The
     * form is hidden only after the views exist, and stays hidden unless the category fetch
     * succeeds.
     */
    @Override
    protected void onCreateBase(Bundle savedInstanceState) {
        super.onCreateBase(savedInstanceState);
        this.getLayoutInflater().inflate(R.layout.oa_activity_advanced_search, this.topContentView);
        mContext = this;
        ioaModel = OARetryModel.getInstance(mContext);

        initData();
        initView();
        initAdapter();
        initListener();

        //先隐藏内容界面
        setContentVisibility(false);

        //加载界面上面需要的数据
        queryAllCategories();
    }

    /**
     * A missing KEY_QUERY_TYPE extra gives 0, which is used unchanged both for the row-hiding
     * switch and in the search params.
     */
    private void initData() {
        Intent intent = getIntent();
        mQueryType = intent.getIntExtra(KEY_QUERY_TYPE, 0);
        logger.d("mQueryType = " + mQueryType);
    }

    /**
     * The sponsor name and value views are looked up inside llSelectSponsor rather than the whole
     * window, so they resolve to that row's own widget views.
     */
    private void initView() {
        progressBar = (ProgressBar) findViewById(R.id.pb_advanced_search_progerss_bar);
        svContent = (ScrollView) findViewById(R.id.sv_advanced_search_content);
        oaetCaseName = (OAEditText) findViewById(R.id.oaet_advanced_search_case_name);
        oaetKeyInfo = (OAEditText) findViewById(R.id.oaet_advanced_search_key_info);
        drsvSponsorDate = (DateRangeSelectView) findViewById(R.id.drsv_advanced_search_sponsor_date);
        oargPriority = (OARadioGroup) findViewById(R.id.oarg_advanced_search_priority);
        oargCaseStatus = (OARadioGroup) findViewById(R.id.oarg_advanced_search_case_status);
        View dividerStatus = findViewById(R.id.divider_advanced_search_status);
        llSelectSponsor = (LinearLayout) findViewById(R.id.ll_advanced_search_select_sponsor);
        View dividerSelectSponsor = findViewById(R.id.divider_advanced_search_select_sponsor);
        tvSponsorName = (TextView) llSelectSponsor.findViewById(R.id.tv_widget_single_choice_view_name);
        tvSponsorValue = (TextView) llSelectSponsor.findViewById(R.id.tv_widget_single_choice_view_value);
        scvSelectCategory = (SingleChoiceView) findViewById(R.id.scv_advanced_search_select_category);
        tvSearch = (TextView) findViewById(R.id.tv_advanced_search_search);

        setTitle(R.string.advanced_search_title);

        setLeftButton(R.drawable.tt_top_back);

        // Array order is button order; mOnButtonClickListener maps each string id back to a filter
        // value, and the leading "all" entry means no filter.
        oargPriority.setButtonss(BTNS_PRIORITY);
        oargCaseStatus.setButtonss(BTNS_CASE_STATUS);

        tvSponsorName.setText(R.string.advanced_search_case_sponsor_name);
        scvSelectCategory.setNameText(R.string.advanced_search_case_category);

        // TYPE_TODO hides the case status row and its divider. TYPE_MY_INITIATE hides the sponsor
        // row and its divider. Any other value shows every row.
        switch (mQueryType) {
            case QueryTypeType.TYPE_TODO:
                oargCaseStatus.setVisibility(View.GONE);
                dividerStatus.setVisibility(View.GONE);
                break;
            case QueryTypeType.TYPE_MY_INITIATE:
                llSelectSponsor.setVisibility(View.GONE);
                dividerSelectSponsor.setVisibility(View.GONE);
                break;
        }
    }

    private void initAdapter() {

    }

    /**
     * Both radio groups share one listener, which tells them apart by view id.
     */
    private void initListener() {
        topLeftBtn.setOnClickListener(this);
        llSelectSponsor.setOnClickListener(this);
        tvSearch.setOnClickListener(this);

        oargPriority.setOnButtonClickListener(mOnButtonClickListener);
        oargCaseStatus.setOnButtonClickListener(mOnButtonClickListener);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // The back button is matched by object identity; the other two branches match by view id.
        if (v.equals(topLeftBtn)) {
            onBackPressed();
        } else if (id == R.id.ll_advanced_search_select_sponsor) {
            startSponsorSelectActivity();
        } else if (id == R.id.tv_advanced_search_search) {
            startSearchResultActivity();
        }
    }

    @Override
    public void onBackPressed() {
        // RESULT_DATA_CHANGED is sent back only if a search result screen earlier returned it.
        // Otherwise no result is set before finishing.
        if (isDataChanged) {
            setResult(ResultCode.RESULT_DATA_CHANGED);
        }
        finish();
    }

    /**
     * 点击oargPriority和oargCaseStatus的按钮的时候触发的事件监听
     */
    private OARadioGroup.IOnButtonClickListener mOnButtonClickListener = new OARadioGroup.IOnButtonClickListener() {
        // Maps the clicked button's string id to the field for its group. Example: tapping urgent
        // in the priority group sets mSelectedPriority to PriorityType.URGENT, while tapping "all"
        // in either group resets that group's field to null so the filter is left out. A string id
        // that matches none of the branches leaves the field unchanged.
        @Override
        public void onClick(@StringRes int text, OARadioGroup radioGroup) {
            int radioGroupId = radioGroup.getId();
            if (radioGroupId == R.id.oarg_advanced_search_priority) {
                if (text == R.string.btn_advanced_search_all) {
                    mSelectedPriority = null;
                } else if (text == R.string.btn_advanced_search_priority_general) {
                    mSelectedPriority = PriorityType.GENERAL;
                } else if (text == R.string.btn_advanced_search_priority_important) {
                    mSelectedPriority = PriorityType.IMPORTANT;
                } else if (text == R.string.btn_advanced_search_priority_urgent) {
                    mSelectedPriority = PriorityType.URGENT;
                }
            } else if (radioGroupId == R.id.oarg_advanced_search_case_status) {
                if (text == R.string.btn_advanced_search_all) {
                    mSelectedCaseStatu = null;
                } else if (text == R.string.btn_advanced_search_case_status_in_progress) {
                    mSelectedCaseStatu = CaseStatuType.IN_PROGRESS;
                } else if (text == R.string.btn_advanced_search_case_status_finish) {
                    mSelectedCaseStatu = CaseStatuType.FINISH;
                } else if (text == R.string.btn_advanced_search_case_status_frozen) {
                    mSelectedCaseStatu = CaseStatuType.FROZEN;
                } else if (text == R.string.btn_advanced_search_case_status_stop) {
                    mSelectedCaseStatu = CaseStatuType.STOP;
                }
            }
        }
    };

    /**
     * 获取全部工单类型的回调函数
     */
    private ICallbackBase<List<CategoryBean>> queryAllCategoriesCallback = new CallbackBaseImpl<List<CategoryBean>>() {
        // The progress bar covers the fetch; onFinish hides it again.
        @Override
        public void onStart() {
            showProgressBar();
        }

        @Override
        public void onFinish() {
            hideProgressBar();
        }

        // Builds the name list in the same order as the stored beans, so the index
        // scvSelectCategory reports later maps straight back into mCategoryBeanList. Example:
        // categories A, B, C give names A, B, C, and picking B yields index 1, which is B's id.
        // This is the only place the form is made visible.
        @Override
        public void onSuccess(List<CategoryBean> result) {
            super.onSuccess(result);
            mCategoryBeanList = result;

            List<CharSequence> categoryNameList = new ArrayList<>();
            for (CategoryBean categoryBean : result) {
                categoryNameList.add(categoryBean.getText());
            }
            scvSelectCategory.setValueList(categoryNameList);

            setContentVisibility(true);
        }

        // ErroCodeProcess gets the first chance at the error, with a login callback that repeats
        // the fetch on success and does nothing on failure, which leaves the form hidden. Errors
        // it does not handle are shown as a toast with the server message.
        @Override
        public void onFailed(int errCode, String errMsg) {
            super.onFailed(errCode, errMsg);

            boolean isProcessed = ErroCodeProcess.process(AdvancedSearchActivity.this, errCode, errMsg, new AuthCodeDialog.ILoginCallback() {
                @Override
                public void onLoginSuccess() {
                    queryAllCategories();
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
     * Every call, including the retry after login, registers its handle under the same fixed key.
     */
    private void queryAllCategories() {
        IDataRequestHandle queryAllCategoriesHandle = ioaModel.queryAllCategories(queryAllCategoriesCallback);
        putHandleToMap("queryAllCategoriesHandle", queryAllCategoriesHandle);
    }

    private void startSponsorSelectActivity() {
        Intent intent = new Intent(mContext, SponsorSelectActivity.class);
        // The current sponsor is passed along so the selector can show it as checked. The request
        // code is matched in onActivityResult.
        if (mCheckedSponsor != null) {
            intent.putExtra("checkedSponsor", mCheckedSponsor);
        }
        startActivityForResult(intent, SponsorSelectActivity.REQUEST_CHOOSE_SPONSOR);
    }

    /**
     * An invalid date range stops here with a toast and nothing is launched; the validity rule
     * lives in DateRangeSelectView. Priority and status are sent as null when "all" is selected,
     * and the initiator id is set only when a sponsor has been picked.
     */
    private void startSearchResultActivity() {
        String curStartTime = drsvSponsorDate.getCurStartDateString();
        String curEndTime = drsvSponsorDate.getCurEndDateString();

        if (!drsvSponsorDate.isValidSearchTime(curStartTime, curEndTime)) {
            ToastUtil.show(mContext, R.string.invalid_search_time);
            return;
        }

        Intent intent = new Intent(mContext, SearchResultActivity.class);
        AdvancedSearchParams advancedSearchParams = new AdvancedSearchParams();
        advancedSearchParams.setQueryType(mQueryType);
        // Case name and key info are sent as the field text converted to String.
        advancedSearchParams.setCaseName(oaetCaseName.getValueText().toString());

        int categorySelectIndex = scvSelectCategory.getSelectIndex();
        // This index is only meaningful because the choice list and mCategoryBeanList share the
        // same order.
        // The category id is left unset when no category has been chosen.
        if (mCategoryBeanList != null && categorySelectIndex >= 0 && categorySelectIndex < mCategoryBeanList.size()) {
            advancedSearchParams.setCategoryId(mCategoryBeanList.get(categorySelectIndex).getId());
        }

        advancedSearchParams.setKeyinfo(oaetKeyInfo.getValueText().toString());
        advancedSearchParams.setPriority(mSelectedPriority);
        if (mCheckedSponsor != null) {
            advancedSearchParams.setInitiatorId(mCheckedSponsor.getId());
        }
        advancedSearchParams.setStartTimeBegin(drsvSponsorDate.getCurStartDateString());
        advancedSearchParams.setStartTimeEnd(drsvSponsorDate.getCurEndDateString());
        advancedSearchParams.setStatus(mSelectedCaseStatu);
        // The whole params object travels as one extra under the key "advancedSearchParams", which
        // the result screen has to use.
        intent.putExtra("advancedSearchParams", advancedSearchParams);
        // The request code is matched in onActivityResult so that a change reported by the result
        // screen can be passed on.
        startActivityForResult(intent, SearchResultActivity.REQUEST_MONITOR_DATA);
    }

    /**
     * Dispatches on the request codes this screen started activities with; any other code is
     * ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        logger.d("onActivityResult");
        logger.d("requestCode = " + requestCode);
        logger.d("resultCode = " + resultCode);

        switch (requestCode) {
            case SponsorSelectActivity.REQUEST_CHOOSE_SPONSOR:
                // Only RESULT_OK is handled, and it expects a data Intent. A null "checkedSponsor"
                // extra clears both the stored sponsor and the shown name, so the initiator filter
                // is dropped.
                if (resultCode == RESULT_OK) {
                    mCheckedSponsor = (OrgNode) data.getSerializableExtra("checkedSponsor");
                    tvSponsorValue.setText(mCheckedSponsor == null ? null : mCheckedSponsor.getFullName());
                }
                break;
            case SearchResultActivity.REQUEST_MONITOR_DATA:
                // Once set, isDataChanged stays true for the life of this activity, and
                // onBackPressed then returns RESULT_DATA_CHANGED.
                if (resultCode == ResultCode.RESULT_DATA_CHANGED) {
                    logger.d("data change");
                    isDataChanged = true;
                }
                break;
        }
    }

    private void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * 设置内容可见性
     */
    private void setContentVisibility(boolean visibility) {
        // GONE rather than INVISIBLE, so the hidden form takes no space while the progress bar
        // shows.
        svContent.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }
}
