/*
 * Hosts the cloud disk fragment and drives the title bar from a CheckManager it creates and passes
 * to that fragment. The manager's four listeners redraw the title, the left back icon or check-all
 * text, and the right upload icon or cancel text. Clicks on those views are passed on to the
 * fragment. When started with the choose-file action the screen acts as a picker: there is no
 * upload button, the cancel text closes the screen, and the back icon is hidden at the root
 * folder.
 */
package com.alvedex.android.clouddisk.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvedex.android.clouddisk.R;
import com.alvedex.android.clouddisk.constant.CheckMode;
import com.alvedex.android.clouddisk.manager.CheckManager;
import com.alvedex.android.clouddisk.ui.fragment.CloudDiskFragment;
import com.alvedex.android.libs.constant.CheckState;
import com.alvedex.android.libs.util.DensityUtil;
import com.alvedex.android.libs.widget.base.BaseActivity;

public class CloudDiskActivity extends BaseActivity implements View.OnClickListener {

	private CloudDiskFragment cloudDiskFragment;
	private CheckManager mCheckManager;

	private ImageView ivLeft;
	private TextView tvLeft;
	private ImageView ivRight;
	private TextView tvRight;

	/**
	 * 如果是从其他页面跳转进来，不显示上传文件的按钮。
	 */
	private boolean isFromOther;
	private String formatCheckedCount;

	private String mCurFolderName;

	private CheckManager.OnFolderChangeListener mOnFolderChangeListener = new CheckManager.OnFolderChangeListener() {
		@Override
		public void onFolderChange(String folderName, int index) {
			setTitle(folderName);
			// Index 0 is treated as the root folder, where a picker has nothing to go back to.
			if (isFromOther) {// 从其他页面进入
				ivLeft.setVisibility(index == 0 ? View.GONE : View.VISIBLE);
			}
		}
	};
	private CheckManager.OnCheckModeChangeListener mOnCheckModeChangeListener = new CheckManager.OnCheckModeChangeListener() {
		@Override
		public void onCheckModeChange(CheckMode checkMode) {
			displayByCheckMode(checkMode);
		}
	};
	private CheckManager.OnCheckStateChangeListener mOnCheckStateChangeListener = new CheckManager.OnCheckStateChangeListener() {
		@Override
		public void onCheckStateChange(CheckState checkState) {
			displayByCheckState(checkState);
		}
	};
	private CheckManager.OnCheckedCountChangeListener mOnCheckedCountChangeListener = new CheckManager.OnCheckedCountChangeListener() {
		@Override
		public void onCheckedCountChange(int checkCount) {
			displayByCheckCount(checkCount);
		}
	};

	@Override
	protected void onCreateBase(Bundle savedInstanceState) {
		super.onCreateBase(savedInstanceState);
		getLayoutInflater().inflate(R.layout.cd_activity_cloud_disk, topContentView);

		// initData must run first because initView reads isFromOther. initView must come before
		// the listeners are registered because setFolder below calls onFolderChange at once, and
		// that uses setTitle and ivLeft.
		initData();
		initView();
		initListener();

		mCheckManager = new CheckManager();
		mCheckManager.addOnFolderChangeListener(mOnFolderChangeListener);
		mCheckManager.addOnCheckModeChangeListener(mOnCheckModeChangeListener);
		mCheckManager.addOnCheckStateChangeListener(mOnCheckStateChangeListener);
		mCheckManager.addOnCheckedCountChangeListener(mOnCheckedCountChangeListener);
		// Sets the root title and, in picker mode, hides the back icon again through the folder
		// listener.
		mCheckManager.setFolder(getString(R.string.cd_activity_cloud_disk_title), 0);

		cloudDiskFragment = new CloudDiskFragment();
		getSupportFragmentManager().beginTransaction().add(R.id.fragment_cloud_disk, cloudDiskFragment, "cloud disk")
				.commit();
		// commit is asynchronous, so the manager is handed over before the fragment's lifecycle
		// callbacks run.
		cloudDiskFragment.setCheckManager(mCheckManager);
	}

	private void initData() {
		// 在其他页面面跳转进来
		if ("com.alvedex.android.clouddisk.intent.action.CHOOSE_CLOUD_FILE".equals(getIntent().getAction())) {
			isFromOther = true;
		}

		// Loaded once here; displayByCheckCount fills the count into it.
		formatCheckedCount = getString(R.string.cd_format_cloud_disk_checked_count);
	}

	private void initView() {
		setLeftButton(R.drawable.lib_top_back);
		ivLeft = getLeftButton();
		tvLeft = getLeftText();

		ivRight = getRightButton();
		tvRight = getRightText();

		// 设置tvLeft显示时文字的位置
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) tvLeft.getLayoutParams();
		// Sets an 11dp left margin, converted to pixels, and keeps the other three margins.
		lp.setMargins(DensityUtil.dp2px(mContext, 11), lp.topMargin, lp.rightMargin, lp.bottomMargin);
		tvLeft.setLayoutParams(lp);

		// The same cancel text serves both modes: in picker mode it closes the screen, otherwise
		// it leaves check mode.
		tvRight.setText(R.string.cd_cancle);

		if (isFromOther) {// 从其他页面跳转进来
			ivLeft.setVisibility(View.GONE);
			tvRight.setVisibility(View.VISIBLE);
		} else {
			ivRight.setImageResource(R.drawable.cd_uploading);
			ivRight.setVisibility(View.VISIBLE);
		}
	}

	private void initListener() {
		ivLeft.setOnClickListener(this);
		tvLeft.setOnClickListener(this);
		tvRight.setOnClickListener(this);
		ivRight.setOnClickListener(this);
	}

	/**
	 * 根据当前检查模式更新界面
	 */
	private void displayByCheckMode(CheckMode checkMode) {
		switch (checkMode) {
			case MODE_NONE:
				// Leaving check mode replaces the count title with the folder name kept by the
				// manager.
				setTitle(mCheckManager.getFolderName());

				tvRight.setVisibility(View.GONE);
				ivRight.setVisibility(View.VISIBLE);
				break;
			case MODE_CHECK:
				tvRight.setVisibility(View.VISIBLE);
				ivRight.setVisibility(View.GONE);
				break;

			default:
				break;
		}
	}

	/**
	 * 根据当前全选状态更新界面
	 */
	private void displayByCheckState(CheckState checkState) {
		switch (checkState) {
			// The left slot switches between the back icon and a check-all text whose label names
			// what the next tap will do.
			case STATE_NO_CHECK_MODE:
				ivLeft.setVisibility(View.VISIBLE);
				tvLeft.setVisibility(View.GONE);
				break;
			case STATE_NOT_ALL_CHECKED:
				ivLeft.setVisibility(View.GONE);
				tvLeft.setText(R.string.lib_check_all);
				tvLeft.setVisibility(View.VISIBLE);
				break;
			case STATE_ALL_CHECKED:
				ivLeft.setVisibility(View.GONE);
				tvLeft.setText(R.string.lib_cancel_check_all);
				tvLeft.setVisibility(View.VISIBLE);
				break;

			default:
				break;
		}
	}

	private void displayByCheckCount(int checkCount) {
		// Counts reported outside check mode leave the title alone; in MODE_CHECK, 3 checked items
		// give the format string filled with 3.
		if (mCheckManager.getCheckMode() == CheckMode.MODE_CHECK) {
			String title = String.format(formatCheckedCount, checkCount);
			setTitle(title);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.equals(ivLeft)) {
			onBackPressed();
		} else if (v.equals(tvLeft)) {
			if (mCheckManager.getCheckMode() == CheckMode.MODE_CHECK) {
				// The current state chooses the action: not all checked checks everything, and all
				// checked clears everything.
				switch (mCheckManager.getCheckState()) {
					case STATE_NOT_ALL_CHECKED:
						cloudDiskFragment.checkAll();
						break;
					case STATE_ALL_CHECKED:
						cloudDiskFragment.cancleAllCheck();
						break;

					default:
						break;
				}
			}
		} else if (v.equals(tvRight)) {
			if (isFromOther) {
				finish();
			} else {
				if (mCheckManager.getCheckMode() == CheckMode.MODE_CHECK) {
					cloudDiskFragment.cancleCheck();
				}
			}
		} else if (v.equals(ivRight)) {
			cloudDiskFragment.showUploadPop();
		}
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed is never called, so the fragment alone decides what back does,
		// including whether the screen closes.
		cloudDiskFragment.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the listeners added in onCreateBase so the manager stops calling into this
		// destroyed activity's views.
		mCheckManager.removeOnFolderChangeListener(mOnFolderChangeListener);
		mCheckManager.removeOnCheckModeChangeListener(mOnCheckModeChangeListener);
		mCheckManager.removeOnCheckStateChangeListener(mOnCheckStateChangeListener);
		mCheckManager.removeOnCheckedCountChangeListener(mOnCheckedCountChangeListener);
	}
}
