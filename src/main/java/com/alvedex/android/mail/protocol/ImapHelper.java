/*
 * Reads IMAP folders and pages of messages through JavaMail. imapHelper lists every folder in the
 * store, picks the one matching the requested name, and then loads either the newest messages or
 * the page older than a known UID. Paging works on the folder's message array in message-number
 * order, with newer messages at higher indexes. getPointer walks back from the newest end to the
 * first message whose UID is equal to or below the given UID, and the page methods count from that
 * index in steps of PAGE_SIZE. Folder lookup opens folders as it scans and leaves the matched one
 * open for the message reads.
 */
package com.alvedex.android.mail.protocol;

import android.util.Log;

import com.sun.mail.imap.IMAPFolder;

import java.util.ArrayList;
import java.util.List;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Store;

public class ImapHelper {
    /**
     * Largest number of messages that one page call returns.
     */
    static final int PAGE_SIZE = 30;

    /**
     * Manual entry point: connects with MailUtil.getStore, loads the first INBOX page with no UID
     * and closes the store.
     */
    public static void main(String[] args) throws Exception {

        Store store = MailUtil.getStore("imap.qq.com", "993", true, "user@mail.example",
            "PASSWORD_PLACEHOLDER", 2);
        imapHelper(store, "INBOX", null, 1);
        store.close();
    }

    /**
     * 获取邮件邮件列表
     *
     * @param store      邮箱对象
     * @param folderName 邮箱名称
     * @param uid        最大／小邮件uid值
     * @param action     获取方式
     * @return
     * @throws Exception
     */
    public static List<Message> imapHelper(Store store, String folderName, Long uid, int action) throws Exception {
        List<Message> messagesList = new ArrayList<>();
        try {
            List<Folder> list = getIMAPFolder(store);
            IMAPFolder f = getIMAPFolderByFolderName(list, folderName);

            // An unknown folder name leaves the list empty. So do action values other than 1 and
            // 2, and action 2 without a UID.
            if (f != null) {
                switch (action) {
                    //下拉获取最新邮件位置
                    case 1:
                        messagesList = getDownMessageList(f, uid);
                        break;
                    //上拉获取30条邮件位置
                    case 2:
                        if (uid != null) {
                            messagesList = getUpMessageList(f, uid);
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return messagesList;
    }

    /**
     * 上拉
     *
     * @param uid          邮件uid - 0(0-30：0-29条最新邮件)
     * @param f            邮件
     * @return
     * @throws MessagingException
     */
    public static List<Message> getUpMessageList(IMAPFolder f, Long uid) throws MessagingException {
        List<Message> messagesList = new ArrayList<>();
        Message messages[] = f.getMessages();
        //指针初始0值
        Integer pointer = getPointer(messages, f, uid);

        // If no message is at or below the UID, there is nothing older to load and the page is
        // empty.
        if (pointer != null) {
            //初始值是当前i的下一个，逻辑上较少一个
            pointer = pointer - 1;
            // Example: 100 messages with the UID found at index 50 gives pointer 49. Since 49 - 29
            // = 20 is not negative, indexes 49 down to 20 are returned: 30 messages, newest first.
            // Found at index 10, the page is indexes 9 down to 0, 10 messages. Found at index 0,
            // the pointer is -1 and the page is empty.
            if (pointer >= 0) {
                if ((pointer - (PAGE_SIZE - 1)) >= 0) {
                    for (int j = pointer; j >= pointer - (PAGE_SIZE - 1); j--) {
                        Message message = messages[j];
                        // message.getFolder() is f, so this opens f read-only only if it was
                        // closed, keeping the returned messages readable.
                        if (!message.getFolder().isOpen())
                            message.getFolder().open(Folder.READ_ONLY);
                        messagesList.add(message);
                    }
                } else {
                    for (int j = pointer; j >= 0; j--) {
                        Message message = messages[j];
                        if (!message.getFolder().isOpen())
                            message.getFolder().open(Folder.READ_ONLY);
                        messagesList.add(message);
                    }
                }
            }
        }
        return messagesList;
    }

    /**
     * 下拉
     *
     * @param uid          邮件uid - 0(0-MESSAGE_SIZE：0-29条最新邮件)
     * @param f            邮件
     * @return
     * @throws MessagingException
     */
    public static List<Message> getDownMessageList(IMAPFolder f, Long uid) throws MessagingException {
        List<Message> messagesList = new ArrayList<>();
        f.getMessageCount();
        Message messages[] = f.getMessages();
        Integer pointer = getPointer(messages, f, uid);
        //初始化页面
        if (uid == null) {
            // With no UID this is the first load: the newest PAGE_SIZE messages, newest first.
            // With 45 messages that is indexes 44 down to 15; with 12 messages it is all 12.
            int start = messages.length - 1;
            if (messages.length >= PAGE_SIZE) {
                int end = messages.length - PAGE_SIZE;
                for (int i = start; i >= end; i--) {
                    Message message = messages[i];
                    if (!message.getFolder().isOpen())
                        message.getFolder().open(Folder.READ_ONLY);
                    messagesList.add(message);
                }
            } else {
                for (int i = start; i >= 0; i--) {
                    Message message = messages[i];
                    if (!message.getFolder().isOpen())
                        message.getFolder().open(Folder.READ_ONLY);
                    messagesList.add(message);
                }
            }
        }

        //首次进入页面，记录邮件最大值，然后下拉时大于最大值邮件给予展示
        if (pointer != null) {
            // Pull-down refresh: every message after the one at or below the UID, oldest first.
            // With the UID at index 97 of 100, that is indexes 98 and 99. If no message qualifies,
            // the pointer is null and nothing is added.
            for (int j = pointer + 1; j < messages.length; j++) {
                Message message = messages[j];
                if (!message.getFolder().isOpen())
                    message.getFolder().open(Folder.READ_ONLY);
                messagesList.add(message);
            }
        }
        return messagesList;
    }

    /**
     * 获取起始邮件位置
     *
     * @return
     * @throws MessagingException
     */
    private static Integer getPointer(Message messages[], IMAPFolder f, Long uid) throws MessagingException {
        //顶部指针：从最新邮件往前找第一封 uid 不大于给定值的邮件
        Integer pointer = null;
        if (uid != null) {
            for (int i = messages.length - 1; i >= 0; i--) {
                Message message = messages[i];
                if (!message.getFolder().isOpen())
                    message.getFolder().open(Folder.READ_ONLY);
                long uidNow = f.getUID(message);
                if (uidNow == -1) {
                    System.out.println("邮件不存在，或是获取队列信息异常");
                }
                // Stops at the newest message whose UID is equal or lower, so a UID no longer
                // present still anchors the page at its nearest older neighbour. A UID of -1 is
                // below any non-negative UID, so it also ends the scan.
                if (uidNow == uid || uidNow < uid) {
                    pointer = i;
                    break;
                }
            }
        }
        return pointer;
    }

    /**
     * 获取邮箱列表
     *
     * @param store
     * @return
     * @throws MessagingException
     */
    public static List<Folder> getIMAPFolder(Store store) throws MessagingException {
        Folder root = store.getDefaultFolder();
        // 获取默认目录的邮件夹列表
        Folder[] folders = root.list();
        List<Folder> list = new ArrayList<>();
        //只有一个顶层目录时，再展开它的子目录
        if (folders.length == 1) {
            list.addAll(initFolderData(folders));
            folders = folders[0].list();
        }
        list.addAll(initFolderData(folders));
        return list;
    }

    /**
     * 通过页面的邮箱名称获取IMAPFolder对象
     *
     * @param list
     * @param myFolderName
     * @return
     * @throws MessagingException
     */
    public static IMAPFolder getIMAPFolderByFolderName(List<Folder> list, String myFolderName)
            throws MessagingException {
        IMAPFolder f = null;
        for (Folder folder : list) {
            boolean opened = false;
            // Each closed folder is opened read-write so it can be checked. Two server replies for
            // missing or unsubscribed mailboxes skip the folder; other open failures still let it
            // be compared.
            if (!folder.isOpen()) {
                try {
                    folder.open(Folder.READ_WRITE);
                    opened = true;
                } catch (MessagingException e) {
                    Log.e("ImapHelper", e.getMessage());
                    if (e.getMessage().equals("* BYE [ALERT] Fatal error: No such file or directory")) {
                        Log.e("ImapHelper", "跳过一个异常文件夹：* BYE [ALERT] Fatal error: No such file or directory");
                        continue;
                    } else if (e.getMessage().endsWith("NO Mailbox does not exist, or must be subscribed to.")) {
                        Log.e("ImapHelper", "跳过一个异常文件夹：NO Mailbox does not exist, or must be subscribed to.");
                        continue;
                    }
                }
            }
            String fullName = folder.getFullName();

            Log.d("ImapHelper", "fullName;" + fullName + "   xxx:" + myFolderName);

            // When the requested name is a known alias, any folder of the same kind matches; for
            // example, "Sent" finds a server folder named "已发送". Otherwise the full name must
            // match exactly.
            String folderName = FolderTypeEnum.getFolderName(myFolderName);
            if (folderName != null && folderName.equals(FolderTypeEnum.getFolderName(fullName))) {
                f = (IMAPFolder) folder;
                break;
            } else if (myFolderName.equals(fullName)) {
                f = (IMAPFolder) folder;
                break;
            }
            // Only folders this loop opened are closed, without expunging. The matched folder
            // breaks out of the loop first and stays open for the caller.
            if (opened) {
                folder.close(false);
            }
        }
        return f;
    }

    /**
     * 通过页面的邮箱类型标识获取IMAPFolder对象
     *
     * @param list
     * @return
     * @throws MessagingException
     */
    public static IMAPFolder getDraftFolder(List<Folder> list) throws MessagingException {
        // Same scan as getIMAPFolderByFolderName but read-only, matching the short folder name
        // against the DRAFTS names. It returns null if nothing matches, and the matched folder
        // stays open.
        IMAPFolder f = null;
        for (Folder folder : list) {
            boolean opened = false;
            if (!folder.isOpen()) {
                try {
                    folder.open(Folder.READ_ONLY);
                    opened = true;
                } catch (MessagingException e) {
                    // 跳过无法打开的文件夹
                    if (e.getMessage().equals("* BYE [ALERT] Fatal error: No such file or directory") || e
                            .getMessage()
                            .endsWith("NO Mailbox does not exist, or must be subscribed to.")) {
                        continue;
                    }
                }
            }
            // 获取邮件夹名称
            String folderName = folder.getName();

            Log.d("ImapHelper", "folderName;" + folderName);

            if (FolderTypeEnum.getFolderType(folderName) == FolderTypeEnum.DRAFTS) {
                f = (IMAPFolder) folder;
                break;
            }
            if (opened) {
                folder.close(false);
            }
        }
        return f;
    }

    /**
     * Flattens folders depth-first into one list, each parent before its children.
     */
    private static List<Folder> initFolderData(Folder[] folderArray) throws MessagingException {
        List<Folder> list = new ArrayList<>();
        List<Folder> listTemp;
        for (Folder folder : folderArray) {
            Folder[] folders = folder.list();
            //文件夹 已经包含 子文件夹
            if (folders.length != 0 && !(folders.length == 1 && folders[0].getFullName().equals(folder.getFullName()))) {
                boolean isHave = false;

                for (Folder folder2 : folders) {
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getFullName().equals(folder2.getFullName())) {
                            isHave = true;
                            break;
                        }
                    }
                }

                // If any child is already in the list built so far, the folder is added without
                // descending, so that subtree is not added twice.
                if (!isHave) {
                    list.add(folder);
                    listTemp = initFolderData(folders);
                    list.addAll(listTemp);
                } else {
                    list.add(folder);
                }
            } else {
                list.add(folder);
            }
        }
        return list;
    }

}
