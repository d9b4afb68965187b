/*
 * Shows a file status notice row. The factory inflates the layout, onFinishInflate binds the title
 * and its container, and setMessage makes both visible and puts the message's display text in the
 * title.
 */
package com.brivazo.tt.ui.widget.message;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivazo.tt.R;
import com.brivazo.tt.imservice.entity.FileStatusMessage;

public class FileStatusRenderView extends LinearLayout {

    private View fileStatusView;
    private TextView notify_title;

    /**
     * The layout root must be a FileStatusRenderView for the cast to hold; attachToRoot is false
     * so the caller adds the row.
     */
    public static FileStatusRenderView inflater(Context context,
                                                ViewGroup viewGroup) {
        int resource = R.layout.tt_message_file_status;
        FileStatusRenderView fileStatusRenderView = (FileStatusRenderView) LayoutInflater
                .from(context).inflate(resource, viewGroup, false);
        return fileStatusRenderView;
    }

    public FileStatusRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        notify_title = (TextView) findViewById(R.id.time_title);
        fileStatusView = findViewById(R.id.file_status_view);
    }

    /**
     * Visibility is set on every call rather than left to the layout default, then the title text
     * comes from getDisplayContent; onFinishInflate must have run first.
     */
    public void setMessage(FileStatusMessage fileStatusMessage, String loginUser, boolean isMine) {
        if (isMine) {
            fileStatusView.setVisibility(View.VISIBLE);

            notify_title.setVisibility(View.VISIBLE);
            String fileStatusTitle = fileStatusMessage.getDisplayContent();

            notify_title.setText(fileStatusTitle);
        } else {
            fileStatusView.setVisibility(View.VISIBLE);

            notify_title.setVisibility(View.VISIBLE);
            String fileStatusTitle = fileStatusMessage.getDisplayContent();

            notify_title.setText(fileStatusTitle);
        }
    }
}
