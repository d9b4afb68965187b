/*
 * Shows two bottom tabs after login by keeping both fragments in one container and switching their
 * visibility instead of replacing them. On a fresh start it adds both fragments by tag, runs a
 * version check, and opens the chat named by chat_session_key if one was passed. After a
 * recreation the fragment manager restores the fragments, so none of that setup repeats. showTab
 * then hides every fragment except the chosen one and colours the two tab labels to match.
 */
package com.brivazo.tt.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.brivazo.tt.R;
import com.brivazo.tt.app.VersionDetection;
import com.brivazo.tt.ui.base.TTBaseFragmentActivity;
import com.brivazo.tt.ui.fragment.ContactsFragment;
import com.brivazo.tt.ui.fragment.EnjoyWorkingFragment;
import com.brivazo.tt.utils.IMUIHelper;

/**
 * 登录后的主页：底部两个页签，通讯录与享工作
 */
public class MainActivity extends TTBaseFragmentActivity {
    private static final String TAG_CONTACT = "contact";
    private static final String TAG_WORK = "work";
    private TextView tabContact;
    private TextView tabWork;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tt_activity_main);
        tabContact = (TextView) findViewById(R.id.main_tab_contact);
        tabWork = (TextView) findViewById(R.id.main_tab_work);
        // A non-null saved state means the fragments were restored, so adding them again would
        // create duplicates under the same tags.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_fragment_container, new ContactsFragment(), TAG_CONTACT)
                    .add(R.id.main_fragment_container, new EnjoyWorkingFragment(), TAG_WORK)
                    .commit();
            // Run at once so that findFragmentByTag in the showTab call below finds both
            // fragments.
            getSupportFragmentManager().executePendingTransactions();
            new VersionDetection(this).checkVersionInfo(VersionDetection.TYPE_IOA, VersionDetection.VERSION_ANDROID, null);
            // opened from a message notification (through LoginActivity): on to that chat
            String sessionKey = getIntent().getStringExtra("chat_session_key");
            if (sessionKey != null) {
                // The request code 1001 is passed as given; this activity does not override
                // onActivityResult.
                IMUIHelper.openChatActivity(this, sessionKey, 1001);
            }
        }
        tabContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(TAG_CONTACT);
            }
        });
        tabWork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(TAG_WORK);
            }
        });
        // Every creation, including a recreation, starts on the contacts tab.
        showTab(TAG_CONTACT);
    }

    private void showTab(String tag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Walks both tags, so exactly one fragment stays visible; for example, showTab(TAG_WORK)
        // hides the contacts fragment and shows the work fragment.
        for (String t : new String[]{TAG_CONTACT, TAG_WORK}) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(t);
            if (t.equals(tag)) {
                transaction.show(fragment);
            } else {
                transaction.hide(fragment);
            }
        }
        transaction.commit();
        // The selected label is blue and the other grey, following the same tag comparison as the
        // fragments.
        int selected = getResources().getColor(R.color.default_blue_color);
        int normal = getResources().getColor(R.color.default_grey_color);
        tabContact.setTextColor(TAG_CONTACT.equals(tag) ? selected : normal);
        tabWork.setTextColor(TAG_WORK.equals(tag) ? selected : normal);
    }
}
