/*
 * Static helpers for the chat screens: showing and hiding the soft keyboard, building avatar urls,
 * pinyin contact search and match highlighting, file icons and file-message status text, and
 * opening the chat, profile, login and member-picker screens. handleContactSearch stores its match
 * in the contact's search element, and setTextHilighted later reads that element to colour the
 * name. Forwarding runs from transferToContact to showTransferFileDialog or showTransferPicDialog,
 * which both use showTransferDialog. The send step runs only when the user confirms, and the
 * hosting Activity is then finished. The class keeps no state of its own.
 */
package com.brivazo.tt.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.alvedex.android.libs.file.filetransfer.AlvedexFileUploadManager;
import com.alvedex.android.libs.file.filetransfer.IFileTransfer;
import com.alvedex.android.libs.util.FileUtil;
import com.alvedex.android.libs.util.ToastUtil;
import com.alvedex.android.workflow.helper.PinYinHelper;
import com.alvedex.android.workflow.interfaces.IPinYinable;
import com.brivazo.tt.DB.DBInterface;
import com.brivazo.tt.DB.entity.MessageEntity;
import com.brivazo.tt.DB.entity.PeerEntity;
import com.brivazo.tt.DB.entity.UserEntity;
import com.brivazo.tt.R;
import com.brivazo.tt.config.DBConstant;
import com.brivazo.tt.config.MessageConstant;
import com.brivazo.tt.config.UrlConstant;
import com.brivazo.tt.file.IMFileEntity;
import com.brivazo.tt.imservice.entity.FileContentEntity;
import com.brivazo.tt.imservice.entity.FileMessage;
import com.brivazo.tt.imservice.entity.ImageMessage;
import com.brivazo.tt.imservice.manager.IMLoginManager;
import com.brivazo.tt.imservice.manager.IMMessageManager;
import com.brivazo.tt.imservice.manager.IMSessionManager;
import com.brivazo.tt.imservice.manager.IMTimeManager;
import com.brivazo.tt.imservice.support.SequenceNumberMaker;
import com.brivazo.tt.ui.activity.GroupMemberSelectActivity;
import com.brivazo.tt.ui.activity.LoginActivity;
import com.brivazo.tt.ui.widget.CustomerListContentDialog;
import com.brivazo.tt.ui.widget.CustomerTransferFileDialog;
import com.utils.entity.SearchElement;
import com.utils.pinyin.PinYin;

import org.json.JSONException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * IM界面的公共操作：键盘、头像地址、联系人搜索、文件图标与状态、页面跳转、转发对话框
 */
public class IMUIHelper {
    /** The chat screen, opened by name as the workflow module does. */
    public static final String MESSAGE_ACTIVITY = "com.brivazo.tt.ui.activity.MessageActivity";
    /** A contact's card (the same name the libs module opens). */
    public static final String USER_INFO_ACTIVITY = "com.brivazo.tt.ui.activity.UserInfoActivity";

    /** action "open" shows the soft keyboard for the edit box, "close" hides it. */
    public static void KeyBoard(final EditText editText, String action) {
        // The input service is taken from the edit box's own context, so the box must already
        // belong to a live Context.
        InputMethodManager imm = (InputMethodManager) editText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The check is written so that a null action is safe, and any value other than "open"
        // hides the keyboard.
        if ("open".equals(action)) {
            // Focus comes first because the input method shows the keyboard for the view that is
            // taking input.
            editText.requestFocus();
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        } else {
            // Hiding uses the window the edit box sits in, not its focus, so it still works after
            // focus has moved elsewhere in that window.
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * The box is made focusable, touch mode included, before the open path runs, because
     * requestFocus fails on a view that cannot take focus.
     */
    public static void showKeyBoard(EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        KeyBoard(editText, "open");
    }

    /** A server avatar may be a path under the avatar prefix or a full url. */
    public static String getRealAvatarUrl(String avatarUrl) {
        // Null, empty and whitespace-only values all give "", for example "  " returns "".
        // TextUtils.isEmpty handles null before trim is called.
        if (TextUtils.isEmpty(avatarUrl) || avatarUrl.trim().isEmpty()) {
            return "";
        }
        if (avatarUrl.toLowerCase().startsWith("http")) {
            return avatarUrl;
        }
        return UrlConstant.AVATAR_URL_PREFIX + avatarUrl;
    }

    /**
     * Matches the key against the contact's name initials, full pinyin and name; the matched range
     * is left in the contact's search element for highlighting.
     */
    public static boolean handleContactSearch(String key, final UserEntity contact) {
        // Without a name there is nothing to match, so the method returns false and leaves the
        // search element untouched.
        if (contact == null || TextUtils.isEmpty(contact.getMainName())) {
            return false;
        }
        // Pinyin is built once per contact, on its first search, and cached in the contact's
        // pinyin element. Later searches reuse it.
        if (contact.getPinyinElement().pinyin == null) {
            PinYin.getPinYin(contact.getMainName(), contact.getPinyinElement());
        }
        // The adapter gives the shared pinyin search the contact's own name, search element and
        // pinyin element, so any match range is written into the contact itself.
        return PinYinHelper.handlePinYinSearch(key, new IPinYinable() {
            @Override
            public String getOrigName() {
                return contact.getMainName();
            }

            @Override
            public SearchElement getSearchElement() {
                return contact.getSearchElement();
            }

            @Override
            public PinYin.PinYinElement getPinYinElement() {
                return contact.getPinyinElement();
            }
        });
    }

    /** Colours the matched characters [startIndex, endIndex) of the text. */
    public static void setTextHilighted(TextView textView, String text, SearchElement searchElement) {
        // The plain text is set first, so an empty text, a missing element or a bad range still
        // shows the text without colour.
        textView.setText(text);
        if (TextUtils.isEmpty(text) || searchElement == null) {
            return;
        }
        int start = searchElement.startIndex;
        int end = searchElement.endIndex;
        // The range guard stops setSpan from throwing on bad bounds. For the text "Lisa", start 1
        // and end 3 colour "is", while start -1, end 5, or start equal to end leave the text
        // plain.
        if (start < 0 || end > text.length() || start >= end) {
            return;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        builder.setSpan(new ForegroundColorSpan(textView.getResources().getColor(R.color.default_blue_color)),
                start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(builder);
    }

    /** A long press on a contact offers the card and, when a mobile number is known, a call. */
    public static void handleContactItemLongClick(final UserEntity contact, final Context ctx) {
        if (contact == null || ctx == null) {
            return;
        }
        // The click handler works by position, so "查看资料" must stay first. Position 0 opens the
        // card and any other position dials.
        final List<String> items = new ArrayList<String>();
        items.add("查看资料");
        // The call entry is added only when a mobile number is present, so the dialog has one or
        // two items.
        if (!TextUtils.isEmpty(contact.getMobile_phone())) {
            items.add("拨打电话");
        }
        CustomerListContentDialog dialog = new CustomerListContentDialog(ctx, R.style.imDialog, items);
        dialog.setTitleText(contact.getMainName());
        dialog.setListItemClickListener(new CustomerListContentDialog.OnListItemClickListener() {
            @Override
            public void itemClick(String text, int position) {
                if (position == 0) {
                    openUserProfileActivity(ctx, contact.getPeerId());
                } else {
                    // ACTION_DIAL opens the dialer with the number filled in and does not place
                    // the call itself.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + contact.getMobile_phone()));
                    ctx.startActivity(intent);
                }
            }
        });
        dialog.show();
    }

    /** The login page, after the process was restarted from a saved state. */
    public static void jumpToLoginPage(Activity activity) {
        // CLEAR_TOP means that if a LoginActivity is already in the task, the activities above it
        // are closed and it comes to the front instead of a new copy being stacked.
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    public static int getFileTypeResId(String fileName) {
        return FileUtil.getFileIcon(fileName);
    }

    /** Title of a user detail by its type code, the same names the edit page shows. */
    public static String getUserDetailTitle(Context ctx, int detailsType) {
        // Each known type code maps to one string resource. An unknown code returns "", so callers
        // get an empty title and no exception.
        switch (detailsType) {
            case DBConstant.SIGNATURE:
                return ctx.getString(R.string.title_fragment_user_detail_signature);
            case DBConstant.WORK_MAIL:
                return ctx.getString(R.string.work_email);
            case DBConstant.PERSON_MAIL:
                return ctx.getString(R.string.person_email);
            case DBConstant.MOBILEPHONE_NUM:
                return ctx.getString(R.string.mobil_phone);
            case DBConstant.TELEPHONE_NUM:
                return ctx.getString(R.string.home_phone);
            case DBConstant.WORK_PHONE_NUM:
                return ctx.getString(R.string.work_phone);
            case DBConstant.WORK_ADDRESS:
                return ctx.getString(R.string.work_address);
            case DBConstant.HOME_ADDRESS:
                return ctx.getString(R.string.home_address);
            case DBConstant.IM_QQ:
                return ctx.getString(R.string.im_qq);
            case DBConstant.IM_WEIXIN:
                return ctx.getString(R.string.im_weixin);
            case DBConstant.WORK_FAX:
                return ctx.getString(R.string.work_fax);
            case DBConstant.HOME_FAX:
                return ctx.getString(R.string.home_fax);
            default:
                return "";
        }
    }

    /**
     * Status line of a file message. sent: the message reached the server (else it is uploading);
     * msgStatus 2 is a failed message; fileStatus follows the transfer states (65285 cancelled,
     * 65286 failed, 65287 done).
     */
    public static String getMyFileStatus(boolean isMine, boolean sent, boolean transferring, int msgStatus,
                                         int fileStatus, String localPath) {
        // Order matters for unsent files: an active transfer wins, then a cancel, then a failure,
        // then waiting. For example, msgStatus failure with transferring true still reads "发送中".
        if (!sent) {
            if (transferring) {
                return "发送中";
            }
            if (fileStatus == IFileTransfer.STATUS_CANCEL) {
                return "已取消";
            }
            if (msgStatus == MessageConstant.MSG_FAILURE || fileStatus == IFileTransfer.STATUS_FAILED) {
                return "发送失败";
            }
            return "等待发送";
        }
        // Once sent, the sender's own copy always reads "已发送" whatever its transfer state. The
        // steps below apply only to received files.
        if (isMine) {
            return "已发送";
        }
        if (transferring) {
            return "下载中";
        }
        // A file counts as downloaded if its transfer succeeded or its local path already exists.
        // A file saved earlier therefore reads "已下载" even when fileStatus says failed or
        // cancelled.
        if (fileStatus == IFileTransfer.STATUS_SUCCESS || (!TextUtils.isEmpty(localPath) && new File(localPath).exists())) {
            return "已下载";
        }
        if (fileStatus == IFileTransfer.STATUS_FAILED) {
            return "下载失败";
        }
        if (fileStatus == IFileTransfer.STATUS_CANCEL) {
            return "已取消";
        }
        return "未下载";
    }

    /**
     * The member picker. With transfer it forwards the file of message fileMsgId to the one member
     * picked; without, the picked members form a new group.
     */
    public static void openSelectMemberActivity(Context ctx, long fileMsgId, boolean transfer) {
        // Mode 34 is the same value transferToContact treats as a file transfer. key_file_id is
        // sent only in that mode.
        Intent intent = new Intent(ctx, GroupMemberSelectActivity.class);
        if (transfer) {
            intent.putExtra("key_transfer_mode", 34);
            intent.putExtra("key_file_id", fileMsgId);
        } else {
            intent.putExtra("key_none_person", true);
        }
        ctx.startActivity(intent);
    }

    /**
     * The screen is named by a string within this app's package, so no class reference to it is
     * needed here. The session key is the only extra.
     */
    public static void openChatActivity(Context ctx, String sessionKey, int requestCode) {
        Intent intent = new Intent();
        intent.setClassName(ctx.getPackageName(), MESSAGE_ACTIVITY);
        intent.putExtra("chat_session_key", sessionKey);
        // Only an Activity can receive a result, so requestCode is used only in that case. From
        // any other Context it is ignored, and NEW_TASK is added because such a Context cannot
        // start an activity into an existing task.
        if (ctx instanceof Activity) {
            ((Activity) ctx).startActivityForResult(intent, requestCode);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        }
    }

    public static void openUserProfileActivity(Context ctx, int userId) {
        // No NEW_TASK flag is added here, unlike in openChatActivity, so ctx is expected to be an
        // Activity.
        Intent intent = new Intent();
        intent.setClassName(ctx.getPackageName(), USER_INFO_ACTIVITY);
        intent.putExtra("key_peerid", userId);
        ctx.startActivity(intent);
    }

    /** Asks before forwarding the file of message fileMsgId to the session; the picker then closes. */
    public static void showTransferFileDialog(final Context ctx, String name, final long fileMsgId,
                                              final String sessionKey) {
        // The message is reloaded by id and cast to FileMessage. If it is missing or has no
        // content, a toast is shown and no dialog opens.
        final FileMessage source = (FileMessage) DBInterface.instance().getMessageById(fileMsgId);
        if (source == null || source.getContentEntity() == null) {
            ToastUtil.show(ctx, "文件不存在");
            return;
        }
        showTransferDialog(ctx, name, ctx.getString(R.string.transfer_file_content,
                source.getContentEntity().file_path), new Runnable() {
            @Override
            public void run() {
                // On confirm, the peer is looked up by session key. The file content is rebuilt
                // from the source, keeping its valid_time, and an outgoing message is built from
                // the logged-in user to that peer.
                PeerEntity peer = IMSessionManager.instance().findPeerEntity(sessionKey);
                FileContentEntity content = FileMessage.buildContent(source.getContentEntity(),
                        source.getContentEntity().valid_time);
                FileMessage message = FileMessage.buildForSend(content, IMLoginManager.instance().getLoginInfo(), peer);
                // The message row is written before the upload starts, so it is already in the
                // database when the transfer begins.
                DBInterface.instance().insertOrUpdateMessage(message);
                IMFileEntity file = new IMFileEntity("", content.file_path, content.fileId, message);
                // The listener is registered with null, so this method gets no progress or result
                // callback. The upload reuses the source's fileId.
                AlvedexFileUploadManager.getInstance(ctx).registerListener(file, null).start();
            }
        });
    }

    /** Asks before sending the picture at imageUrl to the session; the picker then closes. */
    public static void showTransferPicDialog(final Context ctx, String name, final String imageUrl,
                                             final String sessionKey) {
        // Unlike the file dialog, the text here is a fixed resource and does not show the url.
        showTransferDialog(ctx, name, ctx.getString(R.string.transfer_pic_content), new Runnable() {
            @Override
            public void run() {
                PeerEntity peer = IMSessionManager.instance().findPeerEntity(sessionKey);
                // a picture travels as a text message holding its url between the image markers
                MessageEntity entity = new MessageEntity();
                // A group peer gets the group text type and any other peer gets the single text
                // type. peer is not checked for null, so the session key must resolve to a peer.
                entity.setToId(peer.getPeerId());
                entity.setMsgType(peer.getType() == DBConstant.SESSION_TYPE_GROUP
                        ? DBConstant.MSG_TYPE_GROUP_TEXT : DBConstant.MSG_TYPE_SINGLE_TEXT);
                // Created and updated take the same server time, so the new message has not yet
                // been changed.
                int now = IMTimeManager.instance().getServerTime();
                entity.setCreated(now);
                entity.setUpdated(now);
                // One locally generated id serves as both msgId and orderId.
                int localId = SequenceNumberMaker.getInstance().makelocalUniqueMsgId();
                entity.setMsgId(localId);
                entity.setOrderId(localId);
                entity.setContent(MessageConstant.IMAGE_MSG_START + imageUrl + MessageConstant.IMAGE_MSG_END);
                try {
                    // If parseFromNet throws JSONException, nothing is sent and a toast reports
                    // the failure.
                    IMMessageManager.instance().sendMessage(ImageMessage.parseFromNet(entity));
                } catch (JSONException e) {
                    ToastUtil.show(ctx, "图片发送失败");
                }
            }
        });
    }

    /**
     * The title is the transfer_send_to text followed by the name. Cancel does nothing and leaves
     * the picker open.
     */
    private static void showTransferDialog(final Context ctx, String name, String content, final Runnable send) {
        CustomerTransferFileDialog dialog = new CustomerTransferFileDialog(ctx, R.style.imDialog);
        dialog.setTitleText(ctx.getString(R.string.transfer_send_to) + name);
        dialog.setContent(content);
        dialog.setOnButtonClickListener(new CustomerTransferFileDialog.OnButtonClickListener() {
            @Override
            public void onOKButtonClick() {
                send.run();
                // send runs before finish, so ctx is still a running Activity while the send step
                // uses it.
                if (ctx instanceof Activity) {
                    ((Activity) ctx).finish();
                }
            }

            @Override
            public void onCancelButtonClick() {
            }
        });
        dialog.show();
    }

    /**
     * A tap on a contact in a single-pick (transfer) list: forwards the file (mode 34) or picture
     * (mode 33) held by the picker, refusing the logged-in user.
     */
    public static void transferToContact(Context ctx, int transferMode, UserEntity contact, long fileMsgId,
                                         String imageUrl) {
        // The user is compared with the login id by peer id. Any mode other than 33 or 34 does
        // nothing.
        boolean isSelf = contact.getPeerId() == IMLoginManager.instance().getLoginId();
        if (transferMode == 34) {
            if (isSelf) {
                ToastUtil.show(ctx, "不能把文件转发给自己！");
            } else {
                showTransferFileDialog(ctx, contact.getMainName(), fileMsgId, contact.getSessionKey());
            }
        } else if (transferMode == 33) {
            if (isSelf) {
                ToastUtil.show(ctx, "不能把图片转发给自己！");
            } else {
                showTransferPicDialog(ctx, contact.getMainName(), imageUrl, contact.getSessionKey());
            }
        }
    }
}
