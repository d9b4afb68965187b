/*
 * Contacts screen that shows two tabs, a department tree and a group list, in a ViewPager driven
 * by a sliding tab strip. onCreate starts the IM service connection. When the service connects,
 * the fragment caches the contact manager, checks whether user and group data are loaded, and
 * subscribes to sticky events. Group and user info events repeat that readiness check, while
 * status events are passed on to the department page. The root view is inflated once and reused
 * each time the view is recreated.
 */
package com.brivazo.tt.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.alvedex.widget.tabpag.PagerSlidingTabStrip;
import com.brivazo.tt.R;
import com.brivazo.tt.imservice.event.GroupEvent;
import com.brivazo.tt.imservice.event.UserInfoEvent;
import com.brivazo.tt.imservice.manager.IMContactManager;
import com.brivazo.tt.imservice.service.IMService;
import com.brivazo.tt.imservice.support.IMServiceConnector;
import com.torrivia.android.basic.common.PagertabAdapter;
import com.brivazo.tt.ui.helper.listener.NoDoubleClickListener;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ContactsFragment extends MainFragment implements ViewPager.OnPageChangeListener {
	@Bind(R.id.contact_pagerview) ViewPager contact_pagerview;
	@Bind(R.id.contact_pagertab) PagerSlidingTabStrip contact_pagertab;
	private View curView = null;
	private int selectIndex = 0;
	private PagertabAdapter pagertabAdapter;
	private List<Integer> pageRes;
	private ArrayList<Fragment> fragments;
	private ArrayList<String> titles;
	private DepartmentFragment treeFragment;
	private GroupFragment groupFragment;
	
	private IMService imService;
	private IMContactManager contactMgr;

	/**
	 * Registration comes after the readiness check, and a sticky registration immediately delivers
	 * the latest posted GroupEvent and UserInfoEvent, so handlers run only once imService is set.
	 */
	private IMServiceConnector imServiceConnector = new IMServiceConnector() {
		@Override
		public void onIMServiceConnected() {
			logger.d("ContactsFragment contactUI#onIMServiceConnected");
			imService = imServiceConnector.getIMService();
			if (imService == null) {
				logger.e("ContactsFragment#onIMServiceConnected# imservice is null!!");
				return;
			}
			// A manager cached from an earlier connection is kept on reconnect.
			if (contactMgr == null)
				contactMgr = imService.getContactManager();
			searchDataReady();
			EventBus.getDefault().registerSticky(ContactsFragment.this);
		}

		@Override
		public void onServiceDisconnected() {
			// The guard lets disconnect run harmlessly when registration never happened or was
			// already undone.
			if (EventBus.getDefault().isRegistered(ContactsFragment.this))
				EventBus.getDefault().unregister(ContactsFragment.this);
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imServiceConnector.connect(ContactsFragment.this.getActivity());
	};

	public void onDestroy() {
		super.onDestroy();
		// onServiceDisconnected may already have unregistered this fragment, so registration is
		// checked first.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		imServiceConnector.disconnect(getActivity());
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A reused view still belongs to its previous parent and must be detached before it is
		// returned, because an Android view can have only one parent.
		if (curView != null) {
			((ViewGroup) curView.getParent()).removeView(curView);
		} else {
			// This first-time branch is the only place where the lists are created and initData
			// runs, so tabs are built once per fragment instance.
			curView = inflater.inflate(R.layout.tt_fragment_contacts, topContentView);
			ButterKnife.bind(this, curView);
			titles = new ArrayList<String>();
			pageRes = new ArrayList<Integer>();
			fragments = new ArrayList<Fragment>();
			contact_pagertab.requestFocus();
			initRes();
			initData();
		}
		return curView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page statistics start here and end in onPause under the same page name, so the two calls
		// must stay paired.
		MobclickAgent.onPageStart("MainScreen"); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}

	/**
	 * @Description 初始化资源
	 */
	private void initRes() {
		super.init(curView);
		// The progress bar shown here is hidden at the end of initData, which runs right after
		// this in onCreateView.
		showProgressBar();
		setTopTitle(getString(R.string.main_contact));

		setTopRightButton(R.drawable.lib_icon_pull_down);
		topRightBtn.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				showPullDownPopWindow();
			}
		});
		

	}

	/**
	 * @Description 初始化数据
	 */
	private void initData() {
		// The three lists are parallel by tab index: index 0 is the department tree and index 1 is
		// groups. pageRes holds two drawables per tab, so it has four entries for two tabs.
		if (!titles.isEmpty()) {
			titles.clear();
		}
		titles.add(getResources().getString(R.string.department_tree));
		titles.add(getResources().getString(R.string.group));
		if (!pageRes.isEmpty()) {
			pageRes.clear();
		}

		pageRes.add(R.drawable.organizational);
		pageRes.add(R.drawable.organizational_grey);

		pageRes.add(R.drawable.group);
		pageRes.add(R.drawable.group_grey);

		treeFragment = DepartmentFragment.getInstance();
		groupFragment = GroupFragment.getInstance();

		if (!fragments.isEmpty()) {
			fragments.clear();
		}
		fragments.add(treeFragment);
		fragments.add(groupFragment);

		pagertabAdapter = new PagertabAdapter(getActivity().getSupportFragmentManager(), fragments, titles, pageRes);
		// With two pages, a limit of 1 keeps both fragments alive whichever one is selected.
		contact_pagerview.setOffscreenPageLimit(1);
		contact_pagerview.setAdapter(pagertabAdapter);
		contact_pagertab.setViewPager(contact_pagerview);
		// Page-change callbacks reach this fragment through the tab strip, which setViewPager
		// attached to the pager.
		contact_pagertab.setOnPageChangeListener(this);
		hideProgressBar();
	}

	@Override
	protected void initHandler() {

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Group info that is ready or updated triggers another readiness check; other group events are
	 * ignored.
	 */
	public void onEventMainThread(GroupEvent event) {
		switch (event.getEvent()) {

		case GROUP_INFO_UPDATE:
		case GROUP_INFO_READY:
			searchDataReady();
			break;
		default:
			break;
		}
	}

	/**
	 * USER_INFO_OK rechecks readiness, and both status events refresh presence in the department
	 * tree.
	 */
	public void onEventMainThread(UserInfoEvent event) {
		switch (event) {
		case USER_INFO_OK:
			searchDataReady();
			break;
		case USER_STATUS_UPDATE:
		case USER_STATUS_OK:
			updateUserStatus();
			break;
		default:
			break;
		}
	}

	/**
	 * @Description 监听用户变动 资源变化需要
	 */
	private void updateUserStatus() {
		logger.e("Contact");
		treeFragment.updateUserStatus();
	}

	/**
	 * The search frame is shown only after both user data and group data are ready. Because this
	 * runs on connect and on each ready or update event, whichever data finishes loading last
	 * reveals it.
	 */
	public void searchDataReady() {
		if (imService.getContactManager().isUserDataReady() && imService.getGroupManager().isGroupReady()) {
			showSearchFrameLayout();
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Only the index is recorded; the switch has no cases.
		selectIndex = position;
		switch (position) {
		}
	}
}
