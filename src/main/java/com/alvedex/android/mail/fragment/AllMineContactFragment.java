/*
 * Shows the contact lists kept by MixContactManager: recent local contacts, starred contacts, then
 * personal and company contacts grouped under a first letter. A side letter bar jumps through the
 * list, and pulling down asks the manager to update. onResume picks the account and calls getData,
 * which shows a progress dialog and calls MixContactManager.init. When a ContactsUpdateEvent
 * arrives, checkData rebuilds contactList from the manager's lists and hands it to the adapter.
 * Text filtering runs searchData through a SearchHandler and shows the matches without changing
 * contactList. The fragment registers with EventBus when its view is created and unregisters when
 * the view is destroyed.
 */
package com.alvedex.android.mail.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alvedex.android.libs.http.AlvedexValidate;
import com.alvedex.android.libs.manager.DialogManager;
import com.alvedex.android.libs.widget.SearchHandler;
import com.alvedex.android.mail.R;
import com.alvedex.android.mail.adapter.AlvedexContactsAdapter;
import com.alvedex.android.mail.common.MailErrorProcessor;
import com.alvedex.android.mail.data.AlvedexAccount;
import com.alvedex.android.mail.data.AlvedexContacts;
import com.alvedex.android.mail.data.DataManager;
import com.alvedex.android.mail.event.ContactsUpdateEvent;
import com.alvedex.android.mail.manager.IContactsManager;
import com.alvedex.android.mail.manager.MixContactManager;
import com.alvedex.android.mail.model.ContactsModel;
import com.alvedex.android.mail.model.TreeNodeModel;
import com.alvedex.android.mail.plugin.pingyin.PinyinHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestHandle;
import com.torrivia.android.basic.plugin.widget.common.SideBar;
import com.torrivia.android.basic.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AllMineContactFragment extends Fragment {

    private ListView sortListView;
    private PullToRefreshListView contactsListView;
    private SideBar sideBar;
    private TextView letterDialog;
    private AlvedexContactsAdapter contactsAdapter;
    IContactsManager mContactsManager;

    /**
     * Filled from the contacts_type resource in onCreateView. Entries 0 and 1 are used as the
     * section labels for recent and starred contacts.
     */
    private String[] types = new String[2];
    /**
     * Backs the adapter and is cleared and refilled by checkData rather than replaced. Its order
     * is recent, starred, then the "#" group, then contacts sorted by letter.
     */
    private List<Object> contactList = new ArrayList<>();
    private List<ContactsModel.Contacts> recentList = new ArrayList<>();
    private List<ContactsModel.Contacts> starList = new ArrayList<>();
    private List<ContactsModel.Contacts> personList = new ArrayList<>();
    private List<TreeNodeModel.TreeNode> companyList = new ArrayList<>();

    AlvedexAccount currentUser;

    RequestHandle mRecentHandle;
    RequestHandle mStarHandle;
    RequestHandle mPersonHandle;
    RequestHandle mCompanyHandle;

    private boolean isFirst = true;
    private boolean isRecentQueryed = false;
    private boolean isStarQueryed = false;
    private boolean isPersonQueryed = false;
    private boolean isCompanyQueryed = false;

    /**
     * Runs searchData for a filter and passes the matches to the adapter; filterData is its only
     * caller here.
     */
    SearchHandler<Object> mSearchHandler = new SearchHandler<Object>() {
        @Override
        protected void onResult(List<Object> result) {
            contactsAdapter.updateListView(result);
        }

        @Override
        protected List<Object> doSearch(SearchRunnable searchRunable, String filter) {
            return searchData(filter);
        }
    };

    public static AllMineContactFragment getInstance() {
        AllMineContactFragment fragment = new AllMineContactFragment();
        return fragment;
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        View view = inflater.inflate(R.layout.alvedex_fragment_allminecontact, null);

        types = getResources().getStringArray(R.array.contacts_type);

        initListView(view);
        return view;
    }

    private void initListView(View view) {
        if (view != null) {
            contactsListView = (PullToRefreshListView) view.findViewById(R.id.contacts_list);
            // Pulling is allowed only from the top. A pull calls update, whose result comes back
            // as a ContactsUpdateEvent.
            contactsListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            contactsListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                    update();
                }
            });

            //得到ListView
            sortListView = contactsListView.getRefreshableView();
            //设置数据适配器
            contactsAdapter = new AlvedexContactsAdapter(getActivity(), contactList);
            sortListView.setAdapter(contactsAdapter);

            //实例化SideBar
            sideBar = (SideBar) view.findViewById(R.id.sidrbar);
            //实例化dialog
            letterDialog = (TextView) view.findViewById(R.id.dialog);
            sideBar.setTextView(letterDialog);
            //设置右侧触摸监听
            sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

                @Override
                public void onTouchingLetterChanged(String s) {
                    //该字母首次出现的位置
                    int position = contactsAdapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        sortListView.setSelection(position);
                    }
                }
            });
        }
    }

    /**
     * Named for EventBus main-thread delivery, so the view calls here run on the UI thread. Events
     * for any user name other than "all_account" are ignored.
     */
    public void onEventMainThread(ContactsUpdateEvent event){
        if(event.userName.equals("all_account")){
            if(AlvedexValidate.isSuccess(event.errCode)){
                // Both branches end the pull indicator; the second argument records whether the
                // update succeeded.
                contactsListView.onRefreshComplete(true, true);
            }else{
                contactsListView.onRefreshComplete(true,false);
                // MailErrorProcessor gets the first chance to handle the error. A toast with the
                // server message is shown only when it did not handle it.
                boolean handed = MailErrorProcessor.processError(getActivity(),currentUser.username,event.errCode,event.errMsg);
                if(!handed) {
                    ToastUtil.showToast(event.errMsg);
                }
            }
            // The list is rebuilt from the manager's stored lists even after a failed update, and
            // checkData also closes the progress dialog.
            checkData();
        }
    }

    private void update(){
        mContactsManager.update();
    }

    public void refresh() {
        if (contactsAdapter != null) {
            contactsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requires a "username" argument. "all_account" selects the mixed account object; any
        // other value is looked up in DataManager.
        String userName = getArguments().getString("username");
        if(userName.equals("all_account")) {
            currentUser = AlvedexAccount.getMixAccountInstance();
        }else{
            currentUser = DataManager.getInstance(getActivity().getApplicationContext()).getAccount(userName);
        }
        // The contact manager is the shared mixed-account manager, whichever account was selected.
        mContactsManager = MixContactManager.getInstance(getActivity().getApplicationContext());
        getData();
    }


    public void getData() {
        // Loading starts only while contactList is empty, so returning to the fragment with
        // contacts already shown neither reloads nor shows the dialog again.
        if (isFirst && (contactList == null || contactList.size() <= 0)) {
            int mailType = currentUser.mailType;
            showDialog();
            // The dialog shown above is closed by hideDialog, which checkData calls after a
            // ContactsUpdateEvent arrives.
            mContactsManager.init();
        }
    }

    private ContactsModel.Contacts convert(AlvedexContacts c){
        ContactsModel.Contacts con = new ContactsModel.Contacts();
        con.email = c.email;
        con.fullName = c.nickName;
        return con;
    }

    private void showPullLoading(){
        contactsListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        contactsListView.setRefreshing();
        contactsListView.setMode(PullToRefreshBase.Mode.BOTH);
    }

    private List<ContactsModel.Contacts> convertTree(List<TreeNodeModel.TreeNode> company) {
        List<ContactsModel.Contacts> companyContacts = new ArrayList<>();
        for (TreeNodeModel.TreeNode treeNode : company) {
            if (treeNode.leaf && treeNode.attributes != null) {
                ContactsModel.Contacts contacts = new ContactsModel.Contacts();
                // company contact type
                contacts.type = 2;
                contacts.fullName = treeNode.text;
                contacts.email = treeNode.attributes.email;
                companyContacts.add(contacts);
            }
        }
        return companyContacts;
    }

    private void showDialog() {
        DialogManager.showProgressDialog(getActivity(), getString(R.string.mail_get_data));
    }

    private void hideDialog() {
        // Ends any pull-refresh animation as successful before dismissing the shared progress
        // dialog.
        contactsListView.onRefreshComplete(true, true);
        DialogManager.dismissDialog();
    }

    private List<ContactsModel.Contacts> getLocalContacts(){
        List<AlvedexContacts> local = mContactsManager.getLocalContactsList();
        List<ContactsModel.Contacts> localRecent = new ArrayList<>();
        // Keeps at most the first 10 local contacts: 25 local entries give 10 recent rows, and 3
        // give 3.
        for(int i = 0;i<10&&i<local.size();i++){
            localRecent.add(convert(local.get(i)));
        }
        return localRecent;
    }

    private void checkData() {
        // Each source list is cleared before it is refilled from the manager, so repeated updates
        // do not add duplicates.
        recentList.clear();
        recentList.addAll(getLocalContacts());

        starList.clear();
        starList.addAll(mContactsManager.getStarList());

        personList.clear();
        personList.addAll(mContactsManager.getPersonList());

        companyList.clear();
        companyList.addAll(mContactsManager.getCompanyList());

        // addRecentContact2List clears contactList, so it must run first; the starred and letter
        // groups are appended after it.
        addRecentContact2List(recentList);
        addStarContact2List(starList);
        // Personal and company entries are merged before grouping, so both kinds are sorted
        // together under the same letters.
        List<Object> allList = new ArrayList<Object>();
        allList.addAll(personList);
        allList.addAll(companyList);
        filledData(allList);
        contactsAdapter.updateListView(contactList);
        hideDialog();
    }

    private void addRecentContact2List(List<ContactsModel.Contacts> list) {
        contactList.clear();
        if (list != null && !list.isEmpty()) {
            for (ContactsModel.Contacts c : list) {
                // Overwrites sortLetters so these entries sit under the recent label rather than
                // under a letter.
                c.sortLetters = types[0];
                contactList.add(c);
            }
        }
    }

    private void addStarContact2List(List<ContactsModel.Contacts> list) {
        if (list != null && !list.isEmpty()) {
            for (ContactsModel.Contacts c : list) {
                // Starred entries get the second label and follow the recent ones.
                c.sortLetters = types[1];
                contactList.add(c);
            }
        }
    }

    /**
     * 为ListView填充数据
     */
    @SuppressLint("DefaultLocale")
    private void filledData(List<Object> list) {
        // An empty input leaves contactList holding only the recent and starred entries.
        if (!list.isEmpty()) {
            List<Object> sortListNoSort = new ArrayList<>();
            List<Object> sortListSort = new ArrayList<>();
            for (Object obj : list) {
                if (obj instanceof ContactsModel.Contacts) {
                    // A contact without a name is named by its email, which then decides its
                    // letter and is also shown as its name.
                    if (TextUtils.isEmpty(((ContactsModel.Contacts) obj).fullName)) {
                        ((ContactsModel.Contacts) obj).fullName = ((ContactsModel.Contacts) obj).email;
                    }
                    //汉字转换成拼音
                    String pinyin = PinyinHelper.getFirstPinyin(((ContactsModel.Contacts) obj).fullName);
                    Log.d("AllMineContact", "pinyin:" + pinyin);
                    //拼音首字母大写
                    String sortString = pinyin.substring(0, 1).toUpperCase();
                    Log.d("AllMineContact", "sortString:" + sortString);
                    // 正则表达式，判断首字母是否是英文字母
                    if (sortString.matches("[A-Z]")) {
                        ((ContactsModel.Contacts) obj).sortLetters = sortString.toUpperCase();
                        sortListSort.add(obj);
                        Log.d("AllMineContact", "A-Z");
                    } else {
                        Log.d("AllMineContact", "#");
                        ((ContactsModel.Contacts) obj).sortLetters = "#";
                        sortListNoSort.add(obj);

                    }
                } else if (obj instanceof TreeNodeModel.TreeNode) {
                    //汉字转换成拼音
                    String pinyin = PinyinHelper.getFirstPinyin(((TreeNodeModel.TreeNode) obj).text);
                    //拼音首字母大写
                    String sortString = pinyin.substring(0, 1).toUpperCase();
                    // 正则表达式，判断首字母是否是英文字母
                    if (sortString.matches("[A-Z]")) {
                        ((TreeNodeModel.TreeNode) obj).sortLetters = sortString.toUpperCase();
                        sortListSort.add(obj);
                    } else {
                        ((TreeNodeModel.TreeNode) obj).sortLetters = "#";
                        sortListNoSort.add(obj);
                    }
                }
            }
            // Only the lettered entries are sorted, by MyComparator. The "#" entries keep their
            // input order and are placed before all the lettered ones.
            Collections.sort(sortListSort, new ContactsModel().new MyComparator());
            sortListNoSort.addAll(sortListSort);
            for (Object obj : sortListNoSort) {
                if (obj instanceof ContactsModel.Contacts) {
                    Log.d("AllMineContact", "name:" + ((ContactsModel.Contacts) obj).fullName);
                    Log.d("AllMineContact", "sortString:" + ((ContactsModel.Contacts) obj).sortLetters);
                }
            }
            contactList.addAll(sortListNoSort);
        }
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     *
     * @param filterStr
     */
    @SuppressLint("DefaultLocale")
    public void filterData(String filterStr) {
        // An empty filter cancels any pending search and shows the full list again.
        if (TextUtils.isEmpty(filterStr)){
            mSearchHandler.cancelSearch();
            contactsAdapter.updateListView(contactList);
        }else{
            mSearchHandler.search(filterStr);
        }
    }

    public List<Object> searchData(String string) {
        List<Object> filterDateList = new ArrayList<Object>();
        String name = "";
        String email = "";
        if (TextUtils.isEmpty(string)) {
            // An empty filter returns contactList itself, not a copy.
            filterDateList = contactList;
        } else {
            for (Object obj : contactList) {
                // The filter is trimmed, so leading and trailing spaces never affect matching.
                String filterStr = string.toString().trim();
                name = "";
                email = "";
                if (obj instanceof ContactsModel.Contacts) {
                    name = TextUtils.isEmpty(((ContactsModel.Contacts) obj).fullName) ? "" : ((ContactsModel.Contacts) obj).fullName;
                    email = ((ContactsModel.Contacts) obj).email;
                } else if (obj instanceof TreeNodeModel.TreeNode) {
                    name = ((TreeNodeModel.TreeNode) obj).text;
                    if (((TreeNodeModel.TreeNode) obj).attributes != null && !TextUtils.isEmpty(((TreeNodeModel.TreeNode) obj).attributes.email)) {
                        email = ((TreeNodeModel.TreeNode) obj).attributes.email;
                    }
                }
                // An entry matches when its name or email contains the filter as typed, fully
                // lowercased or fully uppercased, or when the uppercase first pinyin of its name
                // or email starts with the uppercase filter. For example, the filter "Li" matches
                // an email containing "li" through its lowercase form. A tree node without an
                // email has an empty email, so only its name can match.
                if (name.contains(filterStr) ||
                        name.contains(filterStr.toLowerCase()) ||   // 支持小写字符搜索
                        name.contains(filterStr.toUpperCase()) ||   // 支持大写字符搜索
                        PinyinHelper.getFirstPinyin(name).toUpperCase()     //支持字符首字母及包含搜索
                                .startsWith(filterStr.toUpperCase()) ||
                        email.contains(filterStr) ||
                        email.contains(filterStr.toLowerCase()) ||   // 支持小写字符搜索
                        email.contains(filterStr.toUpperCase()) ||   // 支持大写字符搜索
                        PinyinHelper.getFirstPinyin(email).toUpperCase()     //支持字符首字母及包含搜索
                                .startsWith(filterStr.toUpperCase())
                        ) {
                    filterDateList.add(obj);
                }
            }
        }
        return filterDateList;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mSearchHandler.destory();
        EventBus.getDefault().unregister(this);
        // selectedContacts and selectedTreeNodes are static on ContactsModel, so clearing and
        // nulling them here resets the selection for every screen that reads them.
        if (ContactsModel.selectedContacts != null) {
            ContactsModel.selectedContacts.clear();
            ContactsModel.selectedContacts = null;
        }
        if (ContactsModel.selectedTreeNodes != null) {
            ContactsModel.selectedTreeNodes.clear();
            ContactsModel.selectedTreeNodes = null;
        }
        if(mRecentHandle != null){
            mRecentHandle.cancel(true);
        }
        if(mStarHandle != null){
            mStarHandle.cancel(true);
        }
        if(mPersonHandle != null){
            mPersonHandle.cancel(true);
        }
        if(mCompanyHandle != null){
            mCompanyHandle.cancel(true);
        }
        // Emptying the lists means that when the view is recreated, the next getData sees an empty
        // contactList and loads again.
        recentList.clear();
        starList.clear();
        personList.clear();
        companyList.clear();
        contactList.clear();
        // Dismisses the loading dialog in case it is still showing when the view goes away.
        DialogManager.dismissDialog();
    }
}
