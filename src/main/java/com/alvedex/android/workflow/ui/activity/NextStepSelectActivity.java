package com.alvedex.android.workflow.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.libs.util.ToastUtil;
import com.alvedex.android.libs.widget.adapter.SingleChoiceAdapter;
import com.alvedex.android.libs.widget.base.BaseActivity;
import com.alvedex.android.workflow.R;
import com.alvedex.android.workflow.bean.Executor;
import com.alvedex.android.workflow.bean.NextStep;
import com.alvedex.android.workflow.bean.SignSettings;
import com.alvedex.android.workflow.bean.params.SponsorCommit;
import com.alvedex.android.workflow.bean.params.ToDoCommit;
import com.alvedex.android.workflow.constant.BundleConstant;
import com.alvedex.android.workflow.constant.ToDoAction;
import com.alvedex.android.workflow.helper.SponsorCommitHelper;
import com.alvedex.android.workflow.helper.ToDoCommitHelper;
import com.alvedex.android.workflow.http.interfaces.IOAModel;
import com.alvedex.android.workflow.http.model.OARetryModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择具体的流程到哪个环节
 *
 */
public class NextStepSelectActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private Logger logger = Logger.getLogger(NextStepSelectActivity.class);
	private Context mContext;
	private Bundle mBundle;
	private boolean isFromIM;
	private Class rootActivityClass;
	private BundleConstant.FlowFlag mFlowFlag;
	private SponsorCommit mSponsorCommit;
	private ToDoCommit mToDoCommit;
	private List<NextStep> nextStepList;
	private List<CharSequence> nextStepNameList;
	private NextStep mNextStep;
	private IOAModel oaModel;
	private ListView lvContent;
	private SingleChoiceAdapter singleChoiceAdapter;

	@Override
	protected void onCreateBase(Bundle savedInstanceState) {
		super.onCreateBase(savedInstanceState);

		getLayoutInflater().inflate(R.layout.oa_activity_next_step_select,
				topContentView);

		mContext = NextStepSelectActivity.this;
		oaModel = OARetryModel.getInstance(mContext);

		initData();
		initView();
		setInternalAdapter();
		setInternalListener();

		// 默认选择第一个
		lvContent.setItemChecked(0, true);
	}

	private void initData() {
		mBundle = getIntent().getExtras();

		// preClassName is only logged here.
		String preClassName = mBundle.getString("preClassName");
		logger.d("preClassName = " + preClassName);
		isFromIM = mBundle.getBoolean("key_is_from_im", false);
		logger.d("isFromIM = " + isFromIM);
		rootActivityClass = (Class) mBundle
				.getSerializable("rootActivityClass");
		logger.d("rootActivityClass = " + rootActivityClass);
		// The extra holds the enum ordinal, so it is mapped back through values(); an ordinal
		// outside the enum's range throws ArrayIndexOutOfBoundsException.
		mFlowFlag = BundleConstant.FlowFlag.values()[mBundle
				.getInt("flowFlagOrdinal")];
		logger.d("mFlowFlag = " + mFlowFlag);

		// Only the commit object for the current flow type is read; the other one stays null, and
		// chooseJumpPage touches only the one that matches.
		switch (mFlowFlag) {
		case SPONSOR:
		case DRAFT:
			mSponsorCommit = (SponsorCommit) mBundle
					.getSerializable("sponsorCommit");
			logger.d("mSponsorCommit = " + mSponsorCommit);
			break;
		case TO_DO:
			mToDoCommit = (ToDoCommit) mBundle
					.getSerializable("toDoCommit");
			logger.d("mToDoCommit = " + mToDoCommit);
			break;
		}

		nextStepList = (ArrayList<NextStep>) mBundle
				.getSerializable("nextStepList");
		logger.d("nextStepList = " + nextStepList);
		// Expects a non-empty list; an empty one throws IndexOutOfBoundsException here.
		mNextStep = nextStepList.get(0);
		logger.d("mNextStep = " + mNextStep);

        // Names are added in list order, so one list position indexes both nextStepNameList and
        // nextStepList.
        nextStepNameList = new ArrayList<CharSequence>();
        for (NextStep nextStep : nextStepList) {
            nextStepNameList.add(nextStep.getStepName());
        }
	}

	private void initView() {
        lvContent = (ListView) findViewById(R.id.lv_next_step_select_content);

		setTitle(getString(R.string.next_step_select_title));
		setLeftButton(R.drawable.tt_top_back);
		setRightText(getString(R.string.oa_confirm));
	}

    private void setInternalAdapter() {
        singleChoiceAdapter = new SingleChoiceAdapter(mContext, nextStepNameList);
        lvContent.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lvContent.setAdapter(singleChoiceAdapter);
    }

	private void setInternalListener() {
		topLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NextStepSelectActivity.this.finish();
			}
		});

		rightTitleTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseJumpPage(mNextStep, mFlowFlag);
			}
		});

        lvContent.setOnItemClickListener(this);
	}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position maps straight into nextStepList because the adapter rows were built from it in
        // the same order.
        mNextStep = nextStepList.get(position);
        logger.d("mNextStep = " + mNextStep);
    }

    /**
	 * 根据当前流程，选择跳转页面
	 * 
	 * @param nextStep
     *            选中的下一步环节
	 * @param flowFlag
     *            流程类别标示
     */
	private void chooseJumpPage(NextStep nextStep,
			BundleConstant.FlowFlag flowFlag) {
		// A step with no executors stops here with a toast; nothing is changed and no activity is
		// started.
		if (nextStep.getExecutors().size() == 0) {
			logger.e("next step has no executor!!");
			ToastUtil.show(mContext,
					R.string.toast_has_no_next_step_executor);
		} else {
			Intent intent = new Intent(mContext, NextExecutorSelectActivity.class);
			Bundle bundle = new Bundle();

			switch (flowFlag) {
			case SPONSOR:
			case DRAFT:
				// The step key is written into the kept commit object itself, so it is present on
				// whichever path follows, direct submit or forward.
				mSponsorCommit.setNextStepKey(nextStep.getStepKey());
				bundle.putSerializable("sponsorCommit", mSponsorCommit);
				break;
			case TO_DO:
				mToDoCommit.setTargetStepKey(nextStep.getStepKey());
				bundle.putSerializable("toDoCommit", mToDoCommit);
				break;
			}

			// Executors with an empty user id are skipped, so this list can be shorter than
			// getExecutors(); the count checks below use getExecutors().size().
			List<String> nextExecutorIdList = new ArrayList<String>();
			for (Executor executor : nextStep.getExecutors()) {
				String nextExecutorId = executor.getUserId();

				if (!TextUtils.isEmpty(nextExecutorId)) {
					nextExecutorIdList.add(nextExecutorId);
				}
			}

			SignSettings signSettings = nextStep.getSignSettings();
			boolean isNextCounterSignStep;
			// Any non-null SignSettings marks the next step as a counter-sign step.
			if (signSettings != null) {
				isNextCounterSignStep = true;
			} else {
				isNextCounterSignStep = false;
			}
			if (isNextCounterSignStep) {
				logger.d("next step is counter sign step!!");

				bundle.putBoolean(
						"isNextCounterSignStep", true);
				// When receiveSetting is true, userCount is passed on and the code falls through
				// to the executor-count check; when false, every collected executor id is
				// submitted at once, whatever the count.
				if (signSettings.getReceiveSetting()) {
					logger.d("receove setting is true!!");

					int userCount = signSettings.getUserCount();
					bundle.putInt("userCount", userCount);
				} else {
					logger.d("receove setting is false!!");
					switch (flowFlag) {
					case SPONSOR:
					case DRAFT:
						mSponsorCommit
								.setNextExecutorIdList(nextExecutorIdList);
						attemptToSponsorCommit(mSponsorCommit);
						return;
					case TO_DO:
						mToDoCommit.setTargetExecutorIds(nextExecutorIdList);
						attemptToToDoAgree(mToDoCommit);
						return;
					}
				}
			}

			logger.d("nextStep.getExecutors().size() = "
					+ nextStep.getExecutors().size());
			// A single executor needs no choice, so the commit is sent directly. Example: with no
			// sign settings, 3 executors skip this branch and forward to executor selection, while
			// 1 executor is submitted here.
			if (nextStep.getExecutors().size() == 1) {
				logger.d("next step has only one executor!!");
				switch (flowFlag) {
				case SPONSOR:
				case DRAFT:
					mSponsorCommit.setNextExecutorIdList(nextExecutorIdList);
					attemptToSponsorCommit(mSponsorCommit);
					return;
				case TO_DO:
					mToDoCommit.setTargetExecutorIds(nextExecutorIdList);
					attemptToToDoAgree(mToDoCommit);
					return;
				}
			}

			// Reached only when the user must pick executors; the extras repeat those this
			// activity read, plus the chosen step.
			bundle.putString("preClassName",
					NextStepSelectActivity.class.getSimpleName());
			bundle.putBoolean("key_is_from_im", isFromIM);
			bundle.putSerializable("rootActivityClass",
					rootActivityClass);
			bundle.putSerializable("nextStep", nextStep);
			bundle.putInt("flowFlagOrdinal", flowFlag.ordinal());

			intent.putExtras(bundle);
			startActivity(intent);
		}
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

	/**
	 * 进行流程同意操作
	 * 
	 * @param toDoCommit
     *            待办流程提交参数包装类
     */
	private void attemptToToDoAgree(final ToDoCommit toDoCommit) {
		// From this screen a to-do is always submitted with the AGREE action.
		ToDoCommitHelper.execute(mContext, ToDoAction.AGREE, oaModel, isFromIM, rootActivityClass, toDoCommit);
	}
}
