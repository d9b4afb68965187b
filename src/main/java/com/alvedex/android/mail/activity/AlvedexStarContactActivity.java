/*
 * Shows the user's starred contacts in a pull-to-refresh list with a swipe-to-delete menu, and
 * lets the user add more through a contact picker. Every load goes through
 * doRequestStarContactList, which replaces dataList with the server's list and rebuilds the
 * adapter. Adding and deleting both end by reloading or editing that same list. Adding runs picker
 * result → addStarContactList → doAddStarContactList, which skips emails already in dataList →
 * addStarUser, which makes the server call → reload. The fields size and count are shared across
 * one add pass; they decide when a pass made up only of already-starred contacts should close its
 * progress dialog and reload.
 */
package com.alvedex.android.mail.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvedex.android.libs.manager.DialogManager;
import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.mail.R;
import com.alvedex.android.mail.adapter.AlvedexStarContactAdapter;
import com.alvedex.android.mail.common.AlvedexBaseActivity;
import com.alvedex.android.mail.common.MailErrorProcessor;
import com.alvedex.android.mail.data.AllMailHelper;
import com.alvedex.android.mail.data.IMailHelper.ICallback;
import com.alvedex.android.mail.data.params.StarUser;
import com.alvedex.android.mail.model.ContactsModel;
import com.alvedex.android.mail.model.ContactsModel.Contacts;
import com.alvedex.android.mail.model.TreeNodeModel.TreeNode;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import com.handmark.pulltorefresh.library.internal.swipemenulistview.SwipeMenu;
import com.handmark.pulltorefresh.library.internal.swipemenulistview.SwipeMenuCreator;
import com.handmark.pulltorefresh.library.internal.swipemenulistview.SwipeMenuItem;
import com.handmark.pulltorefresh.library.internal.swipemenulistview.SwipeMenuXListView;
import com.handmark.pulltorefresh.library.internal.swipemenulistview.SwipeMenuXListView.OnMenuItemClickListener;
import com.loopj.android.http.RequestParams;
import com.torrivia.android.basic.util.ConvertUtil;
import com.torrivia.android.basic.util.ToastUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class AlvedexStarContactActivity extends AlvedexBaseActivity {

	/**
	 * Pull-to-refresh wrapper; starcontact_list holds the inner swipe-menu list taken from it.
	 */
	PullToRefreshSwipeMenuListView mPullToRefreshView;

	private SwipeMenuXListView starcontact_list;
	private TextView add_star_contact;
	private AlvedexStarContactAdapter adapter;

	Logger log = Logger.getLogger(AlvedexStarContactActivity.class);

	/**
	 * Current starred contacts in adapter order. Swipe-menu positions index into it directly, and
	 * isContain checks picked contacts against it.
	 */
	private List<Contacts> dataList = new ArrayList<Contacts>();

	View emptyViewAll;
	/**
	 * Total items picked in the current add pass; count is how many of them were skipped as
	 * already starred. Both are reset in addStarContactList.
	 */
	private int size = 0;
	private int count = 0;

	@Override
	public void initView() {
		setContentView(R.layout.alvedex_activity_starcontact);
		addActivity(this);

		add_star_contact = (TextView) findViewById(R.id.add_star_contact);
		add_star_contact.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(AlvedexStarContactActivity.this,
						AlvedexSelectContactActivity.class);
				i.putExtra("username", mUserName);
				// Selection state in ContactsModel is cleared and then seeded with the current
				// starred list before the picker opens.
				ContactsModel.clearAllSelectedContacts();
				ContactsModel.clearAllSelectedTreeNode();
				ContactsModel.addStarContacts(dataList);

				i.putExtra("ResultCode", 13);
				// Request code 3 is the one onActivityResult routes to addStarContactList.
				startActivityForResult(i, 3);
			}
		});

		initListView();
	}

	@Override
	public void setTitleBarAction() {
		addImageLeftAction(R.drawable.ml_icon_left);
		setTitleName(R.string.mail_star_contact);
	}

	@Override
	protected void onDestroy() {
		removeActivity(this);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 3:
			// data may be null when the picker returns without a result; addStarContactList then
			// does nothing.
			addStarContactList(data);
			break;
		}
	}

	private void initListView() {
		mPullToRefreshView = (PullToRefreshSwipeMenuListView) findViewById(R.id.starcontact_list);
		starcontact_list = mPullToRefreshView.getRefreshableView();
		// The first load runs here, before the listeners are attached; pull-to-refresh reruns the
		// same request.
		doRequestStarContactList();
		mPullToRefreshView.setOnRefreshListener(new OnRefreshListener<SwipeMenuXListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<SwipeMenuXListView> refreshView) {
				doRequestStarContactList();
			}
		});

		starcontact_list.setOnMenuItemClickListener(new OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				// position indexes dataList, which matches the adapter because each rebuild
				// creates the adapter from this same list.
				Contacts contacts = dataList.get(position);
				switch (index) {
				// Index 0 is the only item the menu creator adds, so it is the delete action.
				case 0:
					doDeleteStarContact(contacts);
					break;
				}

				return false;
			}
		});
	}

	private void addSwipeMenuCreator(SwipeMenuXListView listView) {
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// Each row's menu gets one red item, 90 dp wide.
				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				deleteItem.setWidth(ConvertUtil.dp2px(context, 90));
				deleteItem.setTitle("删除");
				deleteItem.setTitleSize(18);
				deleteItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(deleteItem);
			}
		};

		listView.setMenuCreator(creator);
	}

	private void addStarContactList(Intent data) {
		if (data != null) {
			Set<Contacts> contactsList =
					(Set<Contacts>) data
							.getSerializableExtra("ContactSet");

			Set<TreeNode> treeNodeList =
					(Set<TreeNode>) data
							.getSerializableExtra("TreeNodeSet");
			// Reset for each pass, with size = picked contacts + picked tree nodes. Example: 2
			// contacts and 1 node give size 3.
			size = 0;
			count = 0;
			List<StarUser> starUserList = new ArrayList<StarUser>();
			if (treeNodeList != null && !treeNodeList.isEmpty())
				size += treeNodeList.size();
			if (contactsList != null && !contactsList.isEmpty())
				size += contactsList.size();
			// Contacts are processed before tree nodes, so count accumulates across both calls
			// toward the combined size.
			if (size > 0) {
				starUserList.addAll(doAddStarContactList(contactsList));
				starUserList.addAll(doAddStarContactList(treeNodeList));
			}
			// Called even when nothing new was found; addStarUser then only logs.
			addStarUser(starUserList);
		}
	}

	/**
	 * Returns true when email matches a loaded starred contact's email. It also returns true when
	 * email is null, so entries without an email are skipped like duplicates.
	 */
	boolean isContain(String email) {
		boolean flag = true;
		if (email != null) {
			for (Iterator iterator = dataList.iterator(); iterator.hasNext();) {
				Contacts subContacts = (Contacts) iterator.next();
				if (email.equals(subContacts.email)) {

					return flag;
				}
			}
			flag = false;
		}
		return flag;
	}

	void setStarEmptyView() {
		if (emptyViewAll == null) {
			emptyViewAll = LayoutInflater.from(context).inflate(R.layout.mail_empty_list, null);
			ImageView imageView = (ImageView) emptyViewAll.findViewById(R.id.iv_empty);
			imageView.setImageResource(R.drawable.ml_star_contcats);
			TextView txt = (TextView) emptyViewAll.findViewById(R.id.tv_warn_msg);
			txt.setText(R.string.mail_no_star_contact);
		}
		mPullToRefreshView.setEmptyView(emptyViewAll);
	}

	/**
	 * Turns picked Contacts or TreeNode items into StarUser entries, skipping any whose email is
	 * already starred. Contacts supply id, type, email and full name; tree nodes supply only email
	 * and use their text as full name. Each skip bumps count. When count reaches size (e.g. all 3
	 * of 3 picks already starred), no server call will follow, so the dialog is dismissed and the
	 * list reloaded here. When at least one pick is new, count stays below size and addStarUser's
	 * onFinish closes the dialog instead.
	 */
	private List<StarUser> doAddStarContactList(Set<?> list) {
		List<StarUser> starUserList = new ArrayList<StarUser>();
		if (list != null && !list.isEmpty()) {
			DialogManager.showProgressDialog(context,
					getString(R.string.mail_add_star_contact));
			for (Iterator iterator = list.iterator(); iterator.hasNext();) {
				RequestParams params = new RequestParams();
				StarUser starUser = new StarUser();
				Object object = iterator.next();

				if (object instanceof Contacts) {
					Contacts subContacts = (Contacts) object;
					if (isContain(subContacts.email)) {
						count++;
						if (count == size) {
							DialogManager.dismissDialog();
							doRequestStarContactList();
						}
						continue;
					}
					starUser.setContactsId(subContacts.contactsId);
					starUser.setContactsType(subContacts.contactsType);
					starUser.setEmail(subContacts.email);
					starUser.setFullName(subContacts.fullName);
				}
				else if (object instanceof TreeNode) {
					TreeNode subContacts = (TreeNode) object;
					if (isContain(subContacts.attributes.email)) {
						count++;
						if (count == size) {
							DialogManager.dismissDialog();
							doRequestStarContactList();
						}
						continue;
					}
					starUser.setEmail(subContacts.attributes.email);
					starUser.setFullName(subContacts.text);

				}
				starUserList.add(starUser);
			}
		}
		return starUserList;
	}

	/**
	 * Sends all new entries in one setLabelContacts call. Success reloads the list from the server
	 * rather than patching dataList locally, and onFinish closes the progress dialog whether the
	 * call succeeded or failed.
	 */
	private void addStarUser(List<StarUser> starUserList) {
		log.d("add Star user:" + starUserList.size());
		if (starUserList != null && starUserList.size() != 0) {
			AllMailHelper.getInstance(context).setLabelContacts(starUserList,
					new ICallback<Object>() {

						@Override
						public void onStart() {
						}

						@Override
						public void onFailed(int errCode, String errMsg) {
							log.d("onFailed:" + errCode + " errMsg:" + errMsg);
							// processError returns true when it handled the error itself; only
							// otherwise is the raw message shown as a toast.
							if (!MailErrorProcessor.processError(context, mUserName, errCode, errMsg)) {
								ToastUtil.showToast(errMsg);
							}
						}

						@Override
						public void onSuccess(Object result) {
							log.d("onSuccess");
							doRequestStarContactList();
						}

						@Override
						public void onFinish() {
							DialogManager.dismissDialog();
						}

						@Override
						public void onCancle() {

						}
					});
		} else {
			log.e("starUserList == null || starUserList.size() == 0");
		}

	}

	/**
	 * Fetches the full starred list. On success, dataList is emptied and refilled (a null result
	 * leaves it empty), and a new adapter and swipe-menu creator are attached. On failure, only
	 * the refresh state is ended and the old rows stay. onFinish then closes the dialog and
	 * installs the empty view, which is inflated once and reused.
	 */
	private void doRequestStarContactList() {
		DialogManager.showProgressDialog(context, null);
		AllMailHelper.getInstance(context).queryAllStarContacts(
				new ICallback<List<ContactsModel.Contacts>>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(List<Contacts> contactsList) {
						dataList.clear();
						if (contactsList != null)
							dataList.addAll(contactsList);
						adapter = new AlvedexStarContactAdapter(context, dataList);
						starcontact_list.setAdapter(adapter);
						addSwipeMenuCreator(starcontact_list);
						adapter.notifyDataSetChanged();
						mPullToRefreshView.onRefreshComplete(true, true);
					}

					@Override
					public void onFailed(int errCode, String errMsg) {
						boolean isProcessed =
								MailErrorProcessor.processError(context, mUserName, errCode, errMsg);

						if (!isProcessed) {
							ToastUtil.showToast(errMsg);
						}
						mPullToRefreshView.onRefreshComplete(true, false);
					}

					@Override
					public void onFinish() {
						DialogManager.dismissDialog();
						setStarEmptyView();

					}

					@Override
					public void onCancle() {
					}

				});
	}

	/**
	 * Wraps a single contact in a list so the swipe delete shares the batch path.
	 */
	private void doDeleteStarContact(Contacts contacts) {
		List<Contacts> contactsList = new ArrayList<Contacts>();
		contactsList.add(contacts);
		doDeleteStarContact(contactsList);
	}

	String[] getContactsIds(List<Contacts> contactsList) {
		String[] ids = new String[contactsList.size()];

		for (int i = 0; i < contactsList.size(); i++) {
			Contacts contacts = contactsList.get(i);
			ids[i] = contacts.contactsLabelId;
		}
		return ids;
	}

	/**
	 * Collects each contact's email in list order, since removeStarContacts identifies contacts by
	 * email.
	 */
	List<String> getEmails(List<Contacts> contactsList) {
		List<String> emailList = new ArrayList<String>();
		List<String> emails = new ArrayList<String>(emailList.size());

		for (int i = 0; i < contactsList.size(); i++) {
			Contacts contacts = contactsList.get(i);
			emails.add(contacts.email);
		}
		return emails;
	}

	private void doDeleteStarContact(final List<Contacts> contactsList) {
		log.d("doDeleteStarContact");
		if (contactsList != null) {
			DialogManager.showProgressDialog(context,
					getString(R.string.mail_del_star_contacts));

			// The server removes entries by email. On success, the same Contacts objects are
			// removed from dataList and the adapter and menu creator are rebuilt without a reload.
			// A refresh broadcast then carries a Contacts whose email is null.
			List<String> emailList = getEmails(contactsList);
			AllMailHelper.getInstance(context).removeStarContacts(emailList,
					new ICallback<List<String>>() {

						@Override
						public void onStart() {

						}

						@Override
						public void onSuccess(List<String> result) {
							log.d(" onSuccess::: ");
							for (Contacts contacts : contactsList) {
								dataList.remove(contacts);
							}
							adapter = new AlvedexStarContactAdapter(context, dataList);
							starcontact_list.setAdapter(adapter);
							addSwipeMenuCreator(mPullToRefreshView.getRefreshableView());
							adapter.notifyDataSetChanged();
							Contacts emptyContacts = new Contacts();
							emptyContacts.email = null;
							Intent intent = new Intent("com.alvedex.android.mail.BROADCAST_REFRESH_MAILLIST");
							intent.putExtra("Contacts", emptyContacts);
							sendBroadcast(intent);
						}

						@Override
						public void onFailed(int errCode, String errMsg) {
							boolean isProcessed =
									MailErrorProcessor.processError(context, mUserName, errCode,
											errMsg);
							if (!isProcessed) {
								ToastUtil.showToast(errMsg);
							}
							log.d(" onFailed::: ");
						}

						@Override
						public void onFinish() {
							log.d(" onFinish::: ");
							DialogManager.dismissDialog();
						}

						@Override
						public void onCancle() {
							DialogManager.dismissDialog();
						}

					});

		}
	}
}
