/*
 * Declares the remote mail operations an implementation provides: settings, receipts, verification
 * and audit, unread counts, labels, contacts, read state, calendar replies, contact mail lists,
 * decryption and rejection. Each method takes an IMailHelper.ICallback typed to its result. Each
 * returns an IDataRequestHandle that the caller can use to cancel the operation or check its
 * state.
 */
package com.alvedex.android.mail.data;

import com.alvedex.android.mail.data.params.StarUser;
import com.alvedex.android.mail.model.AuditModel;
import com.alvedex.android.mail.model.BaseModel;
import com.alvedex.android.mail.model.ContactsModel;
import com.alvedex.android.mail.model.LabelModel;
import com.alvedex.android.mail.model.SetupModel;
import com.alvedex.android.mail.model.TreeNodeModel;

import java.util.List;

public interface IAlvedexMailProtocol {
	/**
	 * Settings go out as a pre-built JSON string, and the callback is typed Object, so the result
	 * carries no typed data.
	 */
	IDataRequestHandle updateSetup(String jsonData, IMailHelper.ICallback<Object> cb);
	IDataRequestHandle getSetup(IMailHelper.ICallback<SetupModel> cb);
	IDataRequestHandle receiptMail(String isReplay,
									boolean isatuo, String autoText, String autoStartTime, String autoEndTime,
									IMailHelper.ICallback<BaseModel> cb);
	IDataRequestHandle getAttachLimitSize(final IMailHelper.ICallback<Long> cb);
	IDataRequestHandle readVerifyMail(String mailId, IMailHelper.ICallback<AlvedexMailDetail> cb);
	IDataRequestHandle auditMail(String mailId, String auditComment, String auditStatus, IMailHelper.ICallback<AuditModel> cb);
	IDataRequestHandle getUnreadCount(final IMailHelper.ICallback<Integer> cb);
	IDataRequestHandle readImmolationMail(String userName, IMailHelper.ICallback<AlvedexMailDetail> cb);
	/**
	 * Looks up the labels for one mail in a target folder for the given username. The callback
	 * receives a list of user labels.
	 */
	IDataRequestHandle queryMailLabel(AlvedexFolder mTargetFolder, AlvedexMail mail, String username, IMailHelper.ICallback<List<LabelModel.UserLabel>> cb);
	IDataRequestHandle queryCompanyContacts(IMailHelper.ICallback<TreeNodeModel> cb);
	IDataRequestHandle queryPersonContacts(final IMailHelper.ICallback<ContactsModel> cb);
	IDataRequestHandle queryRecentContacts(final IMailHelper.ICallback<ContactsModel> cb);
	IDataRequestHandle queryStarContacts(final IMailHelper.ICallback<ContactsModel> cb);
	IDataRequestHandle setLabelContacts(List<StarUser> users, final IMailHelper.ICallback<Object> cb);
	IDataRequestHandle addContactsLabels(List<StarUser> labels, IMailHelper.ICallback<String> cb);
	IDataRequestHandle removeContactsLabels(List<String> labels, IMailHelper.ICallback<BaseModel> cb);
	IDataRequestHandle addLabel(String labelName, IMailHelper.ICallback<String> cb);
	/**
	 * Applies the label named by mLabelId to the mails in mailList from the given folder. The
	 * callback receives a String.
	 */
	IDataRequestHandle markLabel(final AlvedexFolder mFolder, List<AlvedexMail> mailList, String mLabelId, IMailHelper.ICallback<String> callback);
	IDataRequestHandle fetchLabel(IMailHelper.ICallback<List<AlvedexFolder>> cb);
	/**
	 * Takes both a folder and a list of mail ids, where the other methods take mail objects.
	 */
	IDataRequestHandle setAllRead(final AlvedexFolder folder, List<String> mailIdList, final IMailHelper.ICallback<Object> cb);
	IDataRequestHandle replyCalendarMail(final String action, String status, String comment, AlvedexMailDetail mAlvedexMailDetail, IMailHelper.ICallback<Object> cb);
	IDataRequestHandle getContractMailList(final AlvedexFolder folder, final AlvedexMail start, final String userSendEmailAddress, int type, final IMailHelper.ICallback<List<AlvedexMail>> cb);
    /**
     * The password is passed as a plain string, together with the mail and its current detail, and
     * the callback receives an AlvedexMailDetail.
     */
    IDataRequestHandle decryptMail(final AlvedexMail mail, AlvedexMailDetail alvedexMailDetail, final String mailPassword, final IMailHelper.ICallback<AlvedexMailDetail> cb);
    /**
     * Uses the same shape as markLabel, a folder, a mail list and a label id, but the callback
     * receives the list of mails.
     */
    IDataRequestHandle rejectMail(AlvedexFolder folder, List<AlvedexMail> mails, String LabelId, IMailHelper.ICallback<List<AlvedexMail>> callback);
}
