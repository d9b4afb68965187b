/*
 * Lets the user pick an organization from the list in the intent extras before a sponsor commit is
 * sent, then routes on how many next steps were passed in. The SingleChoiceView reports index
 * changes into mSelectOrg, which defaults to the first org. On confirm, chooseJumpPage stamps the
 * org id onto mSponsorCommit. More than one step forwards to NextStepSelectActivity; one step is
 * handled here with the same executor and counter-sign rules as that activity; no steps shows a
 * toast. Only the SponsorCommit path exists here, and the flow flag is just passed along.
 */
package com.alvedex.android.workflow.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.libs.util.ToastUtil;
import com.alvedex.android.libs.widget.base.BaseActivity;
import com.alvedex.android.workflow.R;
import com.alvedex.android.workflow.bean.Executor;
import com.alvedex.android.workflow.bean.NextStep;
import com.alvedex.android.workflow.bean.Org;
import com.alvedex.android.workflow.bean.SignSettings;
import com.alvedex.android.workflow.bean.params.SponsorCommit;
import com.alvedex.android.workflow.constant.BundleConstant;
import com.alvedex.android.workflow.formwidget.widget.SingleChoiceView;
import com.alvedex.android.workflow.helper.SponsorCommitHelper;
import com.alvedex.android.workflow.http.interfaces.IOAModel;
import com.alvedex.android.workflow.http.model.OARetryModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户选择所属机构
 *
 */
public class OrgSelectActivity extends BaseActivity implements
		SingleChoiceView.OnSelectChangeListener {
	/**
	 * Extras key under which the caller puts the serializable list of Org.
	 */
	public static final String KEY_ORG_LIST = "orgList";

	private Logger logger = Logger.getLogger(OrgSelectActivity.class);
	private Context mContext;
	private Bundle mBundle;
	private boolean isFromIM;
	private Class rootActivityClass;
	private BundleConstant.FlowFlag mFlowFlag;
	private SponsorCommit mSponsorCommit;
	private List<NextStep> mNextStepList;
	private List<Org> orgList;
	private List<CharSequence> orgValueList;
	private Org mSelectOrg;
	private IOAModel oaModel;

	private SingleChoiceView scvSelectOrg;

	@Override
	protected void onCreateBase(Bundle savedInstanceState) {
		super.onCreateBase(savedInstanceState);

		getLayoutInflater().inflate(R.layout.oa_activity_org_select,
				topContentView);

		mContext = OrgSelectActivity.this;
		oaModel = OARetryModel.getInstance(mContext);

		initData();
		initView();
		setInternalListener();
	}

	private void initData() {
		mBundle = getIntent().getExtras();

		String preClassName = mBundle.getString("preClassName");
		logger.d("preClassName = " + preClassName);
		isFromIM = mBundle.getBoolean("key_is_from_im", false);
		logger.d("isFromIM = " + isFromIM);
		rootActivityClass = (Class) mBundle
				.getSerializable("rootActivityClass");
		logger.d("rootActivityClass = " + rootActivityClass);
		// The flag arrives as an ordinal and is restored through values(); nothing branches on it
		// here, it is only passed forward.
		mFlowFlag = BundleConstant.FlowFlag.values()[mBundle
				.getInt("flowFlagOrdinal")];
		logger.d("mFlowFlag = " + mFlowFlag);
		mSponsorCommit = (SponsorCommit) mBundle
				.getSerializable("sponsorCommit");
		logger.d("mSponsorCommit = " + mSponsorCommit);
		orgList = (List<Org>) mBundle.getSerializable(KEY_ORG_LIST);
		logger.d("orgList = " + orgList);
		// Values are added in orgList order, so the index from OnSelectChange maps back to the
		// same Org.
		orgValueList = new ArrayList<CharSequence>();
		for (Org org : orgList) {
			orgValueList.add(org.getOrgName());
		}
		mNextStepList = (ArrayList<NextStep>) mBundle
				.getSerializable("nextStepList");
		logger.d("mNextStepList = " + mNextStepList);
	}

	private void initView() {
		scvSelectOrg = (SingleChoiceView) findViewById(R.id.scv_org_select_select_org);

		setTitle(getString(R.string.org_select_title));
		setLeftButton(R.drawable.tt_top_back);
		setRightText(getString(R.string.oa_confirm));
		scvSelectOrg.setNameText(R.string.org_select_select_org_name);
		scvSelectOrg.setValueList(orgValueList);
		// Defaults to the first org, so confirming without a change still sets an org id; an empty
		// orgList throws IndexOutOfBoundsException here.
		mSelectOrg = orgList.get(0);
	}

	private void setInternalListener() {
		topLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OrgSelectActivity.this.finish();
			}
		});

		scvSelectOrg.setOnSelectChangeListener(this);

		rightTitleTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseJumpPage(mSelectOrg, mNextStepList);
			}
		});
	}

	/**
	 * 根据当前操作，选择跳转页面
	 * 
	 * @param org
	 *            选中的机构
	 * @param nextStepList
	 *            下一步骤列表
	 */
	private void chooseJumpPage(Org org, List<NextStep> nextStepList) {
		Intent intent;
		Bundle bundle = new Bundle();
		// The org id is set before any branch, so the commit carries it whether it is submitted
		// here or forwarded.
		mSponsorCommit.setOrgId(org.getOrgId());

		logger.d("mNextStepList.size() = " + nextStepList.size());
		// Example: two steps open NextStepSelectActivity with the whole list, one step is resolved
		// here, and an empty list ends with a toast.
		if (nextStepList.size() > 1) {
			intent = new Intent(mContext, NextStepSelectActivity.class);
		} else if (nextStepList.size() == 1) {
			NextStep nextStep = nextStepList.get(0);
			// With only one step there is nothing to choose, so its key is written straight into
			// the commit.
			mSponsorCommit.setNextStepKey(nextStep.getStepKey());
			bundle.putSerializable("nextStep", nextStep);

			if (nextStep.getExecutors().size() == 0) {
				logger.e("next step has no executor!!");
				ToastUtil
						.show(mContext, R.string.toast_has_no_next_step_executor);
				return;
			} else {
				// Executors with an empty user id are dropped from the ids, while the count check
				// below uses the full executor list.
				List<String> nextExecutorIdList = new ArrayList<String>();
				for (Executor executor : nextStep.getExecutors()) {
					String nextExecutorId = executor.getUserId();

					if (!TextUtils.isEmpty(nextExecutorId)) {
						nextExecutorIdList.add(nextExecutorId);
					}
				}

				SignSettings signSettings = nextStep.getSignSettings();
				boolean isNextCounterSignStep;
				if (signSettings != null) {
					isNextCounterSignStep = true;
				} else {
					isNextCounterSignStep = false;
				}
				if (isNextCounterSignStep) {
					logger.d("next step is counter sign step!!");

					bundle.putBoolean(
							"isNextCounterSignStep", true);
					// If receiveSetting is true, userCount is passed on and the code falls through
					// to the count check; if false, all collected ids are submitted at once.
					if (signSettings.getReceiveSetting()) {
						logger.d("receove setting is true!!");
						int userCount = signSettings.getUserCount();
						bundle.putInt("userCount", userCount);
					} else {
						logger.d("receove setting is false!!");

						mSponsorCommit
								.setNextExecutorIdList(nextExecutorIdList);
						attemptToSponsorCommit(mSponsorCommit);
						return;
					}
				}

				logger.d("nextStep.getExecutors().size() = "
						+ nextStep.getExecutors().size());
				// One executor is submitted directly; more than one goes to
				// NextExecutorSelectActivity, which also receives nextStep and, when they were
				// set, the counter-sign extras.
				if (nextStep.getExecutors().size() == 1) {
					logger.d("next step has only one executor!!");

					mSponsorCommit.setNextExecutorIdList(nextExecutorIdList);
					attemptToSponsorCommit(mSponsorCommit);
					return;
				} else {
					intent = new Intent(mContext, NextExecutorSelectActivity.class);
				}
			}
		} else {
			logger.e("has no next step!!");
			ToastUtil.show(mContext, R.string.toast_has_no_next_step);
			return;
		}

		// Both forward targets get the same extras, including the org-stamped commit and the full
		// step list.
		bundle.putString("preClassName",
				OrgSelectActivity.class.getSimpleName());
		bundle.putBoolean("key_is_from_im", isFromIM);
		bundle.putSerializable("rootActivityClass",
				rootActivityClass);
		bundle.putSerializable("sponsorCommit", mSponsorCommit);
		// The cast is needed because putSerializable takes a Serializable and List is not one; the
		// list was read from extras as an ArrayList.
		bundle.putSerializable("nextStepList", (ArrayList<NextStep>) nextStepList);
		bundle.putInt("flowFlagOrdinal", mFlowFlag.ordinal());

		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * 进行发起流程提交
	 * 
	 * @param sponsorCommit
     *            发起流程提交参数包装类
     */
	private void attemptToSponsorCommit(final SponsorCommit sponsorCommit) {
		SponsorCommitHelper.commit(mContext, oaModel, isFromIM, rootActivityClass, sponsorCommit);
	}

	@Override
	public void OnSelectChange(int selectIndex, CharSequence text) {
		// selectIndex indexes orgList directly because orgValueList was built from it in the same
		// order.
		mSelectOrg = orgList.get(selectIndex);
	}
}
