/*
 * Shows a flat, letter-indexed contact list for choosing members, with a side bar of letters that
 * scrolls the list. onCreateView inflates the layout, binds the views, creates the adapter (which
 * also handles item clicks), then starts ReadDataTask. The task loads users and their statuses
 * into the adapter off the main thread. It then hides the progress bar, applies the stored
 * selection mode and attaches the adapter to the list. setSelectMode may be called before or after
 * loading, so the mode is kept in fields and applied again when loading ends.
 */
package com.brivazo.tt.ui.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brivazo.tt.DB.entity.UserEntity;
import com.brivazo.tt.R;
import com.brivazo.tt.imservice.manager.IMContactManager;
import com.brivazo.tt.ui.adapter.GroupSelectAdapter;
import com.brivazo.tt.ui.widget.SortSideBar;
import com.brivazo.tt.utils.DeptTreeHelper;
import com.alvedex.android.libs.util.Logger;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class SelectMember_Contact extends Fragment implements SortSideBar.OnTouchingLetterChangedListener{
	
	/**
	 * Created eagerly when the class loads; getInstance always returns this same object.
	 */
	private static SelectMember_Contact sContact = new SelectMember_Contact();
	
	private Logger logger = Logger.getLogger(getClass());
	private View curView = null;
	private IMContactManager contactManager = null;
	private ListView contactListView = null;
	private SortSideBar sortSideBar = null;
	private TextView dialog = null;
	private GroupSelectAdapter adapter = null;
	private List<UserEntity> contactList = null;
	private ReadDataTask readDataTask = null; 						//异步读取联系人数据
	/**
	 * Selection mode is kept here so it can be handed to the adapter once the data has loaded.
	 */
	private boolean isSelectOne;
	private int transferMode;

	public static SelectMember_Contact getInstance() {
		return sContact;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// With a null parent, the layout params of the layout's root element are not applied
		// against the container.
		curView = inflater.inflate(R.layout.tt_viewpage_contact, null);
		contactManager = IMContactManager.instance();

		// Order matters: initRes sets contactListView, which initContactList needs, and
		// initContactData's task uses the adapter that initContactList creates.
		initRes();
		initContactList();
		initContactData();

		return curView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Started here and ended in onPause, so time is counted only while the fragment is
		// visible.
		MobclickAgent.onPageStart("MainScreen"); //统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}
	
	private void initRes() {
		
		// 联系人列表
		contactListView = (ListView) curView.findViewById(R.id.all_contact_list);
		
		//右侧字母导航
		sortSideBar = (SortSideBar) curView.findViewById(R.id.sidrbar);
		sortSideBar.setOnTouchingLetterChangedListener(this);
		// show letter
		dialog = (TextView) curView.findViewById(R.id.dialog);
		sortSideBar.setTextView(dialog);
	}

	private void initContactList() {
		adapter = new GroupSelectAdapter(getActivity());
		
		// The adapter itself receives click and long-click events for list items.
		contactListView.setOnItemClickListener(adapter);
		contactListView.setOnItemLongClickListener(adapter);
	}
	
	public void updateUserStatus() {
		if (adapter == null || contactManager == null) {
			return;
		}
		
		adapter.putUserStatusList(contactManager.getUserStatus());
		adapter.notifyDataSetChanged();
	}
	
	public void initContactData() {

		// Only a task still RUNNING is cancelled. A finished task is simply replaced by the new
		// one.
		if (readDataTask != null && readDataTask.getStatus() == AsyncTask.Status.RUNNING) {
			readDataTask.cancel(true);
			readDataTask = null;
		}
		readDataTask = new ReadDataTask();
		readDataTask.execute();
	}
	
	public void notifyContactView() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onTouchingLetterChanged(String s) {
		// 该字母首次出现的位置
	    int position = adapter.getPositionForSection(s.charAt(0));
	    if(position != -1){
	    	contactListView.setSelection(position);
	    }
	}
	
	/**
	 * Like onContactSearch and onTouchingLetterChanged, this expects onCreateView to have run,
	 * since the adapter is only created there.
	 */
	public void contactRecover(){
		adapter.recover();
	}
	
	public void setSortSideBarVisible(int visible){
		sortSideBar.setVisibility(visible);
	}
	
	public void onContactSearch(String key) {
		adapter.onSearch(key);
	}

	/**
	 * An inner class, so it reads and writes the fragment's fields directly.
	 */
	class ReadDataTask extends AsyncTask<Object, Object, Object>{
		@Override
		protected Object doInBackground(Object... params) {
			// Runs on a background thread and fills the adapter's user list and status map before
			// the adapter is attached to the ListView.
			contactList = DeptTreeHelper.getVisibiableUsers(
					contactManager.getContactSortedList(), contactManager.getDeptVisibilityMap());
			adapter.setAllUserList(contactList);
			adapter.putUserStatusList(contactManager.getUserStatus());
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// Runs on the UI thread. The list shows nothing until the adapter is attached here.
			curView.findViewById(R.id.progress_bar).setVisibility(View.GONE);
			adapter.setIsSelectOne(isSelectOne);
			adapter.setTransferMode(transferMode);
			contactListView.setAdapter(adapter);
			super.onPostExecute(result);
		}
	}
	
	public boolean isSelectOne() {
		return isSelectOne;
	}

	public void setSelectMode(boolean isSelectOne, int transferMode){	
		this.isSelectOne = isSelectOne;
		this.transferMode = transferMode;
		// If the adapter does not exist yet, only the fields are set, and onPostExecute applies
		// them later.
		if (adapter != null) {
			adapter.setIsSelectOne(isSelectOne);
			adapter.setTransferMode(transferMode);
			adapter.notifyDataSetChanged();
		}
	}

}
