/*
 * Asks the version server whether a newer build of this app exists and, if one does, shows an
 * update dialog. checkVersionInfo posts the type and platform codes and parses the JSON reply into
 * a VersionResult. It then compares the reply's version_number and upgrade_version with the
 * installed versionName through compareUpgradeVersion, which relies on parseVersionInfo. The
 * listener gets onSuccess with whether an update was found, or onFailed on transport, parse,
 * status or missing-row errors.
 */
package com.brivazo.tt.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alvedex.android.libs.http.bean.VersionResult;
import com.alvedex.android.libs.util.Logger;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.brivazo.tt.R;
import com.brivazo.tt.imservice.manager.IMLoginManager;
import com.brivazo.tt.ui.widget.CustomerUpdateDetetionDialog;

import org.apache.http.Header;

public class VersionDetection {

	// 检查版本信息的地址
	private final String VERSION_DETECTION_URL = "https://www.company.example/Official/DownApi";

	// 类型：工作圈.
	public static final int TYPE_IOA = 1;

	// 类型：会员圈.
	public static final int TYPE_HYY = 2;

	// 版本：iOS.
	public static final int VERSION_IOS = 1;

	// 版本：Android.
	public static final int VERSION_ANDROID = 2;

	// 版本：WINDOWS.
	public static final int VERSION_WINDOWS = 3;

	// 版本：MAC.
	public static final int VERSION_MAC = 4;

	private Logger logger = Logger.getLogger(VersionDetection.class);

	/**
	 * Used for the package lookup, the dialog and starting activities; the forced-update cancel
	 * path casts it to Activity.
	 */
	private Context mContext;

	/**
	 * Each path through the response handler calls exactly one of these methods, and a null
	 * listener is allowed.
	 */
	public interface ICheckVersionListener {
		/**
		 * hasnew is true only when the server version is strictly above the installed one, and it
		 * is reported right after the dialog is shown, before the user answers it.
		 */
		void onSuccess(boolean hasnew);

		void onFailed();
	}

	public VersionDetection(Context context) {
		this.mContext = context;
	}

	/**
	 * Returns null if this package cannot be found, which makes both comparisons below return -1,
	 * so no update is offered.
	 */
	private String getLocalVersionName() {
		PackageManager manager = mContext.getPackageManager();
		PackageInfo info = new PackageInfo();
		try {
			info = manager.getPackageInfo(mContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		return info.versionName;
	}

	/**
	 * 从远程服务器检测版本信息
	 * 
	 * @param type
	 *            类型：1：工作圈 2：会员圈
	 * @param version
	 *            版本：1：iOS 2：Android 3：WINDOWS 4：MAC
	 * @param listener
	 *            回调接口
	 */
	public void checkVersionInfo(final int type, final int version, final ICheckVersionListener listener) {

		// The request runs asynchronously, so checkVersionInfo returns before either callback
		// fires.
		AsyncHttpClient httpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("type", type);
		params.put("version", version);
		httpClient.post(VERSION_DETECTION_URL, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				logger.d("VersionDetection responString:: " + responseString);
				VersionResult updateInfoEntity;
				try {
					// A parse exception goes to onFailed; a null result falls through to the
					// status check and also ends in onFailed.
					updateInfoEntity = JSON.parseObject(responseString, VersionResult.class);
				} catch (Exception e) {
					logger.e("VersionDetection parse error: " + e.getMessage());
					if (null != listener) {
						listener.onFailed();
					}
					return;
				}

				boolean hasNew = false;
				if (updateInfoEntity != null && updateInfoEntity.getStatus() == 1) {
					String localVersionName = getLocalVersionName();
					final VersionResult.RowEntity rowEntity = updateInfoEntity.getRow();
					if (rowEntity == null) {
						if (null != listener) {
							listener.onFailed();
						}
						return;
					} else {
						String defaultVersionName = rowEntity.getUpgrade_version();
						String serverVersion = rowEntity.getVersion_number();
						// Forced when the installed version is at or below upgrade_version:
						// upgrade "1.2.0" against local "1.1.5" gives 1, and equal versions give
						// 0, so both are forced; an empty or malformed value gives -1, so not
						// forced.
						final boolean isForce = compareUpgradeVersion(defaultVersionName, localVersionName) >= 0;
						// Server "1.1.1" against local "1.0.3" gives 1, so an update is offered;
						// equal versions give 0, so none is.
						hasNew = compareUpgradeVersion(serverVersion, localVersionName) > 0;
						if (hasNew) {
							final CustomerUpdateDetetionDialog dialog = new CustomerUpdateDetetionDialog(mContext, R.style.imDialog, isForce);
							dialog.setVersionName(serverVersion);
							dialog.setDese(rowEntity.getRemark());
							dialog.setOnButtonClickListener(new CustomerUpdateDetetionDialog.OnButtonClickListener() {

								// The dialog is not dismissed here, so it is still showing when
								// the user comes back from the download page.
								public void onOKButtonClick() {
									Uri uri = Uri.parse(rowEntity.getDown_address());
									Intent it = new Intent(Intent.ACTION_VIEW, uri);
									mContext.startActivity(it);
								}

								public void onCancelButtonClick() {
									// A forced update cannot be skipped: cancelling clears the
									// kickout flag and closes the host activity.
									if (isForce) {
										IMLoginManager.instance().setKickout(false);
										((Activity) mContext).finish();
									} else {
										dialog.dismiss();
									}
								}
							});

							// The back key and outside taps cannot close the dialog, so only its
							// two buttons decide what happens.
							dialog.setCancelable(false);
							dialog.setCanceledOnTouchOutside(false);
							dialog.show();
							hasNew = true;
						}
					}
					if (null != listener) {
						listener.onSuccess(hasNew);
					}
				} else if (null != listener) {
					listener.onFailed();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				logger.e("VersionDetection status:" + statusCode + "  ss " + responseString);
				if (null != listener) {
					listener.onFailed();
				}
			}

		});
	}

	/**
	 * @Description 比较两个版本的大小
	 * 
	 * @param serverVersion
	 * @param localVersion
	 * @return -1 : 版本均不合法 0 ：版本相同 1 ： 可以更新
	 */
	private int compareUpgradeVersion(String serverVersion, String localVersion) {
		// "1.1.1", "1.0.3"
		if (TextUtils.isEmpty(serverVersion) || TextUtils.isEmpty(localVersion)) {
			return -1;
		}

		int[] newVersions = parseVersionInfo(serverVersion);
		int[] oldVersions = parseVersionInfo(localVersion);
		if ((newVersions == null) || (oldVersions == null)) {
			return -1;
		}

		// 0:0:0 -> 0:0:0
		if ((oldVersions[0] == newVersions[0]) && (oldVersions[1] == newVersions[1]) && (oldVersions[2] == newVersions[2])) {
			return 0;
		}

		for (int i = 0; i < 3; i++) {
			if (oldVersions[i] < newVersions[i]) {
				return 1;
			} else if (oldVersions[i] == newVersions[i]) {
				continue;
			} else {
				// oldVersions[i] > newVersions[i]
				return -1;
			}
		}
		return -1;
	}

	/**
	 * Fewer than three dot-separated parts ("1.2") or a non-numeric one among the first three
	 * ("1.2.3-rc") yields null. Entries after the third stay 0.
	 */
	private int[] parseVersionInfo(String versionInfo) {
		if (TextUtils.isEmpty(versionInfo)) {
			return null;
		}
		String[] newVersions = versionInfo.split("\\.");
		int[] infos = null;
		if (newVersions.length >= 3) {
			infos = new int[newVersions.length];
			for (int i = 0; i < 3; i++) {
				try {
					infos[i] = Integer.parseInt(newVersions[i]);
				} catch (NumberFormatException e) {
					return null;
				}
			}
		}
		return infos;
	}
}
