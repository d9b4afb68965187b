/*
 * Inflates the layout for editing one profile item after the base fragment activity's setup. This
 * class reads none of the extras itself.
 */
package com.brivazo.tt.ui.activity;

import android.os.Bundle;

import com.brivazo.tt.R;
import com.brivazo.tt.ui.base.TTBaseFragmentActivity;

/**
 * 修改个人资料的一项（extras key_peerid、key_edit_type、key_edit_text），页面由UserInfoUpdateActivityFragment提供
 */
public class UserInfoUpdateActivity extends TTBaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tt_activity_user_info_update);
    }
}
