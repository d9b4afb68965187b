/*
 * Lets the user pick a group member to @-mention in the current chat. When the IM service
 * connects, the session key from the host activity's intent is resolved to the group, and a
 * background task builds three pieces for the main adapter: the group's members without the
 * logged-in user, sorted with the creator first and filtered by department visibility; up to five
 * most frequently mentioned members; and, for the creator only, an extra all-members entry.
 * Tapping the search frame switches to a search mode, where a text watcher caps input at 20
 * characters and a SearchHandler filters the same contactList into a second adapter. EventBus
 * user-status events refresh online states, and the cancel button restores the normal list.
 */
package com.brivazo.tt.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alvedex.android.libs.util.ListUtil;
import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.libs.widget.SearchHandler;
import com.brivazo.tt.DB.entity.GroupAtFreqEntity;
import com.brivazo.tt.DB.entity.GroupEntity;
import com.brivazo.tt.DB.entity.PeerEntity;
import com.brivazo.tt.DB.entity.UserEntity;
import com.brivazo.tt.R;
import com.brivazo.tt.imservice.event.UserInfoEvent;
import com.brivazo.tt.imservice.manager.IMContactManager;
import com.brivazo.tt.imservice.service.IMService;
import com.brivazo.tt.imservice.support.IMServiceConnector;
import com.brivazo.tt.ui.adapter.GroupAtSelectAdapter;
import com.brivazo.tt.ui.helper.listener.NoDoubleClickListener;
import com.brivazo.tt.ui.widget.SortSideBar;
import com.brivazo.tt.utils.DeptTreeHelper;
import com.brivazo.tt.utils.IMUIHelper;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @Description 选择@群成员
 *
 */
public class SelectMember_GroupAt extends MainFragment implements SortSideBar.OnTouchingLetterChangedListener{

    private Logger logger = Logger.getLogger(getClass());
    private View curView = null;
    private IMContactManager contactManager = null;
    private ListView contactListView = null;
    private ListView searchListView = null;
    private SortSideBar sortSideBar=null;
    private TextView dialog =null;
    private GroupAtSelectAdapter adapter = null;//通信录列表的适配器
    private GroupAtSelectAdapter searchAdapt=null;//搜索框的Adapter
    /**
     * Sorted, visibility-filtered member list that both the main adapter and every search read
     * from; it is reassigned, not only mutated, by setSortGroupMember and by ReadDataTask.
     */
    private List<UserEntity> contactList = new ArrayList<UserEntity>();
    /**
     * At most five users taken from the group's @-frequency records, highest frequency first; it
     * stays empty when the group has none.
     */
    private List<UserEntity> freqAtList = new ArrayList<UserEntity>();

    /**
     * Held so initContactData can cancel a load that is still running before it starts a new one.
     */
    private ReadDataTask readDataTask = null;
    private IMService imService;
    private GroupEntity groupEntity = null;
    private PeerEntity peerEntity;
    /**
     * Stays -1 until setSortGroupMember runs with a group; initGroupEntity compares it with the
     * login id, so the sort must run first.
     */
    private int groupCreatorId = -1;
    private String searchKey="";
    private Context mContext;
    /**
     * Member id to user, filled on the background thread; the logged-in user and ids with no known
     * contact are left out.
     */
    private Map<Integer, UserEntity> memberMap = new ConcurrentHashMap<Integer, UserEntity>();
    private InputMethodManager inputManager = null;
    /**
     * Kept so that entering search mode again removes the old watcher instead of stacking a second
     * one.
     */
    private TextWatcher searchTextWatcher = null;
    private IMServiceConnector imServiceConnector = new IMServiceConnector() {
        @Override
        public void onIMServiceConnected() {
            logger.d("groupselmgr#onIMServiceConnected");
            imService = imServiceConnector.getIMService();

            // If no peer matches the session key, groupEntity stays null and the member and
            // frequency builders return early, leaving the lists empty.
            Intent intent = getActivity().getIntent();
            String curSessionKey = intent.getStringExtra(
                    "chat_session_key");
            peerEntity = imService.getSessionManager().findPeerEntity(curSessionKey);

            if (peerEntity != null) {
                groupEntity = (GroupEntity)peerEntity;
                logger.i("select at group member group : %s", groupEntity.toString());
            }
            contactManager = imService.getContactManager();
            // searchDataReady uses searchAdapt, which onCreateView creates before it connects, so
            // the adapter exists by the time this callback runs.
            searchDataReady();
            initContactData();
            // Registered only after the load has started; the only unregister call is in
            // onServiceDisconnected.
            EventBus.getDefault().register(SelectMember_GroupAt.this);
        }

        @Override
        public void onServiceDisconnected() {
            EventBus.getDefault().unregister(SelectMember_GroupAt.this);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        curView = inflater.inflate(R.layout.tt_viewpage_contact, topContentView);
        initRes();
        initContactList();
        // Connecting last means the views and adapters from initRes and initContactList exist
        // before onIMServiceConnected can use them.
        imServiceConnector.connect(mContext);
        return curView;
    }

    /**搜索框的初始化完成*/
    public void searchDataReady(){
        // The search entry is shown only once contact data is ready; otherwise this method does
        // nothing.
        if (imService.getContactManager().isUserDataReady()) {
            showSearchFrameLayout();
            searchAdapt.setGroupEntity(groupEntity);
        }
    }

    @Override
    public void showSearchFrameLayout() {
        searchFrameLayout.setVisibility(View.VISIBLE);
        searchFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showSelectMemberSearchView();
            }
        });
    }

    @Override
    protected void initHandler() {
    }

    /**
     * @Description 群成员排序（不含自己），群主放在最前面
     */
    public void setSortGroupMember(){
        // Example: members [1, 2, 3], login id 2, creator 3 gives memberMap {1, 3}; if the sorted
        // list is [1, 3], the creator is then moved to give [3, 1].
        if(groupEntity==null){
            return;
        }
        if(!memberMap.isEmpty()){
            memberMap.clear();
        }
        int ownerId = groupEntity.getCreatorId();
        groupCreatorId = ownerId;

        int loginId = imService.getLoginManager().getLoginId();//no me
        for(Integer memId:groupEntity.getlistGroupMemberIds()){
            UserEntity user = contactManager.findContact(memId);
            logger.i("group member : id : " + memId);

            // Unknown contacts and the logged-in user are skipped, so neither can be picked.
            if (user != null && user.getPeerId() != loginId) {
                memberMap.put(memId, user);
            }
        }
        // When no member qualifies, contactList keeps whatever it held before.
        if(!memberMap.isEmpty()){
            contactList.clear();
            contactList = contactManager.getContactSortedList(memberMap);

            // The creator is looked up in memberMap, so no reordering happens when the creator is
            // the logged-in user or has no contact entry.
            UserEntity entity = memberMap.get(ownerId);
            if(entity!=null){
                //将群主放在最前面
                contactList.remove(entity);
                contactList.add(0 , entity);
            }
        }
    }

    private void setRecentAtList(){
        if(groupEntity == null){
            return;
        }
        List<GroupAtFreqEntity> freqList = groupEntity.getAtFreqList();
        // Without frequency records freqAtList keeps its earlier value, which is empty at start.
        if(!ListUtil.isEmptyList(freqList)) {
            freqAtList = sortAtList(freqList);
        }
    }

    private List<UserEntity> sortAtList(List<GroupAtFreqEntity> freqList){
        List<UserEntity> sortList = new ArrayList<UserEntity>();
        // Sorts the given list in place by descending frequency: for frequencies 7 and 3, rhs
        // minus lhs is -4, so the entry with 7 comes first.
        Collections.sort(freqList,new Comparator<GroupAtFreqEntity>() {
            @Override
            public int compare(GroupAtFreqEntity lhs, GroupAtFreqEntity rhs) {
                return rhs.getFrequency() - lhs.getFrequency();
            }
        });
        // Peer ids with no contact are skipped and do not count toward the limit of five.
        for(GroupAtFreqEntity entity : freqList){
            UserEntity user = contactManager.findContact(entity.getPeerId());
            if (user == null) {
                continue;
            }
            sortList.add(user);
            if(sortList.size() >= 5){
                break;
            }
        }

        return sortList;
    }

    /**
     * @Description 设置全部人AtUser 存在时返回list,不存在时返回空
     */
    private List<GroupEntity> initGroupEntity(){
        // Returns an empty list when there is no group or the logged-in user is not the creator;
        // otherwise it returns one synthetic GroupEntity with a fixed name and peer id 9999,
        // passed to the adapter through setAllUser.
        List<GroupEntity> groupList ;
        if (groupEntity == null){
            groupList = new ArrayList<>();
            return groupList;
        }else {
            groupList = new ArrayList<>();
        }
        // Relies on groupCreatorId set earlier by setSortGroupMember; it is still -1 if that
        // method returned before setting it.
        if(groupCreatorId == imService.getLoginManager().getLoginId()){
            GroupEntity selectGroupEntity = new GroupEntity();
            selectGroupEntity.setMainName("\u5168\u4f53\u6210\u5458");
            selectGroupEntity.setPeerId(9999);
            groupList.add(selectGroupEntity);
        }
        return groupList;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page analytics start here and end in onPause.
        MobclickAgent.onPageStart("MainScreen");
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MainScreen");
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disconnects from the service, clears the last search key and cancels any pending search.
        imServiceConnector.disconnect(getActivity());
        searchKey = "";
        mSearchHanlder.cancelSearch();
    }

    @SuppressWarnings("deprecation")
    private void initRes() {
        // 设置顶部标题栏
        setTopTitle(getString(R.string.choose_group_member));

        //取消监听器
        topLeftContainerLayout.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                getActivity().finish();
            }
        });

        setTopLeftText(getResources().getString(R.string.cancel));
        setTopLeftButton(R.drawable.tt_top_back);


        // 联系人列表以及相应的侧边栏
        contactListView = (ListView) curView.findViewById(R.id.all_contact_list);
        sortSideBar = (SortSideBar) curView.findViewById(R.id.sidrbar);
        sortSideBar.setOnTouchingLetterChangedListener(this);
        dialog = (TextView) curView.findViewById(R.id.dialog);
        sortSideBar.setTextView(dialog);

        searchListView = (ListView) curView.findViewById(R.id.search_contact_list);
        // In search mode the right title text acts as the cancel button: clearing the edit text
        // fires the watcher, which shows the full list, and initNormalView then leaves search
        // mode.
        topRightTitleTxt.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                topSearchEdt.setText("");//在点击取消时清空EditText
                initNormalView();
            }
        });

    }

    /**
     * View modes for showWhichView; any value other than NORMAL_VIEW shows the search list and
     * hides the main list and side bar.
     */
    private final int SEARCH_VIEW = 1;
    private final int NORMAL_VIEW = 2;

    private void showWhichView(int type){
        contactListView.setVisibility(type == NORMAL_VIEW ? View.VISIBLE :View.GONE);
        sortSideBar.setVisibility(type == NORMAL_VIEW ? View.VISIBLE : View.GONE);
        searchListView.setVisibility(type == NORMAL_VIEW ? View.GONE: View.VISIBLE);
        if(type == NORMAL_VIEW){//如果不是在搜索的状态
            hideTopRightButton();
        }
    }

    /**
     * EventBus calls this on the main thread because of its method name; only USER_STATUS_UPDATE
     * is handled.
     */
    public void onEventMainThread(UserInfoEvent event){
        switch (event){
            case USER_STATUS_UPDATE:
                updateUserStatus();
                break;
        }
    }

    private void initContactList() {

        // The main adapter handles its own clicks and long clicks, but it is attached to the list
        // view only in onPostExecute, after the data is filled; the search adapter is attached at
        // once and has no long-click handler.
        adapter = new GroupAtSelectAdapter(mContext);
        contactListView.setOnItemClickListener(adapter);
        contactListView.setOnItemLongClickListener(adapter);
        searchAdapt=new GroupAtSelectAdapter(mContext);

        //初始化搜索结果列表
        searchAdapt.setSearchMode(true);
        searchListView.setOnItemClickListener(searchAdapt);
        searchListView.setAdapter(searchAdapt);
    }

    public void updateUserStatus() {
        // Status events can arrive before the service connects, while contactManager is still
        // null.
        if (adapter != null && contactManager != null) {
            adapter.putUserStatusList(contactManager.getUserStatus());
            adapter.notifyDataSetChanged();
        }
    }

    public void initContactData() {
        // A cancelled AsyncTask skips onPostExecute, so only the newest task attaches the adapter
        // and hides the progress bar.
        if (readDataTask != null
                && readDataTask.getStatus() == AsyncTask.Status.RUNNING) {
            readDataTask.cancel(true);
            readDataTask = null;
        }
        readDataTask = new ReadDataTask();
        readDataTask.execute();
    }

    class ReadDataTask extends AsyncTask<Object, Object, Object> {
        @Override
        protected Object doInBackground(Object... params) {
            // Order matters: the member sort sets groupCreatorId for initGroupEntity and builds
            // contactList before the visibility filter is applied to it.
            setSortGroupMember();
            setRecentAtList();
            //联系人数据：过滤掉所属部门不可见的用户
            contactList = DeptTreeHelper.getVisibiableUsers(contactList,contactManager.getDeptVisibilityMap());
            // The adapter is filled here off the main thread and is attached to contactListView
            // only in onPostExecute.
            adapter.setGroupEntity(groupEntity);
            adapter.setAllUser(initGroupEntity());
            adapter.setRecentList(freqAtList);
            adapter.setAllUserList(contactList);
            adapter.putUserStatusList(contactManager.getUserStatus());
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            curView.findViewById(R.id.progress_bar).setVisibility(View.GONE);
            contactListView.setAdapter(adapter);
            super.onPostExecute(o);
        }
    }

    @Override
    public void onTouchingLetterChanged(String s) {
        // Uses only the first character of the touched letter; -1 means no section starts with it,
        // so the list does not move.
        int position = adapter.getPositionForSection(s.charAt(0));
        if(position != -1){
            contactListView.setSelection(position);
        }
    }

    /**
     * Runs through the SearchHandler's doSearch: an empty key copies all of contactList, and any
     * other key keeps the entries for which IMUIHelper.handleContactSearch returns true.
     */
    public List<UserEntity> onSearch(String key) {
        searchKey = key;
        List<UserEntity> searchList = new ArrayList<>();

        if (TextUtils.isEmpty(key)) { // 搜索框为空，显示全部列表
            searchList.addAll(contactList);
        } else {
            for (UserEntity entity : contactList) {
                if (IMUIHelper.handleContactSearch(searchKey, entity)) {
                    searchList.add(entity);
                }
            }
        }
        return searchList;
    }

    //进入搜索状态，输入超过20个字符时截断
    @Override
    public void showSelectMemberSearchView(){
        initSearchView();
        // A null key takes the empty-key path in filterData, so the search list shows all members
        // before anything is typed.
        filterData(null);//才查进入搜索时就调用
        // Each call replaces the previous watcher on topSearchEdt.
        if (searchTextWatcher != null) {
            topSearchEdt.removeTextChangedListener(searchTextWatcher);
        }
        topSearchEdt.addTextChangedListener(searchTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                Editable editable = topSearchEdt.getText();
                int len = editable.length();
                // Example: pasting 25 characters with the cursor at 25 shows a toast, cuts the
                // text to its first 20 characters and moves the cursor to 20; setText re-enters
                // this method with length 20, so the search runs for both calls.
                if (len > 20) {
                    showToast(R.string.string_out_define);
                    int selEndIndex = Selection
                            .getSelectionEnd(editable);
                    String str = editable.toString();
                    //截取新字符串
                    String newStr = str.substring(0, 20);
                    topSearchEdt.setText(newStr);
                    editable = topSearchEdt.getText();

                    //新字符串的长度
                    int newLen = editable.length();
                    if (selEndIndex > newLen) {
                        selEndIndex = editable.length();
                    }
                    //设置新光标所在的位置
                    Selection.setSelection(editable, selEndIndex);

                }
                // Filters on the current text, which is already truncated if the cap was hit.
                filterData(editable.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    /*关键字为空时显示全部群成员，否则异步搜索*/
    public void filterData(String filterStr) {

        // An empty key shows the visible member list straight away and cancels any pending search,
        // so a late result cannot overwrite it.
        if (TextUtils.isEmpty(filterStr)) {
            List<UserEntity> searchList = new ArrayList<UserEntity>(contactList);
            searchAdapt.updateListView(searchList);
            mSearchHanlder.cancelSearch();
            return;
        }
        // The handler's doSearch calls onSearch with the key, and onResult puts the matches into
        // searchAdapt.
        mSearchHanlder.search(filterStr);
    }

    SearchHandler<UserEntity> mSearchHanlder = new SearchHandler<UserEntity>(){
        @Override
        protected List<UserEntity> doSearch(SearchHandler<UserEntity>.SearchRunnable searchRunable, String key) {
            return onSearch(key);
        }

        @Override
        protected void onResult(List<UserEntity> result) {
            searchAdapt.updateListView(result);
        }
    };

    private void initSearchView(){
        // inputManager is fetched here and used later by hideKeyBoard when leaving search mode.
        inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        setTopBarBg(R.color.search_bar_bg_outer);
        showTopSearchBar();//显示搜索框
        hideTopRightButton();
        setTopRightText(getString(R.string.cancel));
        setTextColor(topRightTitleTxt,getResources().getColor(R.color.default_blue_color));
        searchListView.setVisibility(View.VISIBLE);
        hideSearchFrameLayout();
        showWhichView(SEARCH_VIEW);//隐藏主界面部分元素，显示search元素
        topSearchEdt.setFocusable(true);
        IMUIHelper.showKeyBoard(topSearchEdt);
    }

    private void initNormalView(){
        // Cancels first so a search still pending cannot refill the search list after the normal
        // view is back.
        mSearchHanlder.cancelSearch();
        hideTopSearchBar();
        showSearchFrameLayoutAgain();
        setTopRightText("");
        searchListView.setVisibility(View.GONE);
        showWhichView(NORMAL_VIEW);
        setTopBar(R.drawable.top_content_normal);
        hideKeyBoard(topSearchEdt);
    }
    private void hideKeyBoard(EditText editText) {
        // Flag 0 hides the soft keyboard with no extra conditions.
        inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

}
