/*
 * Shows a system notice as one centered line of text in the message list. The view is made through
 * inflater, and setMessage then sets the title to the text that SystemMessage.buildContent derives
 * from the message's content and type.
 */
package com.brivazo.tt.ui.widget.message;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivazo.tt.R;
import com.brivazo.tt.imservice.entity.SystemMessage;

/**
 * 系统消息在界面上显示
 *
 */
public class SystemRenderView extends LinearLayout {

    private TextView notify_title;

    public SystemRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static SystemRenderView inflater(Context context, ViewGroup viewGroup) {
        // The cast relies on the layout's root being a SystemRenderView; it is not attached to the
        // parent.
        SystemRenderView systemRenderView = (SystemRenderView) LayoutInflater.from(context).inflate(R.layout.tt_message_title_sysytem, viewGroup, false);
        return systemRenderView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // setMessage writes to this view, so it must be called only after inflation.
        notify_title = (TextView) findViewById(R.id.time_title);
    }

    public void setMessage(SystemMessage systemMessage) {
        String title=SystemMessage.buildContent(systemMessage.getContent(), systemMessage.getMsgType());
        this.notify_title.setText(title);
    }
}
