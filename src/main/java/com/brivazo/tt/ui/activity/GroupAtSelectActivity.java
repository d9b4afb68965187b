/*
 * Inflates the mention-picker layout after the base fragment activity's setup. This class does no
 * picking itself and never calls setResult.
 */
package com.brivazo.tt.ui.activity;

import android.os.Bundle;

import com.brivazo.tt.R;
import com.brivazo.tt.ui.base.TTBaseFragmentActivity;

/**
 * 选择要@的群成员（extra "chat_session_key"），结果经setResult返回 key_at_member_id / key_at_member_name
 */
public class GroupAtSelectActivity extends TTBaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tt_activity_group_at_select);
    }
}
