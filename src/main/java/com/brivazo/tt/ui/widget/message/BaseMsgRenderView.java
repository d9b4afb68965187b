/*
 * Shows the sender and sending state shared by all message bubbles. After inflation it finds the
 * portrait, name, failed icon and progress bar in the subclass's layout. render then fills them
 * from a message and its sender.
 */
package com.brivazo.tt.ui.widget.message;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvedex.android.libs.util.ImageLoaderUtil;
import com.alvedex.android.libs.util.Logger;
import com.brivazo.tt.DB.entity.MessageEntity;
import com.brivazo.tt.DB.entity.UserEntity;
import com.brivazo.tt.R;
import com.brivazo.tt.config.DBConstant;
import com.brivazo.tt.config.MessageConstant;

/**
 * 聊天消息气泡的基类：发送者头像、名字与发送状态（发送中、失败），内容由子类显示
 */
public abstract class BaseMsgRenderView extends RelativeLayout {
    protected Logger logger = Logger.getLogger(BaseMsgRenderView.class);
    /** Whether the message was sent by the logged-in user; set by each inflater. */
    protected boolean isMine;
    protected ViewGroup parentView;
    protected ImageView portrait;
    protected TextView name;
    protected ImageView messageFailed;
    protected ProgressBar loadingProgressBar;

    public BaseMsgRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These ids must exist in every subclass layout, since render uses the views without null
        // checks.
        portrait = (ImageView) findViewById(R.id.user_portrait);
        name = (TextView) findViewById(R.id.name);
        messageFailed = (ImageView) findViewById(R.id.message_state_failed);
        loadingProgressBar = (ProgressBar) findViewById(R.id.loading_progress_bar);
    }

    /**
     * Shows the sender and the sending state: status 1 sending, 2 failed, 3 sent. In a group the
     * sender's name is shown above other people's messages.
     */
    public void render(MessageEntity messageEntity, UserEntity userEntity, int loginId, Context context) {
        // With a null sender, the portrait and name keep whatever they showed before.
        if (userEntity != null) {
            ImageLoaderUtil.displayImage(portrait, userEntity.getAvatar(), R.drawable.tt_default_user_portrait_corner);
            name.setText(userEntity.getMainName());
        }
        // The name is shown only on other people's messages in group sessions; it is hidden for
        // one's own messages and for any other session type.
        name.setVisibility(!isMine && messageEntity.getSessionType() == DBConstant.SESSION_TYPE_GROUP ? VISIBLE : GONE);
        // Any status other than sending or failure hides both the spinner and the failed icon.
        switch (messageEntity.getStatus()) {
            case MessageConstant.MSG_SENDING:
                messageFailed.setVisibility(GONE);
                loadingProgressBar.setVisibility(VISIBLE);
                break;
            case MessageConstant.MSG_FAILURE:
                msgFailure(messageEntity);
                break;
            default:
                messageFailed.setVisibility(GONE);
                loadingProgressBar.setVisibility(GONE);
                break;
        }
    }

    /**
     * Shows the failed icon in place of the spinner. render calls it for failed messages, and
     * being public it can also be called directly.
     */
    public void msgFailure(MessageEntity messageEntity) {
        messageFailed.setVisibility(VISIBLE);
        loadingProgressBar.setVisibility(GONE);
    }
}
