/*
 * Shows one conversation. The session key from the intent is split into a session type and a peer
 * id, the stored history is loaded into a list, and text or picked files are sent to that peer.
 * The list is never patched in place; it is reloaded from the database after a send or file pick,
 * on every MessageEvent, and on a PriorityEvent for this session. Registering at priority 11 lets
 * this screen see its own chat's new messages before IMService and cancel their further delivery;
 * it also marks the session read on open. Group chats also get an add-member button and an
 * @-mention picker.
 */
package com.brivazo.tt.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alvedex.android.libs.file.filemanager.AlvedexFileManagerActivity;
import com.alvedex.android.libs.file.filetransfer.AlvedexFileUploadManager;
import com.alvedex.android.libs.helper.JumpHelper;
import com.alvedex.android.libs.widget.imagepreview.ImagePagerActivity;
import com.brivazo.tt.DB.DBInterface;
import com.brivazo.tt.DB.entity.MessageEntity;
import com.brivazo.tt.DB.entity.PeerEntity;
import com.brivazo.tt.DB.entity.UserEntity;
import com.brivazo.tt.DB.sp.ConfigurationSp;
import com.brivazo.tt.config.DBConstant;
import com.brivazo.tt.R;
import com.brivazo.tt.file.IMFileEntity;
import com.brivazo.tt.imservice.entity.BulletinMessage;
import com.brivazo.tt.imservice.entity.FileContentEntity;
import com.brivazo.tt.imservice.entity.FileMessage;
import com.brivazo.tt.imservice.entity.FileStatusMessage;
import com.brivazo.tt.imservice.entity.ImageMessage;
import com.brivazo.tt.imservice.entity.MsgAnalyzeEngine;
import com.brivazo.tt.imservice.entity.SystemMessage;
import com.brivazo.tt.imservice.entity.TextMessage;
import com.brivazo.tt.imservice.event.MessageEvent;
import com.brivazo.tt.imservice.event.PriorityEvent;
import com.brivazo.tt.imservice.manager.IMContactManager;
import com.brivazo.tt.imservice.manager.IMLoginManager;
import com.brivazo.tt.imservice.manager.IMMessageManager;
import com.brivazo.tt.imservice.manager.IMSessionManager;
import com.brivazo.tt.imservice.manager.IMTimeManager;
import com.brivazo.tt.imservice.manager.IMUnreadMsgManager;
import com.brivazo.tt.imservice.support.SequenceNumberMaker;
import com.brivazo.tt.protobuf.helper.EntityChangeEngine;
import com.brivazo.tt.ui.base.TTBaseActivity;
import com.brivazo.tt.ui.widget.message.BaseMsgRenderView;
import com.brivazo.tt.ui.widget.message.FileRenderView;
import com.brivazo.tt.ui.widget.message.FileStatusRenderView;
import com.brivazo.tt.ui.widget.message.GifImageRenderView;
import com.brivazo.tt.ui.widget.message.MailRenderView;
import com.brivazo.tt.ui.widget.message.SystemRenderView;
import com.brivazo.tt.ui.widget.message.WorkflowRenderView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 聊天页面：显示会话（extra "chat_session_key"）的消息，发送文本消息；群聊可@成员、添加成员
 */
public class MessageActivity extends TTBaseActivity {
    /**
     * Request codes that onActivityResult uses to tell the file picker and the mention picker
     * apart.
     */
    private static final int REQUEST_SEND_FILE = 1;
    private static final int REQUEST_AT_MEMBER = 2;
    private String sessionKey;
    private int sessionType;
    private int peerId;
    private EditText messageText;
    /**
     * Backing list for the adapter, refilled wholesale by loadMessages and scanned by openImages
     * to build the picture pager.
     */
    private final List<MessageEntity> messages = new ArrayList<MessageEntity>();
    private final MessageAdapter adapter = new MessageAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater.from(this).inflate(R.layout.im_activity_message, topContentView);
        sessionKey = getIntent().getStringExtra("chat_session_key");
        // A key that cannot be split gives null, and the screen closes before any view, listener
        // or EventBus registration is set up; otherwise parts[0] is the session type and parts[1]
        // the peer id.
        int[] parts = EntityChangeEngine.spiltSessionKey(sessionKey);
        if (parts == null) {
            finish();
            return;
        }
        sessionType = parts[0];
        peerId = parts[1];
        PeerEntity peer = IMSessionManager.instance().findPeerEntity(sessionKey);
        // An unknown peer keeps the default title.
        if (peer != null) {
            setTitle(peer.getMainName());
        }
        ((ListView) findViewById(R.id.im_message_list)).setAdapter(adapter);
        messageText = (EditText) findViewById(R.id.im_message_text);
        findViewById(R.id.im_send_message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText();
            }
        });
        findViewById(R.id.im_send_file).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The file-size limit comes from the logged-in user's stored configuration; when
                // it is unset, the file manager's own maximum applies.
                String limit = ConfigurationSp.instance(MessageActivity.this, IMLoginManager.instance().getLoginUuid(),
                        IMLoginManager.instance().getLoginRealName()).getLoginUserCfg(ConfigurationSp.LoginUserCfg.LIMIT_FILE_SIZE);
                JumpHelper.startFileManagerActivityForResult(MessageActivity.this, REQUEST_SEND_FILE,
                        AlvedexFileManagerActivity.MODE_SELECT_FILE, false,
                        limit == null ? AlvedexFileManagerActivity.MAX_SELECT_FILE_SIZE : Long.parseLong(limit));
            }
        });
        if (sessionType == DBConstant.SESSION_TYPE_GROUP) {
            topRightTitleTxt.setText(R.string.im_add_group_member);
            topRightTitleTxt.setVisibility(View.VISIBLE);
            topRightTitleTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(MessageActivity.this, GroupMemberSelectActivity.class)
                            .putExtra("chat_session_key", sessionKey));
                }
            });
            // a typed "@" picks the group member to mention
            messageText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // count == 1 means a single character was inserted at start, so only typing
                    // '@' opens the picker; a paste longer than one character or a deletion does
                    // not.
                    if (count == 1 && s.charAt(start) == '@') {
                        startActivityForResult(new Intent(MessageActivity.this, GroupAtSelectActivity.class)
                                .putExtra("chat_session_key", sessionKey), REQUEST_AT_MEMBER);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
        // ahead of IMService (10): this chat's received messages are read here, not counted
        EventBus.getDefault().register(this, 11);
        loadMessages();
        // Clears this session's unread count on open; messages that arrive later are kept out of
        // the count by the cancellation in onEvent.
        IMUnreadMsgManager.instance().readUnreadSession(sessionKey);
    }

    @Override
    protected void onDestroy() {
        // The guard is needed because onCreate can finish on an unsplittable key before register
        // is reached.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_AT_MEMBER && resultCode == RESULT_OK) {
            // The chosen name goes in at the cursor, right after the typed '@', with a trailing
            // space so typing can continue.
            messageText.getText().insert(messageText.getSelectionStart(), data.getStringExtra("key_at_member_name") + " ");
            return;
        }
        PeerEntity peer = IMSessionManager.instance().findPeerEntity(sessionKey);
        // Beyond a mention, only an OK file pick with data for a known peer goes further; a
        // cancelled picker or any other request ends here.
        if (requestCode != REQUEST_SEND_FILE || resultCode != RESULT_OK || data == null || peer == null) {
            return;
        }
        ArrayList<String> paths = data.getStringArrayListExtra(AlvedexFileManagerActivity.KEY_FILE_LIST);
        // Each picked path becomes its own file message; if the list is missing, nothing is sent
        // but the history is still reloaded.
        for (int i = 0; paths != null && i < paths.size(); i++) {
            sendFile(peer, new File(paths.get(i)));
        }
        loadMessages();
    }

    /** Stores a file message for the picked local file and hands it to the uploader (IMFileUploader). */
    private void sendFile(PeerEntity peer, File file) {
        FileContentEntity content = new FileContentEntity();
        // file_path holds only the file name, while localFilePath keeps the absolute path that the
        // upload entity also receives.
        content.file_path = file.getName();
        content.file_size = file.length();
        content.localFilePath = file.getAbsolutePath();
        FileMessage message = FileMessage.buildForSend(content, IMLoginManager.instance().getLoginInfo(), peer);
        // Stored before the upload starts, so the reload in onActivityResult shows the new message
        // at once.
        DBInterface.instance().insertOrUpdateMessage(message);
        IMFileEntity imFile = new IMFileEntity("", file.getAbsolutePath(), null, message);
        // Registered with a null listener and started immediately, so this screen does not follow
        // the upload's progress.
        AlvedexFileUploadManager.getInstance(this).registerListener(imFile, null).start();
    }

    /** The session's pictures in the full-screen pager, starting at the one tapped. */
    private void openImages(ImageMessage tapped) {
        ArrayList<String> urls = new ArrayList<String>();
        // index is set to urls.size() just before the tapped message's URL is added. For images A,
        // B and C with B tapped, the size is 1 at B, so the pager opens at index 1. Matching is by
        // identity, so a message not in the list leaves index at 0.
        int index = 0;
        for (MessageEntity m : messages) {
            if (m instanceof ImageMessage) {
                if (m == tapped) {
                    index = urls.size();
                }
                urls.add(((ImageMessage) m).getUrl());
            }
        }
        Intent intent = new Intent(this, ImagePagerActivity.class);
        intent.putExtra(ImagePagerActivity.EXTRA_IMAGE_URLS, urls.toArray(new String[urls.size()]));
        intent.putExtra(ImagePagerActivity.EXTRA_IMAGE_INDEX, index);
        startActivity(intent);
    }

    public void onEventMainThread(MessageEvent event) {
        // Any MessageEvent reloads the whole history, whatever session it concerns.
        loadMessages();
    }

    /** Posting thread: a received message of this chat goes no further (IMService would count and notify it). */
    public void onEvent(PriorityEvent event) {
        // Runs in the posting thread because greenrobot EventBus allows cancelEventDelivery only
        // there; event.object must be a MessageEntity, and only this session's messages are
        // stopped before IMService sees them.
        if (sessionKey.equals(((MessageEntity) event.object).getSessionKey())) {
            EventBus.getDefault().cancelEventDelivery(event);
            // The reload touches views and the adapter, so it moves to the UI thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    loadMessages();
                }
            });
        }
    }

    private void loadMessages() {
        // The whole list is rebuilt from the database each time, so only stored messages ever
        // appear.
        messages.clear();
        messages.addAll(DBInterface.instance().getHistoryMsg(sessionKey));
        adapter.notifyDataSetChanged();
    }

    private void sendText() {
        String content = messageText.getText().toString();
        // Whitespace-only text is not sent, but text that is sent keeps its surrounding spaces.
        if (TextUtils.isEmpty(content.trim())) {
            return;
        }
        MessageEntity entity = new MessageEntity();
        // One locally made id serves as both the message id and the order id.
        int localId = SequenceNumberMaker.getInstance().makelocalUniqueMsgId();
        entity.setMsgId(localId);
        entity.setOrderId(localId);
        entity.setToId(peerId);
        entity.setContent(content);
        // The session type picks the group or single text type; the display type is always plain
        // text.
        entity.setMsgType(sessionType == DBConstant.SESSION_TYPE_GROUP ? DBConstant.MSG_TYPE_GROUP_TEXT : DBConstant.MSG_TYPE_SINGLE_TEXT);
        entity.setDisplayType(DBConstant.SHOW_ORIGIN_TEXT_TYPE);
        entity.setCreated(IMTimeManager.instance().getServerTime());
        // Created and updated share the same server-clock reading.
        entity.setUpdated(entity.getCreated());
        // Called after the peer id and message type are set on the entity.
        entity.buildSessionKey(true);
        IMMessageManager.instance().sendMessage(TextMessage.parseFromDB(entity));
        // The box is cleared only after the message has been handed to the message manager.
        messageText.setText("");
        loadMessages();
    }

    private class MessageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MessageEntity msg = messages.get(position);
            int loginId = IMLoginManager.instance().getLoginId();
            // A message counts as mine when its sender is the logged-in id; this chooses the side
            // of the bubble in the render views.
            boolean isMine = msg.getFromId() == loginId;
            UserEntity user = IMContactManager.instance().findContact(msg.getFromId());
            BaseMsgRenderView renderView;
            // Image, file, workflow and mail messages get a render view that is filled by render()
            // after the switch. System and file-status views are filled here and returned early.
            // Every other display type becomes a plain text line. convertView is never reused, so
            // each call inflates a new view.
            switch (msg.getDisplayType()) {
                case DBConstant.SHOW_IMAGE_TYPE:
                    renderView = GifImageRenderView.inflater(MessageActivity.this, parent, isMine);
                    // A message with the image display type is cast to ImageMessage; tapping it
                    // opens the pager at that picture.
                    final ImageMessage image = (ImageMessage) msg;
                    ((GifImageRenderView) renderView).getMessageContent().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openImages(image);
                        }
                    });
                    break;
                case DBConstant.SHOW_SYSTEM_TYPE:
                    SystemRenderView systemView = SystemRenderView.inflater(MessageActivity.this, parent);
                    systemView.setMessage((SystemMessage) msg);
                    return systemView;
                case DBConstant.SHOW_FILE_TYPE:
                    renderView = FileRenderView.inflater(MessageActivity.this, parent, isMine);
                    break;
                case DBConstant.SHOW_WORKFLOW_TYPE:
                    renderView = WorkflowRenderView.inflater(MessageActivity.this, parent, isMine);
                    break;
                case DBConstant.SHOW_FILE_STATUS_TYPE:
                    FileStatusRenderView statusView = FileStatusRenderView.inflater(MessageActivity.this, parent);
                    statusView.setMessage((FileStatusMessage) msg, IMLoginManager.instance().getLoginUserName(), isMine);
                    return statusView;
                case DBConstant.SHOW_EMAIL_TYPE:
                    renderView = MailRenderView.inflater(MessageActivity.this, parent, isMine);
                    break;
                default:
                    TextView textView = (TextView) LayoutInflater.from(MessageActivity.this)
                            .inflate(R.layout.im_text_message_item, parent, false);
                    // An unknown sender gets no prefix; for a sender named N and the text hi, the
                    // line reads 'N: hi'.
                    String name = user == null ? "" : user.getMainName() + ": ";
                    textView.setText(name + (msg instanceof BulletinMessage // a bulletin notice shows its subject
                            ? DBConstant.DISPLAY_FOR_BULLETIN + ((BulletinMessage) msg).getContentEntity().subject
                            : MsgAnalyzeEngine.textSessionDisplay(msg.getContent())));
                    return textView;
            }
            renderView.render(msg, user, loginId, MessageActivity.this);
            return renderView;
        }
    }
}
