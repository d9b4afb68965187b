/*
 * Lets the user manage new-mail notifications: a master switch, a do-not-disturb switch, a
 * star-contact switch and a list of accounts that each open a per-account folder screen. onResume
 * rebuilds the switch state from PushManager's stored values, and forces the master switch off
 * when no account has reminding enabled. Each click on a switch flips a field, sends it to the
 * server through PushManager, and only in the success callback stores the value locally and
 * redraws. The three format methods hold the visibility rules: the master switch shows or hides
 * the other rows, and the star switch hides the account list.
 */
package com.alvedex.android.mail.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alvedex.android.libs.manager.DialogManager;
import com.alvedex.android.mail.R;
import com.alvedex.android.mail.adapter.AlvedexTextViewAdapter;
import com.alvedex.android.mail.common.AlvedexBaseActivity;
import com.alvedex.android.mail.common.MailApplication;
import com.alvedex.android.mail.data.AlvedexAccount;
import com.alvedex.android.mail.model.UserModel;
import com.alvedex.android.mail.server.PushManager;
import com.alvedex.android.mail.util.LOG;
import com.torrivia.android.basic.plugin.widget.common.NoScrollListView;
import com.torrivia.android.basic.util.AppViewUtil;
import com.torrivia.android.basic.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 新邮件提醒管理页面
 * 
 */
public class AlvedexNewmailRemindActivity extends AlvedexBaseActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * Set only by onItemClick, from the tapped list item, to pass its username to the folder
	 * screen.
	 */
	private UserModel.UserDetail selectedUserDetail = null;
	private boolean newmailStar;// 星标联系人提醒
	private boolean newmailNight;// 是否是免打扰
	private NoScrollListView accountname_listview;
	private TextView total_notice_tv;// 总提醒开关
	private TextView star_notice_tv;// 星标联系人提醒开关
	private TextView night_notice_tv;// 夜猫子免打扰
	private TextView label_night_notice_tv;// 勿扰设置提示
	private boolean isOpenMailToast;// 新邮件提醒开关状态
	/** 账号列表数据 */
	private List<Object> accountDataList;
	private AlvedexTextViewAdapter textViewAdapter;

	@Override
	public void initView() {
		addActivity(this);
		setContentView(R.layout.alvedex_activity_newmailremid);
		// The account list is loaded once here and is not reloaded in onResume, so isAllClosed and
		// the per-account loops in onClick work on this snapshot.
		accountDataList = new ArrayList<Object>();
		accountDataList.addAll(MailApplication.userDB
				.getHYYAccountList());
		accountname_listview = (NoScrollListView) findViewById(R.id.accountname_listview);
		textViewAdapter = new AlvedexTextViewAdapter(context, accountDataList);
		accountname_listview.setAdapter(textViewAdapter);
		accountname_listview.setOnItemClickListener(this);

		total_notice_tv = (TextView) findViewById(R.id.total_notice_tv);
		total_notice_tv.setOnClickListener(this);
		star_notice_tv = (TextView) findViewById(R.id.star_notice_tv);
		star_notice_tv.setOnClickListener(this);
		// The star row starts hidden, and no code in this class sets it visible again;
		// setNewMailFormat only hides it when the master switch is off.
		star_notice_tv.setVisibility(View.GONE);
		night_notice_tv = (TextView) findViewById(R.id.night_notice_tv);
		label_night_notice_tv = (TextView) findViewById(R.id.label_night_notice_tv);
		night_notice_tv.setOnClickListener(this);
	}

	@Override
	public void setTitleBarAction() {
		addImageLeftAction(R.drawable.ml_icon_left);
		setTitleName("新邮件提醒");

	}

	@Override
	public void doLeftAction() {
		setTitleName("新邮件提醒");
		finish();
	}

	/**
	 * Returns true only when no account in accountDataList has reminding on; an empty list also
	 * returns true, because the loop never runs.
	 */
	boolean isAllClosed() {
		for (Object account : accountDataList) {
			final boolean isOpen = PushManager.getAccountRemind(context,
					(AlvedexAccount) account);
			if (isOpen) {
				return false;
			}
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Keeps the master switch consistent with the accounts: if the user turned off every
		// account on the folder screen, the global flag is stored as off before it is read back on
		// the next line.
		if (isAllClosed()) {
			// 所有的都关了
			PushManager.setGlobalRemind(context, false);
		}
		isOpenMailToast = PushManager.getGlobalRemind(context);
		setNewMailFormat(isOpenMailToast);
		// Night and star states are always read, but drawn only while the master switch is on. When it is
		// off, setNewMailFormat has already hidden those rows.
		newmailNight = PushManager.getNightRemind(context);
		newmailStar = PushManager.getStarRemind(context);
		if (isOpenMailToast) {
			setForbitTroubleFormat(newmailNight);
			setStartContactsFormat(newmailStar);
		}
	}

	@Override
	protected void onDestroy() {
		removeActivity(this);
		super.onDestroy();
	}

	/**
	 * Draws the master switch and shows or hides the dependent rows; when turning on it does not
	 * touch the star row.
	 */
	private void setNewMailFormat(boolean isOpen) {
		if (!isOpen) {
			AppViewUtil.setTextDrawable(0, 0, R.drawable.ml_icon_flidegray, 0,
					total_notice_tv);
			star_notice_tv.setVisibility(View.GONE);
			night_notice_tv.setVisibility(View.GONE);
			accountname_listview.setVisibility(View.GONE);
			label_night_notice_tv.setVisibility(View.GONE);
		} else {
			AppViewUtil.setTextDrawable(0, 0, R.drawable.ml_icon_flide, 0,
					total_notice_tv);
			night_notice_tv.setVisibility(View.VISIBLE);
			accountname_listview.setVisibility(View.VISIBLE);
			label_night_notice_tv.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * With star reminding on, the per-account list is hidden; with it off, the list is shown
	 * again.
	 */
	private void setStartContactsFormat(boolean isStartContact) {
		if (isStartContact) {
			AppViewUtil.setTextDrawable(0, 0, R.drawable.ml_icon_flide, 0,
					star_notice_tv);
			accountname_listview.setVisibility(View.GONE);
		} else {
			AppViewUtil.setTextDrawable(0, 0, R.drawable.ml_icon_flidegray, 0,
					star_notice_tv);
			accountname_listview.setVisibility(View.VISIBLE);
		}
	}

	private void setForbitTroubleFormat(boolean isTrouble) {
		if (isTrouble) {
			AppViewUtil.setTextDrawable(0, 0, R.drawable.ml_icon_flide, 0,
					night_notice_tv);
		} else {
			AppViewUtil.setTextDrawable(0, 0, R.drawable.ml_icon_flidegray, 0,
					night_notice_tv);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int viewId = v.getId();
		if (viewId == R.id.total_notice_tv) {// 全局提醒
			// The field flips before the server call, and only onSuccess stores it. After a
			// failure, onFailed flips it back.
			isOpenMailToast = !isOpenMailToast;
			DialogManager.showProgressDialog(context, null);
			PushManager.getInstance(context).setGlobalReminder(
					isOpenMailToast, new PushManager.CallBack() {

						@Override
						public void onSuccess() {
							DialogManager.dismissDialog();
							PushManager.setGlobalRemind(context,
									isOpenMailToast);
							if (isOpenMailToast) {
								// Turning the master switch on also turns every account on;
								// without this, if all accounts were off, the next onResume would
								// find isAllClosed true and force the master switch straight back
								// off.
								for (Object account : accountDataList)
									PushManager.setAccountRemind(context,
											(AlvedexAccount) account,
											isOpenMailToast);
							}
							setNewMailFormat(isOpenMailToast);
							// Night and star are redrawn only when the master switch ends up on,
							// since setNewMailFormat has just hidden their rows otherwise.
							if (isOpenMailToast) {
								setForbitTroubleFormat(newmailNight);
								setStartContactsFormat(newmailStar);
							}
							ToastUtil.showToast(R.string.mail_set_success);

						}

						@Override
						public void onFailed() {
							DialogManager.dismissDialog();
							isOpenMailToast = !isOpenMailToast;
							ToastUtil.showToast(R.string.mail_set_failed);
						}
					});
		} else if (viewId == R.id.star_notice_tv) {// 星标提醒开关
			// Flipped before the server call, like the other switches; onSuccess stores it and
			// onFailed shows a failure toast.
			newmailStar = !newmailStar;
			DialogManager.showProgressDialog(context, null);
			PushManager.getInstance(context).setStarContractReminder(newmailStar, new PushManager.CallBack() {
				@Override
				public void onSuccess() {
					DialogManager.dismissDialog();
					PushManager.setStarRemind(context, newmailStar);
					// After star reminding is enabled on the server, setNotRemindFolder is called
					// once for every account in the list.
					if (newmailStar) {
						for (Object account : accountDataList)
							PushManager.getInstance(context).setNotRemindFolder(
									context, (AlvedexAccount)account,"");
					}
					ToastUtil.showToast(R.string.mail_set_success);
					setStartContactsFormat(newmailStar);
				}

				@Override
				public void onFailed() {
					DialogManager.dismissDialog();
					ToastUtil.showToast(R.string.mail_set_failed);
				}
			});
		} else if (viewId == R.id.night_notice_tv) {// 勿扰模式
			// Do-not-disturb follows the same pattern: flip, send to the server, store and redraw
			// on success, flip back on failure.
			newmailNight = !newmailNight;
			DialogManager.showProgressDialog(context, null);
			PushManager.getInstance(context).setSilent(newmailNight,
					new PushManager.CallBack() {
						@Override
						public void onSuccess() {
							DialogManager.dismissDialog();
							PushManager.setNightRemind(context, newmailNight);
							ToastUtil.showToast(R.string.mail_set_success);
							setForbitTroubleFormat(newmailNight);
						}

						@Override
						public void onFailed() {
							DialogManager.dismissDialog();
							newmailNight = !newmailNight;
							ToastUtil.showToast(R.string.mail_set_failed);
						}
					});

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The clicked item is read from the adapter and cast to UserModel.UserDetail; its username
		// becomes the extra that AlvedexFolderRemindActivity receives.
		selectedUserDetail = (UserModel.UserDetail) parent.getAdapter().getItem(
				position);
		LOG.d("当前用户 ： --> " + selectedUserDetail.username + " !! "
				+ selectedUserDetail.fullName);

		Intent intent = new Intent(context, AlvedexFolderRemindActivity.class);
		intent.putExtra("username", selectedUserDetail.username);
		startActivity(intent);
	}

}
