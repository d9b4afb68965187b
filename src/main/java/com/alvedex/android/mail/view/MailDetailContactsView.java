/*
 * Shows a contact's nickname and email and keeps the AlvedexContacts it was given, so a click
 * handler can read it back. Contacts that haveIM accepts get a chat icon on the nickname text.
 */
package com.alvedex.android.mail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvedex.android.mail.R;
import com.alvedex.android.mail.data.AlvedexContacts;
import com.torrivia.android.basic.util.AppViewUtil;

public class MailDetailContactsView extends LinearLayout
{
	TextView	mEmailTv;
	TextView	mNickNameTv;

	AlvedexContacts mContacts;

	public MailDetailContactsView(Context context)
	{
		super(context);
	}

	public MailDetailContactsView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public MailDetailContactsView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		mNickNameTv = (TextView)findViewById(R.id.tv_nickname);
		mEmailTv = (TextView)findViewById(R.id.tv_mail);
	}

	public void setContacts(AlvedexContacts con) {
		mContacts = con;
		setNickName(mContacts.nickName);
		setEmail(mContacts.email);
		// The nickname's drawables are set in both branches, so each call decides them afresh for
		// this contact.
		if(AlvedexContacts.haveIM(getContext(), con)) {
			AppViewUtil.setTextDrawable(0, 0, R.drawable.lib_chat, 0, mNickNameTv);
		} else {
			AppViewUtil.setTextDrawable(0, 0, 0, 0, mNickNameTv);
		}
	}

	/**
	 * Returns null until setContacts has run, and MailDetailHead's sender click reads it through
	 * here.
	 */
	public AlvedexContacts getContacts() {
		return mContacts;
	}

	public void setNickName(String nickName)
	{
		mNickNameTv.setText(nickName);
	}

	public void setEmail(String email)
	{
		mEmailTv.setText(email);
	}
}
