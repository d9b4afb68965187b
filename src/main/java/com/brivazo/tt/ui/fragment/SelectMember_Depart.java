/*
 * Shows departments and their members as a tree for choosing members. onCreateView builds the
 * adapter with an empty list, takes the current status map from the contact manager, and starts
 * SetDepartTreeData. On a background thread, that task runs initData, which rebuilds one FileBean
 * per visible department and one per active duty of each eligible user. It then passes both lists
 * to the adapter. Back on the UI thread, the task hides the progress bar, applies the stored
 * selection mode and refreshes the adapter. initData and updateUserStatus are synchronized on the
 * fragment, so a status refresh cannot replace the map while a rebuild is reading it.
 */
package com.brivazo.tt.ui.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvedex.treeview.bean.FileBean;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brivazo.tt.DB.entity.DepartmentEntity;
import com.brivazo.tt.DB.entity.DutyInfo;
import com.brivazo.tt.DB.entity.UserEntity;
import com.brivazo.tt.R;
import com.brivazo.tt.config.DBConstant;
import com.brivazo.tt.imservice.manager.IMContactManager;
import com.brivazo.tt.ui.adapter.DepartmentTreeAdapter;
import com.alvedex.android.libs.util.Logger;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 部门界面
 */
public class SelectMember_Depart extends Fragment {

	/**
	 * Created lazily by getInstance and reset in onDestroy, so the next getInstance after a
	 * destroy builds a new fragment.
	 */
	private static SelectMember_Depart departFragment; // 把fragment做成单例的

	private Logger logger = Logger.getLogger(getClass());
	private PullToRefreshListView listView = null;
	private DepartmentTreeAdapter mAdapter;
	private View view = null;
	private IMContactManager contactMgr;
	/**
	 * These two list objects are reused: each initData clears and refills them, and the same
	 * objects are passed to putNewData every time.
	 */
	private List<FileBean> departDatas = new ArrayList<FileBean>();
	private List<FileBean> contactDatas = new ArrayList<FileBean>();
	/**
	 * Starts empty and is replaced with the manager's map in onCreateView and updateUserStatus;
	 * initData reads it to give each user entry a status.
	 */
	public Map<Integer, Integer> userStatus = new ConcurrentHashMap<Integer, Integer>();
	/**
	 * Kept so that a reload can cancel a load that is still running.
	 */
	SetDepartTreeData mSearchDataTask = null;
	private boolean isSelectOne;
	private int transferMode;
	
	public static SelectMember_Depart getInstance() {
		if (departFragment == null) {
			departFragment = new SelectMember_Depart();
		}
		return departFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.tt_fragment_department, null);
		contactMgr = IMContactManager.instance();
		userStatus = contactMgr.getUserStatus();
		initListView();
		
		initDeptData();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainScreen"); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}
	
	private void initListView() {
		listView = (PullToRefreshListView) view.findViewById(R.id.id_tree);
		listView.setMode(PullToRefreshBase.Mode.DISABLED); // list不能下拉刷新

		// If construction throws on the first creation, mAdapter stays null, the list gets a null
		// adapter, and later loads stop early in initData.
		try {
			mAdapter = new DepartmentTreeAdapter(listView, getActivity(),
					new ArrayList<FileBean>(), 1, true);
		} catch (Exception e) {
			logger.e("初始化适配器出异常了 ！！");
			e.printStackTrace();
		}

		// 设置适配器
		listView.setAdapter(mAdapter);
	}
	
	/**
	 * Returns before clearing anything if there are no departments or no adapter, so the lists
	 * from the last successful build stay in place.
	 */
	private synchronized void initData() {
		/**
		 * 部门和联系人的数据处理
		 */
		List<DepartmentEntity> departList = renderDeptList();
		if (departList == null) {
			logger.e("departList is null: " + true);
			return;
		} else if (mAdapter == null) {
			logger.e("mAdapter is null: " + true);
			return;
		}
		
		// Clearing before refilling stops a reload from adding every entry a second time.
		if (departDatas != null && departDatas.size() > 0) {
			departDatas.clear();
		}

		if (contactDatas != null && contactDatas.size() > 0) {
			contactDatas.clear();
		}

		// Null when the manager has no contacts; only department entries are built then.
		List<UserEntity> contactList = renderUserList();
		if (contactList != null) {
			if (departList.size() > 0) {
				for (UserEntity entity : contactList) {
					// Skips users with a peer id below 10000 and users who are not enabled or not
					// shown in the contacts.
					if (entity.getPeerId() < 10000 || entity.getStatus() != DBConstant.USER_STATUS_ENABLE
							|| entity.getContactStatus() != DBConstant.CONTACT_STATUS_SHOW) {
						continue;
					}
					// Used when the status map has no entry for this peer id; departments get the
					// same value.
					int userSta = 2;
					if (userStatus.containsKey(entity.getPeerId())) {
						userSta = userStatus.get(entity.getPeerId());
					}

					// One entry per duty with status 0. A user with such duties in two departments
					// appears twice, once under each department uuid. A user with none appears
					// nowhere in the tree.
					for (DutyInfo dutyInfo : entity.getlistUserDuties()) {
						if (dutyInfo.getStatus() == 0) { // 该用户没有离职
							contactDatas.add(new FileBean(
									entity.getPeerId(),
									entity.getUserUuid(),
									dutyInfo.getDepart_uuid(),
									entity.getMainName(),
									userSta,
									true,
									entity.getAvatar(),
									dutyInfo.getUserPosition(), null, 0));
						}
					}
				}
			}
		}
		for (DepartmentEntity entity : departList) {
			// Keeps only departments that are shown in the contacts and have status DEPT_STATUS_OK.
			if (entity.getContactStatus() != DBConstant.CONTACT_STATUS_SHOW || entity.getStatus() != DBConstant.DEPT_STATUS_OK) {
				// entity.getStatus() == 0 说明该部门没有被删除
				// entity.getContactStatus() 当前部门是否显示
				continue;
			}
			
			// The parent department uuid sits in the same slot where a user entry puts its
			// department uuid, so both kinds of entry link to a parent the same way. Priority
			// fills the last slot, where users get 0.
			departDatas.add(new FileBean(
					-1, // 部门显示 -1
					entity.getDeptUuid(),
					entity.getParentDeptUuid(),
					entity.getDepartName(),
					2, // 部门显示的状态
					false,
					"", //部门显示的地方不显示头像
					"",
					null,
					entity.getPriority()));
		}
	}

	public void initDeptData() {

		// Only a running task is cancelled before a new load starts. A finished task is simply
		// replaced.
		if (mSearchDataTask != null
				&& mSearchDataTask.getStatus() == AsyncTask.Status.RUNNING) {
			mSearchDataTask.cancel(true);
			mSearchDataTask = null;
		}

		mSearchDataTask = new SetDepartTreeData();
		mSearchDataTask.execute();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the singleton so a destroyed fragment is not handed out again.
		departFragment = null;

	}
	
	/**
	 * Turns an empty list into null, so initData needs only a null check to stop early.
	 */
	private List<DepartmentEntity> renderDeptList() {
		List<DepartmentEntity> departmentList = contactMgr.getDeptSortedList();
		if (departmentList.size() <= 0) {
			departmentList = null;
		}
		return departmentList;
	}

	private List<UserEntity> renderUserList() {
		List<UserEntity> contactList = contactMgr.getContactSortedList();
		if (contactList.size() <= 0) {
			contactList = null;
		}
		return contactList;
	}
	
	public void notifyDepartView() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}
	
	public boolean isSelectOne() {
		return isSelectOne;
	}


	/**
	 * When the adapter exists the new mode takes effect at once; otherwise onPostExecute applies
	 * the stored fields.
	 */
	public void setSelectMode(boolean isSelectOne,int transferMode) {
		this.isSelectOne = isSelectOne;
		this.transferMode = transferMode;
		if(mAdapter!=null){
			mAdapter.setIsSelectOne(isSelectOne);
			mAdapter.setTransferMode(transferMode);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 用户状态发生改变时
	 */
	public synchronized void updateUserStatus() {
		if ((contactMgr == null)||(mAdapter == null)) {
			return;
		}
		
		// Replaces the map reference rather than updating it in place; the next initData reads the
		// new map.
		userStatus = contactMgr.getUserStatus();
		mAdapter.updateSeleContactStatus(userStatus);
	}
	
	private class SetDepartTreeData extends AsyncTask<Object, Object, Object>{

		@Override
		protected Object doInBackground(Object... params) {
			// Both the rebuild and putNewData run on the background thread. An
			// IllegalAccessException from putNewData is only printed, and onPostExecute still
			// runs.
			initData();
			try {
				if (mAdapter == null) {
					logger.e("mAdapter == null _____________________");
				} else {
					mAdapter.putNewData(departDatas, contactDatas);
				}
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// Runs on the UI thread once loading ends, even if putNewData failed.
			view.findViewById(R.id.progress_bar).setVisibility(View.GONE);
			mAdapter.setIsSelectOne(isSelectOne);
			mAdapter.setTransferMode(transferMode);
			mAdapter.notifyDataSetChanged();
		}
	}
}
