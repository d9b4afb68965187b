/*
 * Pages through a POP3 inbox from newest to oldest, PAGE_SIZE (30) messages at a time, and finds
 * messages by their POP3 UID. getDownMessageList returns the newest page. getUpMessageList returns
 * the page that comes just before the message with a given UID. getMessage fetches one message by
 * UID. The UID lookups go through getMessageNum, which scans the folder's messages backwards and
 * returns the 1-based message number, or 0 when no UID matches. The public lookups turn that 0
 * into a MessageNotFoundException. Each method opens the folder read-only itself if it is closed.
 */
package com.alvedex.android.mail.protocol;

import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.mail.data.params.MessageNotFoundException;
import com.sun.mail.pop3.POP3Folder;

import java.util.ArrayList;
import java.util.List;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Store;

public class PopHelper {
	public static final String INBOX = "INBOX";
	public static final String TRASH = "Trash";
	public static final String DRAFTS = "Drafts";

	public static final String SENT = "Sent";

	static final int PAGE_SIZE = 30;

	private static final Logger logger = Logger.getLogger(PopHelper.class);

	/***
	 * get more pop mail list
	 * 
	 * @param folder
	 * @param until
	 * @throws MessagingException
	 */
	public static List<Message> getUpMessageList(POP3Folder folder, String until)
			throws MessagingException {

		List<Message> messageList = new ArrayList<Message>();

		if (!folder.isOpen()) {
			folder.open(Folder.READ_ONLY);
		}

		Message[] messages = folder.getMessages();

		int messageNum = PopHelper.getMessageNum(messages, folder, until, false);

		if (messageNum <= 0) {
			throw new MessageNotFoundException(
					"cannot found message with the specified uid: " + until);

		} else if (--messageNum == 0) {
			// message is to the end;
			return messageList;
		}

		int start = messageNum - 1;
		int end = Math.max(messageNum - PAGE_SIZE + 1, 0);

		Message message;
		for (int i = start; i >= end; i--) {

			message = messages[i];
			if (!message.getFolder().isOpen()) {
				message.getFolder().open(Folder.READ_ONLY);
			}
			messageList.add(message);

		}
		return messageList;
	}

	/***
	 * get the newest page of pop mail
	 * 
	 * @param folder
	 * @throws MessagingException
	 */
	public static List<Message> getDownMessageList(POP3Folder folder)
			throws MessagingException {

		List<Message> messageList = new ArrayList<Message>();

		if (!folder.isOpen()) {
			folder.open(Folder.READ_ONLY);
		}

		Message[] messages = folder.getMessages();

		logger.i("message's count = " + messages.length);

		int start = messages.length - 1;
		int end = Math.max(messages.length - PAGE_SIZE, 0);

		for (int i = start; i >= end; i--) {

			Message message = messages[i];

			if (!message.getFolder().isOpen()) {
				message.getFolder().open(Folder.READ_ONLY);
			}

			messageList.add(message);
		}
		return messageList;
	}

	/***
	 * get message number
	 * 
	 * @param pop3Folder
	 * @param target_uid
	 * @param isEqual
	 * @throws javax.mail.MessagingException
	 */
	private static int getMessageNum(final POP3Folder pop3Folder,
			String target_uid, boolean isEqual) throws MessagingException {
		if (!pop3Folder.isOpen()) {
			pop3Folder.open(Folder.READ_ONLY);
		}

		Message[] messages = pop3Folder.getMessages();

		return getMessageNum(messages, pop3Folder, target_uid, isEqual);

	}

	/**
	 * target_uid must not be null, because equals is called on it. The scan starts from the end,
	 * which finds recent messages quickly, and stops at the first match.
	 */
	private static int getMessageNum(Message[] messages,
			final POP3Folder pop3Folder, String target_uid, boolean isEqual)
			throws MessagingException {
		int msgNum = 0;

		String uid = null;

		for (int i = messages.length - 1; i >= 0; i--) {

			final Message msg = messages[i];

			// The folder is checked again on every pass because getUID reads from the open folder.
			if (!pop3Folder.isOpen()) {
				pop3Folder.open(Folder.READ_ONLY);
			}

			uid = pop3Folder.getUID(msg);

			if (target_uid.equals(uid)) {

				msgNum = msg.getMessageNumber();

				break;

			}
		}
		return msgNum;
	}

	/**
	 * Returns the inbox, the only folder this helper uses, without opening it.
	 */
	public static Folder getPopFolder(Store store)
			throws MessagingException {

		return store.getFolder(INBOX);
	}

	public static Message getMessage(POP3Folder pop3Folder, String uid)
			throws MessagingException {
		int msgNum = getMessageNum(pop3Folder, uid, true);

		// Message numbers start at 1, so 0 means no UID matched.
		if (msgNum <= 0) {
			throw new MessageNotFoundException(
					"cannot found message with the specified uid");
		} else {
			Message mm = pop3Folder.getMessage(msgNum);
			return mm;
		}

	}

}
