package com.brivazo.tt.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.brivazo.tt.DB.entity.DutyInfo;
import com.brivazo.tt.DB.entity.UserEntity;
import com.brivazo.tt.R;
import com.brivazo.tt.imservice.manager.IMContactManager;
import com.brivazo.tt.imservice.manager.IMLoginManager;
import com.brivazo.tt.ui.base.TTBaseActivity;

/**
 * 联系人名片：姓名、部门与职位、电话、签名（extra "key_user_uuid" 或 "key_peerid"）；自己的签名点击可修改
 */
public class UserInfoActivity extends TTBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater.from(this).inflate(R.layout.im_activity_user_info, topContentView);
        setTitle(R.string.im_user_info_title);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IMContactManager contactMgr = IMContactManager.instance();
        String uuid = getIntent().getStringExtra("key_user_uuid");
        UserEntity user = uuid != null ? contactMgr.findContact(uuid, 1)
                : contactMgr.findContact(getIntent().getIntExtra("key_peerid", 0));
        if (user == null) {
            finish();
            return;
        }
        StringBuilder depart = new StringBuilder();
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
        if (IMLoginManager.instance().isLoginUser(shown)) {
            signature.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(UserInfoActivity.this, UserInfoUpdateActivity.class);
                    intent.putExtra("key_peerid", shown.getPeerId());
                    intent.putExtra("key_edit_type", 1);
                    intent.putExtra("key_edit_text", shown.getSignature());
                    startActivity(intent);
                }
            });
        }
    }
}
