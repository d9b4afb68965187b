/*
 * Reads one MimeMessage into values an Android mail client can show, and saves its attachments as
 * files. The header getters read sender, recipients, subject, dates, flags and receipt requests
 * from the held message and return strings, millisecond times or MailAddress lists. getMailContent
 * walks the part tree depth-first and appends text/plain and text/html leaves to two instance
 * buffers. The buffers are never cleared, so calling it twice or after setMimeMessage mixes
 * bodies. The static fillAttachments and isContainAttach classify parts with the same MIME rules,
 * and AttachFinder lets fillAttachments hand back the stream of one named attachment.
 * fillAttachmentModels saves Content-ID resources, and replaceContent uses those models to point
 * cid: links at the saved files.
 */
package com.alvedex.android.mail.util;

import android.annotation.SuppressLint;
import android.util.Log;

import com.alvedex.android.libs.util.FileUtil;
import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.mail.model.AttachmentModel;
import com.alvedex.android.mail.model.MailAddress;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.activation.CommandMap;
import javax.activation.MailcapCommandMap;
import javax.mail.BodyPart;
import javax.mail.Flags;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;

public class MailParser {

	private static final String TAG = "MailParser";
	/**
	 * Shared by the static helpers to log decode and RFC-to-file failures.
	 */
	static Logger log = Logger.getLogger(MailParser.class);

	/**
	 * Every instance getter reads this message; setMimeMessage swaps it without touching the body
	 * buffers.
	 */
	private MimeMessage mimeMessage = null;
	/**
	 * Only stored and returned by setAttachPath/getAttachPath; each saving method takes its
	 * directory as a parameter instead.
	 */
	private String saveAttachPath = ""; // 附件下载后的存放目录
	/**
	 * Grows by one append per text/plain leaf, in part order, each time getMailContent reaches
	 * such a leaf.
	 */
	private StringBuffer bodyTextPlain = new StringBuffer();
	/**
	 * Grows by one append per text/html leaf found by getMailContent, in part order.
	 */
	private StringBuffer bodytextHtml = new StringBuffer();
	/**
	 * SimpleDateFormat pattern applied by getSentDate on each call: two-digit year, then month,
	 * day, 24-hour time.
	 */
	private String dateformat = "yy-MM-dd HH:mm"; // 默认的日期显示格式

	/**
	 * Holds the message; nothing is parsed until a getter or walker is called.
	 */
	public MailParser(MimeMessage mimeMessage) {
		this.mimeMessage = mimeMessage;
	}

	public void setMimeMessage(MimeMessage mimeMessage) {
		this.mimeMessage = mimeMessage;
	}

	/**
	 * 获得发件人的地址和姓名
	 */
	public String getFrom() throws MessagingException {
		// Only the first From address is used, for both the address and the display name.
		InternetAddress[] address = (InternetAddress[]) mimeMessage.getFrom();
		String from = null;
		try {
			// decodeText turns RFC 2047 encoded-words into text; on an unsupported charset the
			// trace is printed, from stays null and becomes "" below.
			from = MimeUtility.decodeText(address[0].getAddress());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (from == null) {
			from = "";
		}
		String personal = address[0].getPersonal();
		if (personal == null) {
			personal = "";
		}
		// No space is inserted: display name P and address A give "P<A>", and a missing name gives
		// "<A>".
		String fromaddr = personal + "<" + from + ">";
		return fromaddr;
	}
	
	/**
	 * Same first-sender decoding as getFrom, but returns a one-element list built as
	 * MailAddress(address, name).
	 */
	public List<MailAddress> getFromAddress() throws MessagingException
	{
		InternetAddress[] address = (InternetAddress[]) mimeMessage.getFrom();
		String from = null;
		try {
			from = MimeUtility.decodeText(address[0].getAddress());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (from == null) {
			from = "";
		}
		String personal = address[0].getPersonal();
		if (personal == null) {
			personal = "";
		}
		List<MailAddress> addList = new ArrayList<MailAddress>();
		addList.add(new MailAddress(from, personal)) ;
		
		return addList ;
	}

	/**
	 * 获得邮件的收件人、抄送和密送的地址和姓名，根据所传递的参数的不同 "to"----收件人 "cc"---抄送人地址 "bcc"---密送人地址
	 */
	@SuppressLint("DefaultLocale")
	public String getMailAddress(String type) throws MessagingException {
		String mailaddr = "";
		// Matching is case-insensitive, so "cc" and "Cc" both select the CC header.
		String addtype = type.toUpperCase();
		InternetAddress[] address = null;
		// Any other type makes the method return null rather than "".
		if (addtype.equals("TO") || addtype.equals("CC")
				|| addtype.equals("BCC")) {
			if (addtype.equals("TO")) {
				address = (InternetAddress[]) mimeMessage
						.getRecipients(Message.RecipientType.TO);
			} else if (addtype.equals("CC")) {
				address = (InternetAddress[]) mimeMessage
						.getRecipients(Message.RecipientType.CC);
			} else {
				address = (InternetAddress[]) mimeMessage
						.getRecipients(Message.RecipientType.BCC);
			}
			// When the header is absent the result stays "".
			if (address != null) {
				for (int i = 0; i < address.length; i++) {
					String email = address[i].getAddress();
					if (email == null) {
						email = "";
					} else {
						try {
							email = MimeUtility.decodeText(email);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
					String personal = address[i].getPersonal();
					if (personal == null) {
						personal = "";
					} else {
						try {
							personal = MimeUtility.decodeText(personal);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
					// Both the address and the display name are decoded; either one missing
					// becomes "".
					String compositeto = personal + "<" + email + ">";
					// Each entry gets a leading comma, so two recipients build ",P<A>,Q<B>" and
					// the substring below removes the first comma to give "P<A>,Q<B>".
					mailaddr += "," + compositeto;
				}
				if (mailaddr.length() > 0)
					mailaddr = mailaddr.substring(1);
			}
		} else {
			mailaddr = null;
		}
		return mailaddr;
	}

	/**
	 * Same header choice and decoding as getMailAddress, but each recipient becomes a
	 * MailAddress(address, name). Unknown types return null; an absent header returns an empty
	 * list.
	 */
	public List<MailAddress> getMailAddressList(String type)
			throws MessagingException {
		List<MailAddress> mailaddrList = new ArrayList<MailAddress>();
		String addtype = type.toUpperCase();
		InternetAddress[] address = null;
		if (addtype.equals("TO") || addtype.equals("CC")
				|| addtype.equals("BCC")) {
			if (addtype.equals("TO")) {
				address = (InternetAddress[]) mimeMessage
						.getRecipients(Message.RecipientType.TO);
			} else if (addtype.equals("CC")) {
				address = (InternetAddress[]) mimeMessage
						.getRecipients(Message.RecipientType.CC);
			} else {
				address = (InternetAddress[]) mimeMessage
						.getRecipients(Message.RecipientType.BCC);
			}
			if (address != null) {
				for (int i = 0; i < address.length; i++) {
					String email = address[i].getAddress();
					if (email == null) {
						email = "";
					} else {
						try {
							email = MimeUtility.decodeText(email);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
					String personal = address[i].getPersonal();
					if (personal == null) {
						personal = "";
					} else {
						try {
							personal = MimeUtility.decodeText(personal);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
					MailAddress mailaddr = new MailAddress(email, personal);
					mailaddrList.add(mailaddr);
				}
			}
		} else {
			mailaddrList = null;
		}
		return mailaddrList;
	}

	/**
	 * 获得邮件的主题
	 */
	public String getSubject() throws MessagingException {
		String subject = "";
		try {
			// Any exception while reading or decoding the subject is swallowed, so the caller gets
			// "" in place of an error.
			subject = MimeUtility.decodeText(mimeMessage.getSubject());
			if (subject == null) {
				subject = "";
			}
		} catch (Exception e) {
		}
		return subject;

	}

	/**
	 * 获得邮件的发送日期
	 */
	@SuppressLint("SimpleDateFormat")
	public String getSentDate() throws MessagingException {
		Date sentdate = null;
		String date = "";
		try {
			// If the message has no sent date, format(null) throws, the trace is printed and "" is
			// returned. An unusable pattern from setDateFormat is handled the same way.
			sentdate = mimeMessage.getSentDate();
			SimpleDateFormat format = new SimpleDateFormat(dateformat);
			date = format.format(sentdate);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return date;
	}

	public long getSentTime() throws MessagingException {
		Date sentdate = mimeMessage.getSentDate();
		// Milliseconds since the epoch, or 0 when the Date header is absent.
		return sentdate == null ? 0 : sentdate.getTime();
	}

	public long getReceiveTime() throws MessagingException {
		Date receivedDate = mimeMessage.getReceivedDate();
		// The received date comes from the store side of JavaMail; 0 when it is unavailable.
		return receivedDate == null ? 0 : receivedDate.getTime();
	}

	public String getBodyTextPlain() {
		// Empty until getMailContent has been called on the message or one of its parts.
		return bodyTextPlain.toString();
	}

	public String getBodyTextHtml() {
		return bodytextHtml.toString();
	}

	/**
	 * 获得邮件内容
	 */
	public void getMailContent(Part part) throws MessagingException, IOException {

		// Registers handlers for text, xml, multipart and rfc822 content before any getContent
		// call. getContent must return a String for text parts and a Multipart for multipart
		// parts, or the casts below fail. This runs again on every recursive call.
		MailcapCommandMap mc = (MailcapCommandMap) CommandMap
				.getDefaultCommandMap();
		mc.addMailcap("text/html;; x-java-content-handler=com.sun.mail.handlers.text_html");
		mc.addMailcap("text/xml;; x-java-content-handler=com.sun.mail.handlers.text_xml");
		mc.addMailcap("text/plain;; x-java-content-handler=com.sun.mail.handlers.text_plain");
		mc.addMailcap("multipart/*;; x-java-content-handler=com.sun.mail.handlers.multipart_mixed");
		mc.addMailcap("message/rfc822;; x-java-content-handler=com.sun.mail.handlers.message_rfc822");
		CommandMap.setDefaultCommandMap(mc);

		// Depth-first recursion: a multipart/alternative holding a text/plain part and a text/html
		// part fills each buffer once.
		if (part.isMimeType("multipart/*")) {
			Multipart related = (Multipart) part.getContent();
			for (int j = 0; j < related.getCount(); j++) {
				Part relatedPart = related.getBodyPart(j);
				// 递归查询
				getMailContent(relatedPart);
			}

		} else if (part.isMimeType("text/plain")) {
			// Parts of any other type, such as images and attachments, are skipped without error.
			String text = (String) part.getContent();
			bodyTextPlain.append(text);
		} else if (part.isMimeType("text/html")) {
			String text = (String) part.getContent();
			bodytextHtml.append(text);
		}
	}

	/**
	 * 判断邮件是否要求回执
	 * 
	 * @return 要求回执返回true，否则返回false
	 * @throws MessagingException
	 */
	public boolean getReplySign() throws MessagingException {
		boolean replysign = false;
		// Only the presence of the header counts; its value is not inspected.
		String needreply[] = mimeMessage
				.getHeader("Disposition-Notification-To");
		if (needreply != null) {
			replysign = true;
		}
		return replysign;
	}

	/**
	 * 获得此邮件的Message-ID
	 */
	public String getMessageId() throws MessagingException {
		// The header value is returned as stored, and may be null when the message has none.
		return mimeMessage.getMessageID();
	}

	/**
	 * 判断此邮件是否已读，如果未读返回false，反之返回true
	 * 
	 * @throws MessagingException
	 */
	public boolean isRead() throws MessagingException {
		boolean isRead = false;
		Flags flags = mimeMessage.getFlags();
		flags.getSystemFlags();
		// Read state is exactly the SEEN system flag; other flags are not considered.
		if (flags.contains(Flags.Flag.SEEN))
			isRead = true;
		return isRead;
	}

	/**
	 * 将正文中的 cid: 引用替换为本地附件文件路径
	 */
	@SuppressLint("DefaultLocale")
	public String replaceContent(String htmlText,
			List<AttachmentModel> attachList) {
		String contentStr = htmlText;
		for (AttachmentModel att : attachList) {
			Log.e("ALVEDEX", "att  " + att.attachmentFile);
			if (att.attachCid != null) {
				contentStr = contentStr.replace("cid:" + getCidByContentId(att.attachCid), "file://"
						+ att.attachmentFile);
			}
		}
		return contentStr;
	}

	/**
	 * 设置附件存放路径
	 */
	@SuppressLint("DefaultLocale")
	public void setAttachPath(String attachpath) {
		// Only stored; see the saveAttachPath field.
		this.saveAttachPath = attachpath;
	}
	
	/**
	 * 设置时间显示格式
	 * 
	 * @param format
	 * @throws Exception
	 */
	public void setDateFormat(String format) throws Exception {
		// The pattern is not checked here; an invalid one is caught in getSentDate, which then
		// returns "".
		this.dateformat = format;
	}

	/**
	 * 获得附件存放路径
	 */
	public String getAttachPath() {
		return saveAttachPath;
	}

	@SuppressLint("DefaultLocale")
	public static void saveFile(String filePathName, InputStream in)
			throws Exception {
		try {
			System.getProperty("os.name");
			File storefile = new File(filePathName);
			// A return of false, meaning the file already exists, is ignored; FileOutputStream
			// then truncates the file.
			storefile.createNewFile();
			System.out.println("storefile's path: " + storefile.toString());

			BufferedOutputStream bos = null;
			BufferedInputStream bis = null;
			try {
				bos = new BufferedOutputStream(new FileOutputStream(storefile));
				bis = new BufferedInputStream(in);
				int c;
				// Copies one byte at a time and flushes after each write, so cost grows with file
				// size even through the buffers.
				while ((c = bis.read()) != -1) {
					bos.write(c);
					bos.flush();
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new Exception("文件保存失败!");
			} finally {
				// Output is closed before input. Closing the BufferedInputStream also closes in,
				// and the else branch closes in when the wrapper was never created.
				if (bos != null)
					bos.close();
				if (bis != null)
					bis.close();
				else
					in.close();
			}
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * 保存带 Content-ID 的内嵌资源（图片等），返回对应的附件信息
	 * 
	 * @param message
	 * @throws Exception
	 */
	public List<AttachmentModel> fillAttachmentModels(Part message, String savePath, String uuid, Integer attachmentNum) throws Exception {
		List<AttachmentModel> embedResources = new ArrayList<AttachmentModel>();
		List<AttachmentModel> children = new ArrayList<AttachmentModel>();
		String contentType = message.getContentType() ;
		String dispo = message.getDisposition() ;
		Log.e("ALVEDEX", "contentType: " + contentType) ;
		Log.e("ALVEDEX", "Disposition: " + dispo) ;
		
		if (message.isMimeType("multipart/*")) {
			if (message.isMimeType("multipart/related") || message.isMimeType("multipart/mixed")) {
				Multipart related = (Multipart) message.getContent();
				for (int j = 0; j < related.getCount(); j++) {
					BodyPart relatedPart = related.getBodyPart(j);
					contentType = related.getContentType() ;
					String disposition = message.getDisposition() ;
					Log.e("ALVEDEX", "22 contentType: " + contentType) ;
					Log.e("ALVEDEX", "22 Disposition: " + disposition) ;
					// Only image or octet-stream children are treated as resources; every other
					// child, including text, is recursed into.
					if (relatedPart.isMimeType("image/*") || relatedPart.isMimeType("application/octet-stream")) 
					{
						MimeBodyPart mimeBodyPart = (MimeBodyPart) relatedPart;
						String contentID = mimeBodyPart.getContentID();
						if (contentID == null || contentID.length() == 0) 
						{
							// A part without a Content-ID cannot be referenced by cid: from HTML,
							// so it is left to the attachment walkers.
							continue; // 如果contentID为null就过滤。
						}
						String fileName = mimeBodyPart.getFileName();
						if (fileName == null) {
							// Without a filename the stripped Content-ID names the file: "<logo>"
							// is saved as "logo".
							fileName = getCidByContentId(contentID);
						}
						// The IOException raised for a name resolving outside savePath is not
						// caught, so it ends the whole walk.
						String filePathName = filePathInDir(savePath, fileName);
						Log.e("ALVEDEX", "1.  filePathName: " + filePathName);
						Log.e("ALVEDEX", "contentID: " +contentID);
						// The file is written before the model is built; the model's size comes
						// from the part's getSize, not from the file on disk.
						saveFile(filePathName, mimeBodyPart.getInputStream());
						
						AttachmentModel resource = getAttachmentModel(savePath, fileName, mimeBodyPart, filePathName, contentID, uuid);
						if(resource != null){
							embedResources.add(resource);
							attachmentNum++;
						}
					}
					else
					{
						children = fillAttachmentModels(relatedPart, savePath, uuid, attachmentNum);
						if(children.size() > 0){
							embedResources.addAll(children);
						}
					}
				}
			}else{
				// Other multipart subtypes, such as alternative, are searched child by child with
				// no type filter.
				Multipart mp = (Multipart) message.getContent();
				for (int i = 0; i < mp.getCount(); i++) {
					Part part = mp.getBodyPart(i);
					children = fillAttachmentModels(part, savePath, uuid, attachmentNum);
					if(children.size() > 0){
						embedResources.addAll(children);
					}
				}
			}
		}

		return embedResources;
	}
	
	/**
	 * Strips the first and last characters when both "<" and ">" occur anywhere: "<abc>" gives
	 * "abc", "abc" is unchanged and null stays null.
	 */
	private static String getCidByContentId(String contentId) {
        return contentId == null ? null : contentId.indexOf("<") > -1 && contentId.indexOf(">") > -1 ? contentId.substring(1, contentId.length() - 1) : contentId;
    }

	
	/**
	 * Fills a model from the given names and the part's getSize. The size label uses strict
	 * comparisons, so exactly 1024 bytes shows "1024B" and exactly 1048576 bytes falls in the KB
	 * branch. A size of -1, which getSize reports when unknown, shows "-1B".
	 */
	static AttachmentModel getAttachmentModel(String fileSavePath, String fileName, Part mpart, String filePathName, String contentID, String uuid) throws MessagingException{
		AttachmentModel attachModel = new AttachmentModel();
		attachModel.attachmentName = fileName;
		attachModel.attachmentPath = fileSavePath;
		attachModel.attachmentFile = filePathName;

		attachModel.attachmentSize = mpart.getSize();
		attachModel.attachCid = contentID;
		attachModel.mailUid = uuid;

		// 设置展示用的大小
		if (attachModel.attachmentSize > 1024 * 1024) {
			attachModel.attachmentSizeDisplay = String.format("%1$sMB", attachModel.attachmentSize/ 1024 / 1024);
		} else if (attachModel.attachmentSize > 1024) {
			attachModel.attachmentSizeDisplay =  String.format("%1$sKB", attachModel.attachmentSize/ 1024);
		} else {
			attachModel.attachmentSizeDisplay = String.format("%1$sB", attachModel.attachmentSize);
		}

		return attachModel;
	}

	/**
	 * Saves attachments from a multipart, or from the message inside a message/rfc822 part, into
	 * fileSavePath and adds a model for each. Any exception is printed and ends the walk, leaving
	 * the models already added in the list. Unlike fillAttachmentModels, these models carry no
	 * Content-ID or mail id.
	 */
	public void setAttachMent(List<AttachmentModel> attachments, String fileSavePath, Part part) {
		try {
			if (part.isMimeType("multipart/*")) {
				Log.e("ALVEDEX", "1");
				Multipart mp = (Multipart) part.getContent();
				for (int i = 0; i < mp.getCount(); i++) {
					BodyPart mpart = mp.getBodyPart(i);
					String disposition = mpart.getDisposition();
					Log.e("ALVEDEX", "disposition:" + disposition);
					// Parts marked attachment or inline are saved whether or not they carry a
					// filename; the filename is decoded only when present.
					if (disposition != null
							&& (disposition.equals("attachment") || disposition
									.equals("inline")))  // 如果不需要inline, 删除
					{
						String fileName = mpart.getFileName();
						// The cast requires a MimeBodyPart; the Content-ID read here is used only
						// for logging.
						MimeBodyPart tempbpart = (MimeBodyPart) mpart;
						String cid = tempbpart.getContentID();
						Log.e("ALVEDEX", " CCCC:" + cid);
						Log.e("ALVEDEX", "INLINE FILE");
						Log.e("ALVEDEX", "1. fileName ----> 1 : " + fileName);
						if (fileName != null)
						{
							fileName = decodeFileName(fileName);
						}
						Log.e("ALVEDEX", "1. fileName decoded : " + fileName);
						
						String filePathName = filePathInDir(fileSavePath, fileName);
						Log.e("ALVEDEX", "1.  filePathName: " +filePathName);
						
						saveFile(filePathName, mpart.getInputStream());				
						addAttachment(attachments, fileSavePath, fileName,mpart, filePathName);
					}
					else if (mpart.isMimeType("multipart/*")) {
						Log.e("ALVEDEX", "mpart recursive");
						setAttachMent(attachments, fileSavePath, mpart);
					} else {
						Log.e("ALVEDEX", "NO INLINE");
						MimeBodyPart tempbpart = (MimeBodyPart) mpart;
						String cid = tempbpart.getContentID();
						Log.e("ALVEDEX", " 2 CCCC:" + cid);
						Log.e("ALVEDEX", "INLINE FILE");
						String fileName = mpart.getFileName();
						Log.e("ALVEDEX", "2. fileName ---->: " + fileName);
						
						// Parts with no disposition are saved only when they carry a filename,
						// which excludes plain body text.
						if (fileName != null) {
							fileName = decodeFileName(fileName);
							Log.e("ALVEDEX", "2. fileName decoded ---->: " + fileName);
							
							String filePathName = filePathInDir(fileSavePath, fileName);							
							saveFile(filePathName, mpart.getInputStream());
							Log.e("ALVEDEX", "2. filePathName ----> " + filePathName);
							
							addAttachment(attachments, fileSavePath, fileName,mpart, filePathName);
						}
					}
				}
			} else if (part.isMimeType("message/rfc822")) {
				Log.e("ALVEDEX", "rfc822+++++++++++++++++++++++");
				// The content of an rfc822 part is the enclosed message, which is walked as a Part
				// in turn.
				setAttachMent(attachments, fileSavePath, (Part) part.getContent());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds dir + separator + name, then walks up from the canonical parent of that path until it
	 * reaches the canonical dir. If the walk runs past the root, for example with name "../x", an
	 * IOException is thrown; otherwise the uncanonicalized path is returned.
	 */
	private static String filePathInDir(String dir, String name) throws IOException {
		String filePathName = dir + File.separator + name;
		File base = new File(dir + File.separator).getCanonicalFile();
		File parent = new File(filePathName).getCanonicalFile().getParentFile();
		while (parent != null && !parent.equals(base)) {
			parent = parent.getParentFile();
		}
		if (parent == null) {
			throw new IOException("Invalid attachment file name: " + name);
		}
		return filePathName;
	}

	/**
	 * Same model and size label as getAttachmentModel, without Content-ID or mail id, appended
	 * straight to the list.
	 */
	private void addAttachment(List<AttachmentModel> attachments, String fileSavePath, String fileName, BodyPart mpart,
			String filePathName) throws MessagingException {
		AttachmentModel attachModel = new AttachmentModel();
		attachModel.attachmentName = fileName;
		attachModel.attachmentPath = fileSavePath;
		attachModel.attachmentFile = filePathName;

		attachModel.attachmentSize = mpart.getSize();

		// 设置展示用的大小
		if (attachModel.attachmentSize > 1024 * 1024) {
			attachModel.attachmentSizeDisplay = String.format("%1$sMB",
					attachModel.attachmentSize / 1024 / 1024);
		} else if (attachModel.attachmentSize > 1024) {
			attachModel.attachmentSizeDisplay = String.format("%1$sKB",
					attachModel.attachmentSize / 1024);
		} else {
			attachModel.attachmentSizeDisplay = String.format("%1$sB",
					attachModel.attachmentSize);
		}

		attachments.add(attachModel);
	}
	
	/**
	 * Splits on the literal "=?UTF-8" (case-sensitive), puts the prefix back on each piece and
	 * decodes each one, so consecutive encoded-words join without separators. Text before the
	 * first marker is not kept. Names without the marker are decoded whole by decodeText.
	 */
	private static String decodeFileName(String fileName) throws Exception {
		if (fileName == null) {
			return null;
		}
		
		if(fileName.indexOf("=?UTF-8") != -1){
			String[] splitedFileNames = fileName.split("\\=\\?UTF-8");
			StringBuilder sbFileName = new StringBuilder();
			for (int i = 1; i < splitedFileNames.length; i++) {
				String name = splitedFileNames[i];
				sbFileName
						.append(MimeUtility
								.decodeText("=?UTF-8"
										+ name));
			}
			return sbFileName.toString();
		}else{
			return MimeUtility.decodeText(fileName);
		}
	}
	
	/**
	 * Lists attachments as models without writing their files; only the rfc822 branch writes to
	 * disk. If attachFinder is given, the first part whose cleaned name equals its fileName has
	 * its input stream stored in the finder. The current level then returns what it has collected
	 * so far, while enclosing levels keep walking. Callers tell a match by a non-null finder
	 * stream.
	 */
	public static List<AttachmentModel> fillAttachments(Part message, String savePath, String uuid, Integer attachmentNum, AttachFinder attachFinder) throws Exception {
		List<AttachmentModel> attachments = new ArrayList<AttachmentModel>();
		List<AttachmentModel> children = new ArrayList<AttachmentModel>();
		String contentType = message.getContentType() ;
		String dispo = message.getDisposition() ;
		Log.e("ALVEDEX", "===========fillAttachments============") ;
		Log.e("ALVEDEX", "contentType: " + contentType) ;
		Log.e("ALVEDEX", "Disposition: " + dispo) ;
		
		if (message.isMimeType("multipart/*")) {
			Log.e("ALVEDEX", "message.isMimeType(\"multipart/*\")") ;
			if (message.isMimeType("multipart/mixed")) {
				Log.e("ALVEDEX", "message.isMimeType(\"multipart/mixed\")") ;
				Multipart related = (Multipart) message.getContent();
				for (int j = 0; j < related.getCount(); j++) {
					String contentType2 = message.getContentType() ;
					String dispo2 = message.getDisposition() ;
					Log.e("ALVEDEX", "2222contentType: " + contentType2) ;
					Log.e("ALVEDEX", "2222Disposition: " + dispo2) ;
					Part relatedPart = related.getBodyPart(j);
					String disposition = relatedPart.getDisposition();
					// In multipart/mixed a child counts only if its disposition is attachment or
					// inline and it has a filename; anything else is recursed into.
					if ((disposition != null && (disposition.equals("attachment") || disposition.equals("inline")))
							&& relatedPart.getFileName() != null) {
						MimeBodyPart mimeBodyPart = (MimeBodyPart) relatedPart;
						String fileName = mimeBodyPart.getFileName();
						// Encoded-words are decoded, then the name is passed through
						// FileUtil.replaceFileName before it is compared or stored.
						fileName = fillFileName(fileName);
						log.e("fileName:"+fileName);
						
						AttachmentModel attach = getAttachment(savePath, fileName, mimeBodyPart, uuid);
						if(attachFinder!=null&&attach.attachmentName.equals(attachFinder.fileName)){
							attachFinder.setInputStream(mimeBodyPart.getInputStream());
							return attachments ;
						}
						
						if(attach != null){
							attachments.add(attach);
							attachmentNum++;
						}
						
					}else{
						children = fillAttachments(relatedPart, savePath, uuid, attachmentNum, attachFinder);
						if(children.size() > 0){
							attachments.addAll(children);
						}
					}
				}
			} else if (message.isMimeType("multipart/related")) {
				Log.e("ALVEDEX", "message.isMimeType(\"multipart/related\")") ;
				Multipart related = (Multipart) message.getContent();
				for (int j = 0; j < related.getCount(); j++) {
					String contentType2 = message.getContentType() ;
					String dispo2 = message.getDisposition() ;
					Log.e("ALVEDEX", "3333contentType: " + contentType2) ;
					Log.e("ALVEDEX", "3333Disposition: " + dispo2) ;
					
					Part relatedPart = related.getBodyPart(j);
					if (relatedPart.isMimeType("image/*") || relatedPart.isMimeType("application/octet-stream")) 
					{
						MimeBodyPart mimeBodyPart = (MimeBodyPart) relatedPart;
						String contentID = mimeBodyPart.getContentID();
						if (contentID == null || contentID.equals("")) 
						{
							String fileName = mimeBodyPart.getFileName();
							fileName = fillFileName(fileName);
							
							AttachmentModel attach = getAttachment(savePath, fileName, mimeBodyPart, uuid);
							if(attachFinder!=null&&attach.attachmentName.equals(attachFinder.fileName)){
								attachFinder.setInputStream(mimeBodyPart.getInputStream());
								return attachments ;
							}
							
							if(attach != null){
								attachments.add(attach);
								attachmentNum++;
							}
						}
						
					}
					else
					{
						children = fillAttachments(relatedPart, savePath, uuid, attachmentNum, attachFinder);
						if(children.size() > 0){
							attachments.addAll(children);
						}
					}
				}
			}else{
				// Any other multipart subtype is searched child by child.
				Multipart mp = (Multipart) message.getContent();
				for (int i = 0; i < mp.getCount(); i++) {
					Part part = mp.getBodyPart(i);
					children = fillAttachments(part, savePath, uuid, attachmentNum, attachFinder);
					if(children.size() > 0){
						attachments.addAll(children);
					}
				}
			}
			
		}else if (message.isMimeType("message/rfc822")){
			Log.e("ALVEDEX", "message.isMimeType(\"message/rfc822\")") ;
			MimeMessage childrenMessage = (MimeMessage)message.getContent();
			String fileName = childrenMessage.getSubject();
			
			AttachmentModel attach = getRfcAttachment(savePath, fileName, childrenMessage, uuid);
			
			if(attach != null){
				attachments.add(attach);
				attachmentNum++;
			}
		}else if(message.isMimeType("application/octet-stream")){
			Log.e("ALVEDEX", "message.isMimeType(\"application/octet-stream\")") ;
			MimeBodyPart mimeBodyPart = (MimeBodyPart) message;
			String contentID = mimeBodyPart.getContentID();
			if (contentID == null || contentID.equals("")) 
			{
				String fileName = mimeBodyPart.getFileName();
				fileName = fillFileName(fileName);
				
				AttachmentModel attach = getAttachment(savePath, fileName, mimeBodyPart, uuid);
				if(attachFinder!=null&&attach.attachmentName.equals(attachFinder.fileName)){
					attachFinder.setInputStream(mimeBodyPart.getInputStream());
				}else if(attach != null){
					attachments.add(attach);
					attachmentNum++;
				}
			}
		}
		

		return attachments;
	}
	
	
	
	
	/**
	 * Answers whether fillAttachments would find anything, with two looser rules: in
	 * multipart/mixed the filename is not required, and any message/rfc822 part counts. Returns
	 * true at the first hit.
	 */
	public static boolean isContainAttach(Part message) throws Exception {
		boolean isContain = false ;
		String contentType = message.getContentType() ;
		String dispo = message.getDisposition() ;
		Log.e("ALVEDEX", "===========fillAttachments============") ;
		Log.e("ALVEDEX", "contentType: " + contentType) ;
		Log.e("ALVEDEX", "Disposition: " + dispo) ;
		
		if (message.isMimeType("multipart/*")) {
			Log.e("ALVEDEX", "message.isMimeType(\"multipart/*\")") ;
			if (message.isMimeType("multipart/mixed")) {
				Log.e("ALVEDEX", "message.isMimeType(\"multipart/mixed\")") ;
				Multipart related = (Multipart) message.getContent();
				for (int j = 0; j < related.getCount(); j++) {
					String contentType2 = message.getContentType() ;
					String dispo2 = message.getDisposition() ;
					Log.e("ALVEDEX", "2222contentType: " + contentType2) ;
					Log.e("ALVEDEX", "2222Disposition: " + dispo2) ;
					Part relatedPart = related.getBodyPart(j);
					String disposition = relatedPart.getDisposition();
					if ((disposition != null && (disposition.equals("attachment") || disposition.equals("inline")))) {
						isContain = true;
					}else{
						isContain = isContainAttach(relatedPart);
					}
					// isContain is reassigned for each child, and the loop returns as soon as one
					// child yields true.
					if(isContain){
						return isContain ;
					}
				}
			} else if (message.isMimeType("multipart/related")) {
				Log.e("ALVEDEX", "message.isMimeType(\"multipart/related\")") ;
				Multipart related = (Multipart) message.getContent();
				for (int j = 0; j < related.getCount(); j++) {
					String contentType2 = message.getContentType() ;
					String dispo2 = message.getDisposition() ;
					Log.e("ALVEDEX", "3333contentType: " + contentType2) ;
					Log.e("ALVEDEX", "3333Disposition: " + dispo2) ;
					
					Part relatedPart = related.getBodyPart(j);
					if (relatedPart.isMimeType("image/*") || relatedPart.isMimeType("application/octet-stream")) 
					{
						MimeBodyPart mimeBodyPart = (MimeBodyPart) relatedPart;
						String contentID = mimeBodyPart.getContentID();
						if (contentID == null || contentID.equals("")) 
						{
							isContain = true ;
						}
					}
					else
					{
						isContain = isContainAttach(relatedPart);
					}
					if(isContain){
						return isContain ;
					}
				}
			}else{
				Multipart mp = (Multipart) message.getContent();
				for (int i = 0; i < mp.getCount(); i++) {
					Part part = mp.getBodyPart(i);
					isContain = isContainAttach(part);
					if(isContain){
						return isContain ;
					}
				}
			}
			
		}else if (message.isMimeType("message/rfc822")){
			Log.e("ALVEDEX", "message.isMimeType(\"message/rfc822\")") ;
			isContain = true ;
		}else if(message.isMimeType("application/octet-stream")){
			Log.e("ALVEDEX", "message.isMimeType(\"application/octet-stream\")") ;
			MimeBodyPart mimeBodyPart = (MimeBodyPart) message;
			String contentID = mimeBodyPart.getContentID();
			if (contentID == null || contentID.equals("")) 
			{
				isContain = true ;
			}
		}

		return isContain;
	}
	
	/**
	 * Builds a model whose file path is savePath + "/" + rename, with no Content-ID; nothing is
	 * downloaded or written. The model is the same whether or not a file of that name already
	 * exists. A missing folder is created with mkdir and the method runs again.
	 */
	private static AttachmentModel getAttachment(String savePath ,String rename,Part part, String uuid) throws Exception{
		File attachFloder = new File(savePath);
		if(attachFloder.exists()){
			//路径存在
			File[] files = attachFloder.listFiles() ;
			if(files.length > 0){
				for(File file:files){
					if(rename.equals(file.getName()))
					{
						//不再进行下载。获取数据返回
						String filePathName = savePath + "/"+ rename;
						return getAttachmentModel(savePath, rename, part, filePathName, null, uuid);
					}
				}
				String filePathName = savePath + "/"+ rename;
				return getAttachmentModel(savePath, rename, part, filePathName, null, uuid);
			}else{
				String filePathName = savePath + "/"+ rename;
				return getAttachmentModel(savePath, rename, part, filePathName, null, uuid);
			}
		}else{
			// 路径不存在
			attachFloder.mkdir() ;
			return getAttachment(savePath, rename, part, uuid);
		}
	}
	
	
	static boolean isBlank(String text) {
        // True for null or the empty string only; whitespace counts as text.
        return (text == null || text.equals(""));
    }
	
	
	/**
	 * If a file named rename already exists in savePath, a model is returned without writing.
	 * Otherwise the enclosed message is written in RFC 822 form to savePath/rename. Any write
	 * failure, including a name rejected by filePathInDir, is only logged, and a model is returned
	 * either way.
	 */
	private static AttachmentModel getRfcAttachment(String savePath ,String rename,MimeMessage msg, String uuid) throws Exception{
		File attachFloder = new File(savePath);
		OutputStream bos = null;
		try {
			String fileName = msg.getSubject();
			isBlank(fileName);
			try {
				if(attachFloder.exists()){
					//路径存在
					File[] files = attachFloder.listFiles() ;
					if(files.length > 0){
						for(File file:files){
							if(rename.equals(file.getName()))
							{
								//不再进行下载。获取数据返回
								String filePathName = savePath + "/"+ rename;
								return getAttachmentModel(savePath, rename, msg, filePathName, null, uuid);
							}
						}
					}
				}else{
					attachFloder.mkdir();
				}
				
				File saveFile = new File(filePathInDir(savePath, rename));
				bos = new BufferedOutputStream(new FileOutputStream(saveFile));

				// writeTo writes the full message, headers and body, so the saved file holds the
				// message as sent.
				msg.writeTo(bos);
			} catch (Exception e) {
				log.e("RFC邮件转附件失败");
			}
			
			// Reached after a failed write as well, so the model may point at a file that was not
			// written.
			String filePathName = savePath + "/"+ rename;
			return getAttachmentModel(savePath, rename, msg, filePathName, null, uuid);
			
		} finally {
			// Closing errors are ignored; the stream is closed on both the return and the
			// exception paths.
			if (bos != null) {
				try {
					bos.close();
				} catch (Exception e2) {
				}
			}
		}
	}
	
	/**
	 * An unsupported charset is logged and rethrown as a MessagingException, which ends the
	 * fillAttachments walk.
	 */
	private static String fillFileName(String fileName) throws MessagingException{
		String rtn;
		try {
			rtn = FileUtil.replaceFileName(MimeUtility.decodeText(fileName));
		} catch (UnsupportedEncodingException e) {
			log.e("decode error.");
			throw new MessagingException("Can't decode filename");
		}
		log.e("fileName:"+rtn);
		
		return rtn;
	}
	
	/**
	 * The caller sets fileName before calling fillAttachments; afterwards a non-null inputStream
	 * means a part with that cleaned name was found. The stream comes straight from the part and
	 * is neither read nor closed by the walk.
	 */
	public static class AttachFinder{
		private String fileName;
		private InputStream inputStream;
		public String getFileName() {
			return fileName;
		}
		public void setFileName(String fileName) {
			this.fileName = fileName;
		}
		public InputStream getInputStream() {
			return inputStream;
		}
		public void setInputStream(InputStream inputStream) {
			this.inputStream = inputStream;
		}
	}
}
