/*
 * Shows one contact's nickname, email and portrait, and opens a mail composer addressed to that
 * contact when the email icon is tapped. The contact arrives as a serialized extra under
 * KEY_CONTACTS. initIntent swaps it for the stored copy with the same email when the account's
 * contact manager has one, and render then fills the views from mContacts. onNewIntent repeats
 * both steps so a reused activity shows the newly passed contact.
 */
package com.alvedex.android.mail.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvedex.android.libs.util.ImageLoaderUtil;
import com.alvedex.android.libs.util.TextUtil;
import com.alvedex.android.mail.R;
import com.alvedex.android.mail.common.AlvedexAPI;
import com.alvedex.android.mail.common.AlvedexBaseActivity;
import com.alvedex.android.mail.data.AlvedexAccount;
import com.alvedex.android.mail.data.AlvedexContacts;
import com.alvedex.android.mail.data.DataManager;
import com.alvedex.android.mail.manager.ContactsManager;
import com.alvedex.android.mail.manager.MixContactManager;
import com.alvedex.android.mail.util.OpenActivityUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AlvedexUserDetailActivity extends AlvedexBaseActivity {
	public static final String KEY_CONTACTS = "key_contacts";
	AlvedexContacts mContacts;
	Context mContext;

	ImageView portrait_iv;
	TextView portrait_tv;
	TextView mNickNameTv;
	TextView mEmailTv;
	ImageView mEmailIcon;
	private DisplayImageOptions mDisplayImageOptions;

	@Override
	public void initView() {
		setContentView(R.layout.alvedex_activity_user_detail);
		mContext = this;
		portrait_iv = (ImageView) findViewById(R.id.portrait_iv);
		portrait_tv = (TextView) findViewById(R.id.portrait_tv);
		mNickNameTv = (TextView) findViewById(R.id.nicknameTv);
		mEmailTv = (TextView) findViewById(R.id.emailTv);
		mEmailIcon = (ImageView) findViewById(R.id.email_icon);
		mEmailIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads mContacts at tap time, so it follows whichever contact the latest intent
				// set.
				OpenActivityUtil.openMailActivity(mContext, mUserName, mContacts.email);
			}
		});

		mDisplayImageOptions =
				ImageLoaderUtil
				.createDefaultDisplayImageOptions(R.drawable.tt_default_user_portrait_corner);
		// initIntent must run before render, because render reads mContacts, which stays null
		// until initIntent sets it; initIntent also uses mUserName to find the account.
		initIntent(getIntent());
		render(mContacts);

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		initIntent(intent);
		render(mContacts);
	}

	void render(AlvedexContacts contacts) {
		mNickNameTv.setText(contacts.nickName);
		mEmailTv.setText(contacts.email);
		displayPortrait(mUserName, contacts.nickName, contacts.portrait);
	}

	/**
	 * Chooses between a text portrait and an image. When isIoaMail is false for username, it shows
	 * TextUtil.getPortraitStr of the nickname, or the default image if the nickname is empty.
	 * Otherwise it always shows an image: the default when username is empty, else the image
	 * loaded from the URL built from username and portraitId, with the options that carry the
	 * default drawable.
	 */
	void displayPortrait(String username, String nickName, String portraitId) {

		if (!DataManager.getInstance(mContext).isIoaMail(username)) {
			if (TextUtils.isEmpty(nickName)) {
				portrait_iv.setVisibility(View.VISIBLE);
				portrait_iv.setImageResource(R.drawable.tt_default_user_portrait_corner);
				portrait_tv.setVisibility(View.GONE);
			} else {
				portrait_iv.setVisibility(View.GONE);
				portrait_tv.setVisibility(View.VISIBLE);
				portrait_tv.setText(TextUtil.getPortraitStr(nickName));
			}

		} else {
			portrait_iv.setVisibility(View.VISIBLE);
			portrait_tv.setVisibility(View.GONE);
			if (TextUtils.isEmpty(username)) {
				portrait_iv.setImageResource(R.drawable.tt_default_user_portrait_corner);
			} else {
				ImageLoader.getInstance().displayImage(
						AlvedexAPI.buildPortraitUrl(username, portraitId), portrait_iv,
						mDisplayImageOptions);
			}
		}
	}

	/**
	 * KEY_CONTACTS must hold a AlvedexContacts; its email is dereferenced without a null check.
	 */
	private void initIntent(Intent intent) {
		mContacts = (AlvedexContacts) intent.getSerializableExtra(KEY_CONTACTS);

		AlvedexAccount account = DataManager.getInstance(mContext).getAccount(mUserName);
		ContactsManager contactsManager =
				MixContactManager.getInstance(mContext).getContactsManager(account);
		// 如果在库里, 则使用库里的数据
		AlvedexContacts contacts = contactsManager.getContacts(mContacts.email);
		if (contacts != null) {
			mContacts = contacts;
		}

	}

	@Override
	public void setTitleBarAction() {
		addImageLeftAction(R.drawable.ml_icon_left);
		setTitleName(R.string.mail_activity_user_detail);
	}

}
