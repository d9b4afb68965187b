/*
 * Shows the details of one file through a fragment declared in its layout, under the top bar that
 * BaseActivity builds. It gives that fragment three bottom buttons, identified by string resource
 * ids. Button clicks come back through the fragment's listener and are routed by id to actions
 * that only show a toast. The top-left back icon calls onBackPressed.
 */
package com.alvedex.android.libs.widget.activity;

import aar.android.chinac.com.commlibs.R;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.alvedex.android.libs.file.filetransfer.FileModel;
import com.alvedex.android.libs.util.ToastUtil;
import com.alvedex.android.libs.widget.base.BaseActivity;
import com.alvedex.android.libs.widget.fragment.AlvedexFileDetailFragment;

public class AlvedexFileDetailActivity extends BaseActivity implements View.OnClickListener
{

	/** intent传入fileModel数据key */
	public static final String	KEY_FILE_MODEL		= "fileModel";

	/** intent传入是否从上传完成后跳转的key */
	public static final String	KEY_IS_FROM_UPLOAD	= "isFromUpload";

	/** intent传入文件是否已上传完成的key */
	public static final String	KEY_IS_UPLOAD_FINISHED = "isUploadFinished";

	private ImageView			ivLeft;

	private AlvedexFileDetailFragment alvedexFileDetailFragment;

	/**
	 * Each string resource id is both the button's label and the btnId passed back to the click
	 * listener.
	 */
	public static final int[] BTN_BOTTOM = {
			R.string.lib_file_detail_btn_save_to_cloud_disk,
			R.string.lib_file_detail_btn_send_by_mail,
			R.string.lib_file_detail_btn_send_to_contact
	};

	@Override
	protected void onCreateBase(Bundle savedInstanceState)
	{
		super.onCreateBase(savedInstanceState);
		// topContentView is created by super.onCreateBase, so the super call must come first.
		getLayoutInflater().inflate(R.layout.lib_activity_file_detail, topContentView);
		setTitle(R.string.lib_activity_file_detail_title);
		initView();
		initListener();
	}

	private void initView()
	{
		setLeftButton(R.drawable.lib_top_back);
		ivLeft = getLeftButton();
		// The fragment is declared in the inflated layout, so it can only be found after the
		// inflate in onCreateBase.
		alvedexFileDetailFragment = (AlvedexFileDetailFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_file_detail);
		alvedexFileDetailFragment.setButtons(BTN_BOTTOM);
	}

	private void initListener()
	{
		ivLeft.setOnClickListener(this);
		// btnId is compared against the same ids as BTN_BOTTOM; any other id is ignored.
		alvedexFileDetailFragment.setOnButtonClickListener(new AlvedexFileDetailFragment.IOnButtonClickListener() {
			@Override
			public void onClick(int btnId, View v, FileModel file) {
				if (btnId == R.string.lib_file_detail_btn_save_to_cloud_disk) {
					saveToCloudDisk();
				} else if (btnId == R.string.lib_file_detail_btn_send_by_mail) {
					sendByMail();
				} else if (btnId == R.string.lib_file_detail_btn_send_to_contact) {
					sendToContact();
				}
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		if (v.equals(ivLeft))
		{
			onBackPressed();
		}

	}

	private void saveToCloudDisk() {
		ToastUtil.show(mContext, "save to cloud disk").show();
	}

	private void sendByMail() {
		ToastUtil.show(mContext, "send by mail").show();
	}

	private void sendToContact() {
		ToastUtil.show(mContext, "send to contact").show();
	}

}
