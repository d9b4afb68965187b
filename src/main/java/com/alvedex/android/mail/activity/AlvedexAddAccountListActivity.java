/*
 * Shows a list of mail provider types and, when one is tapped, opens AlvedexAddAccountActivity for
 * it. getData pairs each name from the mail_email_type_name string array with an icon at the same
 * index, and initListView hands that list to the adapter. The row position alone decides the
 * title, mail type and protocol type passed to the next screen. The activity registers itself with
 * addActivity when built and removes itself in onDestroy.
 */
package com.alvedex.android.mail.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.mail.R;
import com.alvedex.android.mail.adapter.AlvedexEmailTypeAdapter;
import com.alvedex.android.mail.common.AlvedexBaseActivity;
import com.alvedex.android.mail.model.EmailType;
import com.alvedex.android.mail.model.MailAccountType;
import com.alvedex.android.mail.util.AccountUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen that lists the mail provider types to pick from. Tapping a type opens
 * AlvedexAddAccountActivity for it.
 */
public class AlvedexAddAccountListActivity extends AlvedexBaseActivity implements AdapterView.OnItemClickListener {
	Logger log = Logger.getLogger(AlvedexAccountListActivity.class);
	
	private ListView listview;
	private AlvedexEmailTypeAdapter adapter;
	private String[] names;

	private final String[] SUFFIX = {"alvedex.com","qq.com","163.com","126.com","139.com","other"};
	@Override
	public void initView() {
		// Paired with removeActivity in onDestroy, so the base class tracks this screen only while
		// it exists.
		addActivity(this);
		setContentView(R.layout.alvedex_activity_add_account_list);
		listview = (ListView)findViewById(R.id.account_listview);
		
		// getData must run before initListView, because the adapter is built over emailTypeList as
		// it stands at that point.
		getData();
		initListView();
	}
	
	/**
	 * Filled once by getData and then read by the adapter; rows appear in the order of the names
	 * resource.
	 */
	private List<EmailType> emailTypeList = new ArrayList<EmailType>();
	private void getData() {
		names = getResources().getStringArray(R.array.mail_email_type_name);
		int[] icons = {R.drawable.ml_icon_email_ioa,
				R.drawable.ml_icon_email_qq,
				R.drawable.ml_icon_email_163,
				R.drawable.ml_icon_email_126,
				R.drawable.ml_icon_email_139,
				R.drawable.ml_icon_email_other};
		// The loop length comes from the string array, but icons has 6 entries, so the resource
		// must not hold more than 6 names or icons[i] throws ArrayIndexOutOfBoundsException.
		int size = names.length;
		
		for(int i = 0;i<size;i++) {
			EmailType type = new EmailType(names[i],icons[i]);
			emailTypeList.add(type);
		}
	}
	
	private void initListView() {
		adapter = new AlvedexEmailTypeAdapter(this,emailTypeList);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
	}
	@Override
	public void setTitleBarAction() {
		setTitleName(R.string.mail_add_account);
	}
	
	@Override
	protected void onDestroy() {
		removeActivity(this);
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, AlvedexAddAccountActivity.class);
        intent.putExtra("title", names[position]);
        // The mail type is looked up from the row position only, so reordering the names resource
        // changes which type each row opens.
        int mailType = AccountUtil.getMailTypeByPosition(position);
        intent.putExtra("mailType", mailType);
        // Only Mail_HYY gets PROTOCOL_TYPE_HHY; every other row, including the last one, is sent
        // as PROTOCOL_TYPE_IMAP.
        int protocolType = mailType==MailAccountType.Mail_HYY ? MailAccountType.PROTOCOL_TYPE_HHY : MailAccountType.PROTOCOL_TYPE_IMAP;
        intent.putExtra("protocolType", protocolType);
        startActivity(intent);
	}
	
}
