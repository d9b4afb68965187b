package com.alvedex.android.workflow.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.alvedex.android.libs.http.ErroCodeProcess;
import com.alvedex.android.libs.http.callback.CallbackBaseImpl;
import com.alvedex.android.libs.http.interfaces.IDataRequestHandle;
import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.libs.util.ToastUtil;
import com.alvedex.android.libs.widget.base.BaseActivity;
import com.alvedex.android.libs.widget.dialog.AuthCodeDialog;
import com.alvedex.android.workflow.R;
import com.alvedex.android.workflow.bean.LastStep;
import com.alvedex.android.workflow.bean.params.ToDoCommit;
import com.alvedex.android.workflow.constant.ToDoAction;
import com.alvedex.android.workflow.formwidget.widget.SingleChoiceView;
import com.alvedex.android.workflow.helper.ToDoCommitHelper;
import com.alvedex.android.workflow.http.interfaces.IOAModel;
import com.alvedex.android.workflow.http.model.OARetryModel;

import java.util.ArrayList;
import java.util.List;

public class SendBackActivity extends BaseActivity
		implements SingleChoiceView.OnSelectChangeListener {

	private Logger logger = Logger.getLogger(SendBackActivity.class);

	private Context mContext;
	private IOAModel oaModel;
    private Class rootActivityClass;
    private Bundle mBundle;
    /**
     * Arrives in the intent; collects the target step and the opinion before it is submitted.
     */
    private ToDoCommit mToDoCommit;
    /**
     * Defaults to false when the extra is absent; it is only forwarded to the helper.
     */
    private boolean isFromIM;

	private ProgressBar progressBar;
	private SingleChoiceView scvTargetStep;
	private EditText etReason;
	/**
	 * Set only when the step query succeeds; OnSelectChange indexes into it.
	 */
	private List<LastStep> mLastStepList;
	private LastStep mSelectLastStep;

	@Override
	protected void onCreateBase(Bundle savedInstanceState) {
		super.onCreateBase(savedInstanceState);
		this.getLayoutInflater().inflate(R.layout.oa_activity_send_back,
				topContentView);

		mContext = this;
		oaModel = OARetryModel.getInstance(mContext);

		initData();
		initView();
		setInternalListener();

		// initData must run first, because the case id is read from the commit taken from the
		// extras.
		queryBackStepInfos(mToDoCommit.getCaseId());
	}

	private void initData(){
		mBundle = getIntent().getExtras();
		// Only logged here; nothing else in this class uses it.
		String preClassName = mBundle.getString("preClassName");
		logger.d("preClassName = " + preClassName);
        isFromIM = mBundle.getBoolean("key_is_from_im", false);
        logger.d("isFromIM = " + isFromIM);
        rootActivityClass = (Class)mBundle.getSerializable("rootActivityClass");
        logger.d("rootActivityClass = " + rootActivityClass);
		mToDoCommit = (ToDoCommit) mBundle.getSerializable("toDoCommit");
        logger.d("mToDoCommit = " + mToDoCommit);
	}

	private void initView() {
		progressBar = (ProgressBar) findViewById(R.id.pb_send_back_progerss_bar);
		scvTargetStep = (SingleChoiceView) findViewById(R.id.scv_send_back_target_step);
		etReason = (EditText) findViewById(R.id.et_send_back_reason);

		setTitle(getString(R.string.send_back_title));
		setLeftButton(R.drawable.tt_top_back);
		setRightText(getString(R.string.oa_confirm));

		scvTargetStep.setNameText(R.string.send_back_send_back_to);
	}
	
	private void setInternalListener() {
		topLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rightTitleTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A reason made only of whitespace counts as empty and blocks submission with a
				// toast.
				String reason = etReason.getText().toString().trim();
				if (TextUtils.isEmpty(reason)) {
					ToastUtil.show(mContext, R.string.toast_send_back_reason_empty_tip);
					return;
				} else {
					mToDoCommit.setOpinion(reason);
					// The target step fields hold the last selection; if the step list was empty
					// or never loaded, they stay as the commit arrived.
					attemptToBack(mToDoCommit);
				}
			}
		});
		scvTargetStep.setOnSelectChangeListener(this);
	}

	private void attemptToBack(ToDoCommit toDoCommit){
		ToDoCommitHelper.execute(mContext, ToDoAction.BACK, oaModel, isFromIM, rootActivityClass, toDoCommit);
	}

	private void queryBackStepInfos(final String caseId){
		IDataRequestHandle queryBackStepInfosHandle = oaModel.queryBackStepInfos(caseId, new CallbackBaseImpl<List<LastStep>>() {
			@Override
			public void onStart() {
				showProgressBar();
			}

			@Override
			public void onFinish() {
				hideProgressBar();
			}

			@Override
			public void onSuccess(List<LastStep> lastStepList) {
				showResultView(lastStepList);
			}

			@Override
			public void onFailed(int statusCode, String errMsg) {
                // When the shared processor handles the error, a successful login reruns this same
                // query so the step list reloads, and a failed login does nothing further.
                boolean isProcessed = ErroCodeProcess.process(SendBackActivity.this, statusCode, errMsg, new AuthCodeDialog.ILoginCallback() {
                    @Override
                    public void onLoginSuccess() {
						queryBackStepInfos(caseId);
                    }

                    @Override
                    public void onLoginFailed() {
                    }
                });
                if (!isProcessed) {
                    ToastUtil.show(mContext, errMsg);
                }
			}
		});
		putHandleToMap("queryBackStepInfosHandle", queryBackStepInfosHandle);
	}

	private void showResultView(List<LastStep> lastStepList) {
		mLastStepList = lastStepList;

		List<CharSequence> stepNameList = new ArrayList<CharSequence>();
		// Names are added in list order, so the index that OnSelectChange receives maps back to
		// the same LastStep.
		for (LastStep lastStep : mLastStepList) {
			String stepName = lastStep.getStepName();
			stepNameList.add(stepName);
		}
		scvTargetStep.setValueList(stepNameList);

		// Confirming without touching the chooser sends the case back to the first listed step; an
		// empty list leaves the commit untouched and is only logged.
		if (mLastStepList.size() > 0) {
			mSelectLastStep = mLastStepList.get(0);
			mToDoCommit.setTargetStepId(mSelectLastStep.getStepId());
			mToDoCommit.setTargetStepKey(mSelectLastStep.getStepKey());
		} else {
			logger.e("mLastStepList's size is zero");
		}
	}

	private void showProgressBar() {
		progressBar.setVisibility(View.VISIBLE);
	}

	private void hideProgressBar() {
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void OnSelectChange(int selectIndex, CharSequence text) {
		// selectIndex is a position in the list given to setValueList, which shares its order with
		// mLastStepList.
		mSelectLastStep = mLastStepList.get(selectIndex);
		mToDoCommit.setTargetStepId(mSelectLastStep.getStepId());
		mToDoCommit.setTargetStepKey(mSelectLastStep.getStepKey());
	}
}
