/*
 * Drives the header of a mail detail screen over a view it does not own. setContentView takes an
 * inflated layout and binds its children and adapters, and only after that can setMailDetail and
 * setLabelList fill them. setMailDetail resolves the sender and each To and CC address to
 * AlvedexContacts through MixContactManager, falling back to a contact built from the raw address.
 * Clicks on the sender, the portrait or a list row go to openUserDetail, which needs the mail to
 * be set first for its account id.
 */
package com.alvedex.android.mail.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvedex.android.libs.util.ImageLoaderUtil;
import com.alvedex.android.libs.util.IntentActionHelper;
import com.alvedex.android.libs.util.TextUtil;
import com.alvedex.android.mail.R;
import com.alvedex.android.mail.adapter.MailDetailContactsAdapter;
import com.alvedex.android.mail.common.AlvedexAPI;
import com.alvedex.android.mail.data.AlvedexContacts;
import com.alvedex.android.mail.data.AlvedexMailDetail;
import com.alvedex.android.mail.data.DataManager;
import com.alvedex.android.mail.manager.MixContactManager;
import com.alvedex.android.mail.model.LabelModel;
import com.alvedex.android.mail.model.MailAddress;
import com.alvedex.android.mail.util.OpenActivityUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MailDetailHead {
	AlvedexMailDetail  mMailDetail;
	Context mContext;
	MailDetailContactsView  mSenderView;
	MailDetailContactsAdapter mReceiverListAdapter;
	MailDetailContactsAdapter mCCListAdapter;
	ImageView portrait_iv;
	TextView  portrait_tv;
	View portrait_view;
	View       mShowView;
	View       mHideView;
	View mView;
	TextView   mSenderNickName;
	TextView mDayTv;
	TextView mTimeTv;
	ListView mReciverListView;
	ListView mCCListView;
	TextView mSubjectTv;
	TextView mAttachTv;
	DisplayImageOptions mDisplayImageOptions;
	TagListView	label_listview;

	View	   mReceiverLayout;
	View	   mCCLayout;
	View mSimpleLayout;
	View mDetailLayout;
	View mAttachLayout;
	View mAttachIcon;

	// 收件人, 抄送 的Contact ListView
	AdapterView.OnItemClickListener	mCCOnItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// The adapters only hold AlvedexContacts built by convertNickName, so the cast matches.
			AlvedexContacts cotact = (AlvedexContacts)parent.getAdapter().getItem(position);
			openUserDetail(cotact);
		}
	};

	/**
	 * Same handling as the CC listener, attached to the To list.
	 */
	AdapterView.OnItemClickListener	mReceiverOnItemClickListener	= new AdapterView.OnItemClickListener()
														{

															@Override
															public void onItemClick(AdapterView<?> parent, View view, int position, long id)
															{
																AlvedexContacts cotact = (AlvedexContacts)parent.getAdapter().getItem(position);
																openUserDetail(cotact);
															}
														};

	/**
	 * A single click handler serves the expand and collapse buttons and the three sender views,
	 * and any other id is ignored.
	 */
	View.OnClickListener	mOnClickListner	= new View.OnClickListener()
									{
										@Override
										public void onClick(View v)
										{
											int id = v.getId();
											// show_view expands the header: it hides itself, shows
											// hide_view and swaps the compact layout for the
											// detailed one. hide_view reverses all four changes.
											if(id == R.id.show_view) {
												mShowView.setVisibility(View.GONE);
												mHideView.setVisibility(View.VISIBLE);
												mSimpleLayout.setVisibility(View.GONE);
												mDetailLayout.setVisibility(View.VISIBLE);
											} else if(id == R.id.hide_view) {
												mShowView.setVisibility(View.VISIBLE);
												mHideView.setVisibility(View.GONE);
												mSimpleLayout.setVisibility(View.VISIBLE);
												mDetailLayout.setVisibility(View.GONE);
											} else if(id == R.id.sender_view || id == R.id.portrait_view || id == R.id.sender_nickname_tv ) {
												// The sender contact is null until setMailDetail has
												// run, and openUserDetail then does nothing.
												openUserDetail(mSenderView.getContacts());
											}

										}
									};

	/**
	 * Must be called before any other public method, because the child views, adapters and
	 * mContext used later are all set here.
	 */
	public void setContentView(View v) {
		mView = v;
		mContext = v.getContext();
		initView();
	}

	<T> T findViewById(int resid) {
		// This is an unchecked cast whose type is inferred from the assigned field, so a layout id
		// pointing at another view type fails with ClassCastException at the assignment.
		return (T)mView.findViewById(resid);
	}

	public void initView()
	{
		mDisplayImageOptions = ImageLoaderUtil.createDefaultDisplayImageOptions(R.drawable.tt_default_user_portrait_corner);
		mSubjectTv = findViewById(R.id.subject_tv);
		label_listview = findViewById(R.id.mail_label_listview);
		mShowView = findViewById(R.id.show_view);
		mHideView = findViewById(R.id.hide_view);
		mShowView.setOnClickListener(mOnClickListner);
		mHideView.setOnClickListener(mOnClickListner);
		mSimpleLayout = findViewById(R.id.simple_layout);
		portrait_iv = findViewById(R.id.portrait_iv);
		portrait_view = findViewById(R.id.portrait_view);
		portrait_view.setOnClickListener(mOnClickListner);
		portrait_tv = findViewById(R.id.portrait_tv);
		mSenderNickName = findViewById(R.id.sender_nickname_tv);
		mSenderNickName.setOnClickListener(mOnClickListner);

		mAttachIcon = findViewById(R.id.attach_icon);
		// detail layout view
		mDetailLayout = findViewById(R.id.detail_layout);
		mSenderView = findViewById(R.id.sender_view);
		mSenderView.setOnClickListener(mOnClickListner);

		mDayTv = findViewById(R.id.day_tv);
		mTimeTv = findViewById(R.id.time_tv);
		mReceiverLayout = findViewById(R.id.receiver_layout);
		mReciverListView = findViewById(R.id.reciver_list);
		// Each list gets its own adapter, created once here, and setMailDetail only replaces their
		// data.
		mReceiverListAdapter = new MailDetailContactsAdapter(mContext);
		mReciverListView.setAdapter(mReceiverListAdapter);
		mReciverListView.setOnItemClickListener(mReceiverOnItemClickListener);

		mCCLayout = findViewById(R.id.cc_layout);
		mCCListView = findViewById(R.id.cc_list);
		mCCListAdapter = new MailDetailContactsAdapter(mContext);
		mCCListView.setAdapter(mCCListAdapter);
		mCCListView.setOnItemClickListener(mCCOnItemClickListener);

		mAttachLayout = findViewById(R.id.attach_layout);
		mAttachTv = findViewById(R.id.attach_tv);
	}

	/**
	 * For accounts that isIoaMail rejects, the portrait is the text from TextUtil.getPortraitStr,
	 * or the default image when the nickname is empty. For accounts it accepts, an image is loaded
	 * from AlvedexAPI.buildPortraitUrl, with the default image when username is empty. Each branch
	 * sets both views' visibility, so the previous portrait mode does not linger.
	 */
	void displayPortrait(String username, String senderNickName, String portraitId) {
		if (!DataManager.getInstance(mContext).isIoaMail(username)) {
			if (TextUtils.isEmpty(senderNickName)) {
				portrait_iv.setVisibility(View.VISIBLE);
				portrait_iv.setImageResource(R.drawable.tt_default_user_portrait_corner);
				portrait_tv.setVisibility(View.GONE);
			} else {
				portrait_iv.setVisibility(View.GONE);
				portrait_tv.setVisibility(View.VISIBLE);
				portrait_tv.setText(TextUtil.getPortraitStr(senderNickName));
			}
		} else {
			portrait_iv.setVisibility(View.VISIBLE);
			portrait_tv.setVisibility(View.GONE);
			if(TextUtils.isEmpty(username)) {
				portrait_iv.setImageResource(R.drawable.tt_default_user_portrait_corner);
			} else {
				ImageLoader.getInstance().displayImage(AlvedexAPI.buildPortraitUrl(username, portraitId), portrait_iv, mDisplayImageOptions);
			}
		}
	}

	private void openUserDetail(AlvedexContacts cotact) {
		// The account id is read before the null check, so mMailDetail must already be set even
		// for a null contact.
		String currentUserName = mMailDetail.accountId;
		if(cotact != null) {
			// Contacts that haveIM accepts open by uuid. Others open with the account id and the
			// whole contact.
			if(AlvedexContacts.haveIM(mContext, cotact)) {
				IntentActionHelper.doCheckUserDetailAction(mContext, cotact.uuid);
			} else {
				OpenActivityUtil.openUserDetail(mContext, currentUserName, cotact);
			}
		}
	}

	public void setMailDetail(AlvedexMailDetail mailDetail) {
		// Stored first because convertNickName and openUserDetail read mMailDetail.accountId.
		mMailDetail = mailDetail;
		if(TextUtils.isEmpty(mailDetail.subject)) {
			mSubjectTv.setText(R.string.mail_default_subject);
		} else {
			mSubjectTv.setText(mailDetail.subject);
		}
		mDayTv.setText(mailDetail.sendTime);

		AlvedexContacts sender;
		// A draft's sender is the account itself, looked up with accountId as both owner and
		// address. If no contact is found, the nickname comes from MailAddress.parseMail on the
		// account id.
		if(mailDetail.isDraft) {
			sender = MixContactManager.getInstance(mContext).getContacts(mailDetail.accountId,mailDetail.accountId);
			if(sender == null) {
				sender = new AlvedexContacts();
				sender.nickName = MailAddress.parseMail(mailDetail.accountId);
				sender.email = mailDetail.accountId;
				sender.uuid = null;
			}
		} else {
			// A received mail with no From address gets a sender with empty nickname and email.
			if(mailDetail.fromList == null || mailDetail.fromList.isEmpty()) {
				sender = new AlvedexContacts();
				sender.nickName = "";
				sender.email = "";
			} else {
				// Only the first From address is shown. An unknown address becomes a contact
				// holding the raw full name and address.
				MailAddress mailAdress = mailDetail.fromList.get(0);
				sender = MixContactManager.getInstance(mContext).getContacts(mailDetail.accountId, mailAdress.username);
				if(sender == null) {
					sender = new AlvedexContacts();
					sender.nickName = mailAdress.fullname;
					sender.email = mailAdress.username;
					sender.uuid = null;
				}
			}
		}
		mSenderNickName.setText(sender.nickName);
		mSenderView.setContacts(sender);
		mSenderView.setEmail(sender.email);
		mSenderView.setNickName(sender.nickName);
		// The account id, not the sender's address, is passed as username, together with the
		// sender's portrait id.
		displayPortrait(mailDetail.accountId, sender.nickName, sender.portrait);

		setReceiverListView(convertNickName(mailDetail.toList));
		setCCListView(convertNickName(mailDetail.ccList));
		// The attachment line uses the first attachment's name and the total count. For example,
		// three attachments starting with a.pdf format R.string.mail_attaches with a.pdf and 3.
		if (!isEmptyList(mailDetail.attachments)) {
			mAttachIcon.setVisibility(View.VISIBLE);
			mAttachLayout.setVisibility(View.VISIBLE);
			String attachContent = String.format(mContext.getString(R.string.mail_attaches),
					mailDetail.attachments.get(0).attachmentName, mailDetail.attachments.size());
			mAttachTv.setText(attachContent);
		} else {
			mAttachIcon.setVisibility(View.GONE);
			mAttachLayout.setVisibility(View.GONE);
		}
	}

	private void setReceiverListView(List<AlvedexContacts> addrList) {
		// A null or empty list hides the whole To block, but the adapter still receives the list
		// and is notified either way.
		if(addrList == null || addrList.size() == 0) {
			mReceiverLayout.setVisibility(View.GONE);
		} else {
			mReceiverLayout.setVisibility(View.VISIBLE);
		}
		mReceiverListAdapter.setData(addrList);
		mReceiverListAdapter.notifyDataSetChanged();
	}

	private void setCCListView(List<AlvedexContacts> addrList) {
		// Same rule as setReceiverListView, applied to the CC block.
		if(addrList == null || addrList.size() == 0) {
			mCCLayout.setVisibility(View.GONE);
		} else {
			mCCLayout.setVisibility(View.VISIBLE);
		}
		mCCListAdapter.setData(addrList);
		mCCListAdapter.notifyDataSetChanged();

	}

	private boolean isEmptyList(List addr) {
		return addr == null || addr.isEmpty();
	}

	/**
	 * A null or empty list hides the labels. Otherwise the old tag views are removed before the
	 * new ones are added.
	 */
	public void setLabelList(List<LabelModel.UserLabel> result) {
		if(result != null && result.size() > 0) {
			label_listview.setVisibility(View.VISIBLE);
			label_listview.removeAllViews();
			label_listview.addTags(result);
		} else {
			label_listview.removeAllViews();
			label_listview.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns null for null input, so the callers' null-or-empty check hides the block. Otherwise
	 * it returns one contact per address, in order: the MixContactManager match for the current
	 * account, or a new contact holding the address and full name.
	 */
	private List<AlvedexContacts> convertNickName(List<MailAddress> addrList) {
		List<AlvedexContacts> contacts = new ArrayList<>();
		if(addrList == null) {
			contacts = null;
		} else {
			AlvedexContacts c;
			for(MailAddress a: addrList) {
				c = MixContactManager.getInstance(mContext).getContacts(mMailDetail.accountId,a.username);
				if(c ==null) {
					c = new AlvedexContacts();
					c.email = a.username;
					c.nickName = a.fullname;
				}
				contacts.add(c);
			}
		}
		return contacts;
	}

}
