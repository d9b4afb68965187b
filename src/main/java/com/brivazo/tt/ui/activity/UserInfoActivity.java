/*
 * Shows a contact card and, on the logged-in user's own card, lets the signature and each detail
 * item be tapped to open its editor. Each time the card is drawn, the contact is looked up from
 * the intent: by uuid when key_user_uuid is present, otherwise by key_peerid. An unknown contact
 * closes the screen. onResume draws the card from local data and then requests the full user, and
 * the USER_UPDATE event that follows redraws it. Drawing can repeat safely because the details
 * container is emptied before rows are added and click listeners are set again.
 */
package com.brivazo.tt.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivazo.tt.DB.entity.DutyInfo;
import com.brivazo.tt.DB.entity.UserDetail;
import com.brivazo.tt.DB.entity.UserEntity;
import com.brivazo.tt.R;
import com.brivazo.tt.config.DBConstant;
import com.brivazo.tt.imservice.event.UserEvent;
import com.brivazo.tt.imservice.manager.IMContactManager;
import com.brivazo.tt.imservice.manager.IMLoginManager;
import com.brivazo.tt.ui.base.TTBaseActivity;
import com.brivazo.tt.utils.IMUIHelper;

import de.greenrobot.event.EventBus;

/**
 * 联系人名片：姓名、部门与职位、电话、详细资料各项、签名（extra "key_user_uuid" 或 "key_peerid"）；自己的签名和各项点击可修改
 */
public class UserInfoActivity extends TTBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater.from(this).inflate(R.layout.im_activity_user_info, topContentView);
        setTitle(R.string.im_user_info_title);
        // Registered for the life of the activity, so an update that arrives while the card is
        // paused still redraws it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Drawn first from what the contact manager already holds, so the card shows something
        // while the full request runs.
        UserEntity user = showUser();
        if (user != null) {
            // the organisation sync brings users without their detail items: the card asks for the full user
            IMContactManager.instance().reqGetDetaillUser(user.getPeerId());
        }
    }

    public void onEventMainThread(UserEvent event) {
        // Every USER_UPDATE redraws the card, whichever user it concerns.
        if (event.getEvent() == UserEvent.Event.USER_UPDATE) {
            showUser();
        }
    }

    /** Shows the contact; null when it is unknown (the card closes). */
    private UserEntity showUser() {
        IMContactManager contactMgr = IMContactManager.instance();
        String uuid = getIntent().getStringExtra("key_user_uuid");
        UserEntity user = uuid != null ? contactMgr.findContact(uuid, 1)
                : contactMgr.findContact(getIntent().getIntExtra("key_peerid", 0));
        if (user == null) {
            finish();
            return null;
        }
        StringBuilder depart = new StringBuilder();
        // One line per duty, as department then position, with lines joined by newlines; two
        // duties give 'D1 P1\nD2 P2'.
        for (DutyInfo duty : user.getlistUserDuties()) {
            if (depart.length() > 0) {
                depart.append('\n');
            }
            depart.append(duty.getDepart_name()).append(' ').append(duty.getUserPosition());
        }
        ((TextView) findViewById(R.id.im_user_name)).setText(user.getMainName());
        ((TextView) findViewById(R.id.im_user_depart)).setText(depart.toString().trim());
        ((TextView) findViewById(R.id.im_user_phone)).setText(user.getMobile_phone());
        final UserEntity shown = user;
        TextView signature = (TextView) findViewById(R.id.im_user_signature);
        signature.setText(getString(R.string.title_fragment_user_detail_signature) + "："
                + (shown.getSignature() == null ? "" : shown.getSignature()));
        boolean mine = IMLoginManager.instance().isLoginUser(shown);
        // Only the logged-in user's own card gets edit listeners.
        if (mine) {
            openEditorOnClick(signature, shown.getPeerId(), DBConstant.SIGNATURE, shown.getSignature());
        }
        LinearLayout details = (LinearLayout) findViewById(R.id.im_user_details);
        // Emptied first because showUser runs on every resume and every update; without it, rows
        // would pile up.
        details.removeAllViews();
        for (UserDetail detail : shown.getlistUserDetail()) {
            TextView row = new TextView(this);
            // Reuses the signature's top padding so that detail rows are spaced like it.
            row.setPadding(0, signature.getPaddingTop(), 0, 0);
            row.setText(IMUIHelper.getUserDetailTitle(this, detail.getDetailsType()) + "：" + detail.getDetailsContent());
            details.addView(row);
            if (mine) {
                openEditorOnClick(row, shown.getPeerId(), detail.getDetailsType(), detail.getDetailsContent());
            }
        }
        return user;
    }

    /** A tap on the view opens the editor of this item (UserInfoUpdateActivity) with its type and text. */
    private void openEditorOnClick(View view, final int peerId, final int type, final String text) {
        // The values captured are those at the time of drawing; a redraw sets a new listener with
        // the current values.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserInfoActivity.this, UserInfoUpdateActivity.class);
                intent.putExtra("key_peerid", peerId);
                intent.putExtra("key_edit_type", type);
                intent.putExtra("key_edit_text", text);
                startActivity(intent);
            }
        });
    }
}
