/*
 * Inflates the contact-selection layout after the base fragment activity's setup. This class
 * itself reads no extras, such as the transfer mode, and returns nothing.
 */
package com.brivazo.tt.ui.activity;

import android.os.Bundle;

import com.brivazo.tt.R;
import com.brivazo.tt.ui.base.TTBaseFragmentActivity;

/**
 * 选择联系人：建群、给群加成员，或（key_transfer_mode 33/34）把图片、文件转发给一个联系人
 */
public class GroupMemberSelectActivity extends TTBaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tt_activity_group_member_select);
    }
}
