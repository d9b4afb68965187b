/*
 * Lets the user pick contacts, either to add them to an existing group or to create a new group,
 * through two tabs (a department tree and a contact list) plus a search list that replaces the
 * tabs while searching. onCreate starts a background search thread, registers for EventBus events
 * and creates the two static id sets; onCreateView inflates the layout and connects to IMService,
 * and the real setup (reading intent extras, finding the peer, building tabs, top bar and search
 * adapter) only runs once the service is connected. Typed text schedules a delayed SearchRunnable
 * on the search thread, which posts its results back through the UI handler. The confirm button
 * either sends checkListSet to the group manager or asks for a group name, and GroupEvent results
 * then finish the activity or show a toast.
 */
package com.brivazo.tt.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvedex.widget.tabpag.PagerSlidingTabStrip;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brivazo.tools.StringTools;
import com.brivazo.tt.DB.entity.GroupEntity;
import com.brivazo.tt.DB.entity.PeerEntity;
import com.brivazo.tt.DB.entity.UserEntity;
import com.brivazo.tt.R;
import com.brivazo.tt.config.DBConstant;
import com.brivazo.tt.imservice.event.DepartEvent;
import com.brivazo.tt.imservice.event.GroupEvent;
import com.brivazo.tt.imservice.event.PositionEvent;
import com.brivazo.tt.imservice.event.UserEvent;
import com.brivazo.tt.imservice.event.UserInfoEvent;
import com.brivazo.tt.imservice.manager.IMGroupManager;
import com.brivazo.tt.imservice.manager.IMLoginManager;
import com.brivazo.tt.imservice.service.IMService;
import com.brivazo.tt.imservice.support.IMServiceConnector;
import com.torrivia.android.basic.common.PagertabAdapter;
import com.brivazo.tt.ui.adapter.SearchAdapter;
import com.brivazo.tt.ui.helper.listener.NoDoubleClickListener;
import com.brivazo.tt.ui.widget.CustomerInputDialog;
import com.brivazo.tt.utils.IMUIHelper;
import com.alvedex.android.libs.util.Logger;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Implements the page-change listener only so that the newly shown tab is told to refresh its
 * view.
 */
public class GroupMemberSelectFragments extends MainFragment implements ViewPager.OnPageChangeListener {
    private static Logger logger = Logger.getLogger(GroupMemberSelectFragments.class);


    /**
     * Null until onIMServiceConnected runs, so updateSearchUserStatus checks it before use.
     */
    private IMService imService;
    /**
     * Kept after the first inflation so a later onCreateView returns the same view instead of
     * building the tabs again.
     */
    private View curView = null;
    private PeerEntity peerEntity;
    @ViewInject(R.id.contact_pagertab)
    private PagerSlidingTabStrip contact_pagertab;
    @ViewInject(R.id.contact_pagerview)
    private ViewPager contact_pagerview;
    @ViewInject(R.id.layout_no_search_result)
    private View noSearchResultView;
    @ViewInject(R.id.normal_select_member_fragment)
    private View normal_select_member_fragment;
    @ViewInject(R.id.search)
    private ListView searchListView;
    /**
     * Holds two drawables per tab, one for the selected state and one grey, so two titles need
     * four entries in matching order.
     */
    private List<Integer> pageRes;
    private ArrayList<Fragment> fragments;
    private ArrayList<String> titles;
    private PagertabAdapter pagertabAdapter;

    /**
     * Written only by onPageSelected and not read anywhere else.
     */
    private int selectIndex;
    // 转发转传过来的数据
    private int transferMode = -1;

    /**
     * Ids that must not be offered for selection. It is static so other classes can reach it,
     * created empty in onCreate, replaced in onIMServiceConnected outside transfer mode, and set
     * to null in onDestroy.
     */
    public static Set<Integer> alreadyListSet = null;
    /**
     * Ids the user has checked. This class never adds to it; it only reads its size for the
     * counter and the confirm check, and passes it on to the group manager.
     */
    public static Set<Integer> checkListSet = null;

    /**
     * Both tab fragments are obtained in initPaperData; until then they are null, which is why the
     * update methods check them.
     */
    private SelectMember_Contact memberContact = null;
    private SelectMember_Depart memberDepart = null;
    /**
     * Set in initRes and used by hideKeyBoard, so hideKeyBoard needs initRes to have run first.
     */
    private InputMethodManager inputManager = null;
    /**
     * Taken from the "chat_session_key" extra; if that extra is absent it stays null and is still
     * passed to findPeerEntity.
     */
    private String curSessionKey;

    /**
     * Static views assigned in initRes and cleared in onDestroy; the static setSelextText
     * dereferences both, so it only works between those two points.
     */
    public static RelativeLayout ll_userCount;
    public static TextView tv_select_count;


    /**
     * Static, so it outlives a single instance; it is set to true when the intent has a transfer
     * mode and reset in onDestroyView. When true the selection counter is not updated and the
     * adapter and both tabs are told to select one.
     */
    private static boolean isSelectOne = false;


    /**
     * Set only when the transfer mode is 34; it keeps its previous value otherwise.
     */
    public static long transferFileId;

    /**
     * Set only when the transfer mode is 33.
     */
    public static String transferImageUrl;

    /**
     * Read from the "key_none_person" intent flag; with no peer entity it lets the screen continue
     * and excludes only the login user.
     */
    private boolean isNonePerson; // 标记非人员用

    /**
     * Upper bound on group name length; the name watcher cuts longer input back to this many
     * characters.
     */
    private final int MAX_LENGTH =16;

    private ImageView iv_sure;

    /**
     * Created in initSearchAdapter after the service connects; the text watcher and status updates
     * rely on it being non-null by then.
     */
    private SearchAdapter adapter;
    /**
     * Bound to the looper of the thread that constructs the fragment; search results are posted
     * through it so adapter and view changes run on that thread.
     */
    private Handler mUiHandler=new Handler();
    /**
     * The last typed search text, kept so updateUser can rerun the same search after contact or
     * department data change.
     */
    private String searchKey="";

    /**
     * Background thread and its handler for contact queries; both are created in onCreate, and the
     * thread is quit in onDestroy.
     */
    SearchHandlerThread mSearchHandlerThread ;
    Handler mSearchHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The search thread must exist before any text change can post a search to mSearchHandler.
        initSearchThread();
        // Registration is what routes GroupEvent, UserEvent, UserInfoEvent, PositionEvent and
        // DepartEvent to the onEventMainThread methods below.
        EventBus.getDefault().register(this);

        alreadyListSet = new HashSet<>();
        checkListSet = new HashSet<>();
	}

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same page name.
        MobclickAgent.onPageStart("MainScreen"); // 统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MainScreen");
    }

    @Override
    protected void initHandler() {

    }

    /**
     * Rebuilds the counter text from checkListSet and shows the counter bar only when at least one
     * id is checked. It is static and touches the static views, so it must be called after initRes
     * and before onDestroy. In single-select mode it does nothing.
     */
    public static void setSelextText(){

        if(!isSelectOne){
                int size = checkListSet.size();
                tv_select_count.setText("已选" + size + "人");
            ll_userCount.setVisibility(size > 0 ? View.VISIBLE : View.GONE);
            SpannableStringBuilder builder = new SpannableStringBuilder(tv_select_count.getText().toString());
            ForegroundColorSpan


                    graySpan = new ForegroundColorSpan(Color.parseColor("#1696cf"));
            // Colors only the number: for 12 checked ids the text has length 5, so the span covers
            // indices 2 to 4, which holds "12", and leaves the two leading characters and the
            // trailing one unchanged.
            builder.setSpan(graySpan, 2, tv_select_count.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // 构造一个改变字体颜色的Span
            tv_select_count.setText(builder);
        }


    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending searches are cancelled before the thread is quit, so no queued SearchRunnable is
        // left holding the handler.
        cancelSearch();
        mSearchHandlerThread.quit();
        EventBus.getDefault().unregister(this);
        // Disconnects the service connection that onCreateView opened.
        imServiceConnector.disconnect(getActivity());
        // The static sets and views are cleared so the next instance starts from fresh sets
        // created in its own onCreate.
        alreadyListSet = null;
        checkListSet = null;
        ll_userCount=null;
        tv_select_count=null;

        searchKey="";
    }
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        if (curView != null) {
            ((ViewGroup) curView.getParent()).removeView(curView);
            return curView;
        }
        curView = inflater.inflate(R.layout.tt_fragment_group_member_selects,
                topContentView);
        super.init(curView);
        // Must run before any injected field is used; the next lines already touch
        // contact_pagertab and searchListView.
        ViewUtils.inject(this, curView);
        titles = new ArrayList<>();
        pageRes = new ArrayList<>();
        fragments = new ArrayList<>();

        contact_pagertab.requestFocus();
        searchListView.setVisibility(View.GONE);
        // The rest of the setup waits for onIMServiceConnected, because it needs the service's
        // managers.
        imServiceConnector.connect(getActivity());
		return curView;
	}

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // isSelectOne is static, so it is reset here or the next selection screen would start in
        // single-select mode.
        isSelectOne = false;
    }

    /**
     * 排除已存在的群组成员
     */
    private Set<Integer> getAlreadyCheckList() {
        // This local set shadows the static field of the same name; the caller assigns the result
        // to the field.
        Set<Integer> alreadyListSet = new HashSet<Integer>();

        // A missing peer without the none-person flag is treated as an error: a toast is shown,
        // the activity finishes, and an immutable empty set is returned.
        if (peerEntity == null && !isNonePerson) {
            Toast.makeText(getActivity(), getString(R.string.error_group_info),
                    Toast.LENGTH_SHORT).show();
            getActivity().finish();
            logger.e("[fatal error,groupInfo is null,cause by SESSION_TYPE_GROUP]");
            alreadyListSet = Collections.emptySet();
        } else if (peerEntity == null && isNonePerson) {
            // With the none-person flag and no peer, only the login user is excluded.
            int loginId = imService.getLoginManager().getLoginId();
            alreadyListSet.add(loginId);
        } else {
            // A single-chat peer excludes both the login user and the peer. A group peer has all of
            // its current member ids excluded. Any other type excludes nobody.
            switch (peerEntity.getType()) {
                case DBConstant.SESSION_TYPE_SINGLE:
                    int loginId = imService.getLoginManager().getLoginId();
                    alreadyListSet.add(loginId);
                    alreadyListSet.add(peerEntity.getPeerId());
                    break;
                case DBConstant.SESSION_TYPE_GROUP:
                    GroupEntity entity = (GroupEntity) peerEntity;
                    alreadyListSet.addAll(entity.getlistGroupMemberIds());
                    break;
                default:
                    break;
            }
        }
        return alreadyListSet;
    }

    private IMServiceConnector imServiceConnector = new IMServiceConnector() {
        @Override
        public void onIMServiceConnected() {
            logger.d("groupselmgr#onIMServiceConnected");
            // Fields filled here are needed by every later step, so they are read before the tabs
            // and the search adapter are built.
            imService = imServiceConnector.getIMService();
            Intent intent = getActivity().getIntent();
            isNonePerson = intent.getBooleanExtra("key_none_person",
                    false);
            Bundle bundle = intent.getExtras();



            if (bundle.containsKey("chat_session_key")) {
                curSessionKey = bundle
                        .getString("chat_session_key");
            }


            // Looked up even in transfer mode; in that mode it only matters later, when confirm
            // chooses between adding members and creating a group.
            peerEntity = imService.getSessionManager().findPeerEntity(
                    curSessionKey);
            // Transfer mode turns on single selection and keeps the empty excluded set from
            // onCreate. For example mode 34 reads "key_file_id", mode 33 reads "key_image_url",
            // and any other mode reads neither.
            if (bundle.containsKey("key_transfer_mode")) {
                transferMode = bundle
                        .getInt("key_transfer_mode");
                isSelectOne = true;
                if (transferMode == 34) {
                    transferFileId = bundle
                            .getLong("key_file_id");
                } else if (transferMode == 33) {
                    transferImageUrl = bundle
                            .getString("key_image_url");
                }
            } else {
                // Outside transfer mode, the excluded ids are computed from the peer and replace
                // the empty static set.
                Set<Integer> alreadyList = getAlreadyCheckList();
                alreadyListSet = alreadyList;
            }
            // Order matters: initRes attaches the text watcher, whose callbacks use adapter, and
            // initSearchAdapter creates that adapter right after and needs imService for the
            // status list.
            searchDataReady();
            initRes();
            initSearchAdapter();

        }

        @Override
        public void onServiceDisconnected() {

        }
    };


    /**
     * The search entry is shown only if contact data is already loaded; otherwise this method does
     * nothing.
     */
    public void searchDataReady() {

        if (imService.getContactManager().isUserDataReady()) {

            showSearchFrameLayout();
        }
    }

    @Override
    public void showSelectMemberSearchView() {
        // Entry into search mode from the base class's search bar.
        initSearchView();
    }

    /**
     * Turns the screen into search mode: the top bar shows a search field with a blue "cancel" on
     * the right, the search list replaces the tab area, and the keyboard is raised.
     */
    private void initSearchView(){
        setTopBarBg(R.color.search_bar_bg_outer);
        showTopSearchBar();
        hideTopRightButton();
        setTopRightText(getString(R.string.cancel));
        setTextColor(topRightTitleTxt,getResources().getColor(R.color.default_blue_color));
        searchListView.setVisibility(View.VISIBLE);
        hideSearchFrameLayout();
        normal_select_member_fragment.setVisibility(View.GONE);
        topSearchEdt.setFocusable(true);
        IMUIHelper.showKeyBoard(topSearchEdt);
    }

    /**
     * Reverses initSearchView: hides the search bar and list, brings back the tabs and the normal
     * top bar, and hides the keyboard.
     */
    private void initNormalView(){
        hideTopSearchBar();
        showSearchFrameLayoutAgain();
        setTopRightText("");
        searchListView.setVisibility(View.GONE);
        normal_select_member_fragment.setVisibility(View.VISIBLE);
        setTopBar(R.drawable.top_content_normal);
        hideKeyBoard(topSearchEdt);
    }

    private void initSearchAdapter(){

        // The same adapter handles item clicks and long clicks, so selection from search results
        // lives in SearchAdapter rather than here.
        adapter=new SearchAdapter(getActivity(),imService);
        adapter.setIsSelectOne(isSelectOne);
        adapter.setTransferMode(transferMode);
        // searchMode is inherited; it is set to the select-member mode before being handed to the
        // adapter.
        searchMode=DBConstant.SELECT_MEMBER_SEARCH_MODE;
        adapter.setSearchMode(searchMode);
        // Seeds online status into the adapter before it is attached to the list.
        updateSearchUserStatus();
        searchListView.setAdapter(adapter);
        searchListView.setOnItemClickListener(adapter);
        searchListView.setOnItemLongClickListener(adapter);

    }


    private void initSearchTextWatcher(){
        topSearchEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Every change updates searchKey and the adapter's key first, so highlighting and
                // any later rerun in updateUser use the current text.
                searchKey=s.toString();
                adapter.setSearchKey(searchKey);

                searchEntityLists(searchKey);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initSearchThread(){
        mSearchHandlerThread= new SearchHandlerThread("SearchThread");
        // The thread is started before getLooper so the handler can be bound to its looper.
        mSearchHandlerThread.start();
        mSearchHandler = new Handler(mSearchHandlerThread.getLooper());
    }

    /**
     * Marks the current run as cancelled and removes it if it is still queued; a run already
     * executing sees the flag at its next check and drops its results.
     */
    private  void  cancelSearch()
    {
        if(mSearchRunable!=null)
        {
            mSearchRunable.cancel();
            mSearchHandler.removeCallbacks(mSearchRunable);
        }
    }

    private void  searchEntityLists(String key)
    {
        cancelSearch();
        // An empty key clears results at once, without touching the search thread.
        if (TextUtils.isEmpty(key)) {
            hideProgressBar();
            adapter.clear();
            noSearchResultView.setVisibility(View.GONE);
            return;
        }

        showProgressBar();

        mSearchRunable = new SearchRunnable(key);
        // Delays each query by 500 ms so quick typing searches only once: typing "a" then "b"
        // within that time cancels the "a" run, and only "ab" is queried.
        mSearchHandler.postDelayed(mSearchRunable, 500);

    }



    /**
     * The most recently scheduled search; only this one can be cancelled, which is why each new
     * search cancels it first.
     */
    SearchRunnable mSearchRunable;
    class SearchRunnable implements Runnable{
        String key;
        /**
         * Written on the UI thread by cancel and read on the search thread and again on the UI
         * thread.
         */
        public boolean isCancled = false;
        SearchRunnable(String _key){
            key = _key;
        }
        @Override
        public void run() {
                if (!isCancled){
                    // The contact query runs on the search thread, off the UI thread.
                    final List<UserEntity> contactList =  imService.getContactManager().
                            getSearchContactList(key);
                if (!isCancled){

                    mUiHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            // Checked a third time on the UI thread, so results from a key that
                            // was replaced while the post was queued never reach the list.
                            if (!isCancled) {
                                adapter.putUserList(contactList);
                                int sum = contactList.size();
                                adapter.notifyDataSetChanged();
                                // An empty result shows the no-result view in place of the list.
                                if (sum <= 0) {
                                    noSearchResultView.setVisibility(View.VISIBLE);
                                } else {
                                    noSearchResultView.setVisibility(View.GONE);
                                }
                                hideProgressBar();
                            }
                        }
                    });
                }
            }
        }

        public void cancel(){
            isCancled = true;
        }
    }

    private void initRes() {
        setTopTitle(getString(R.string.choose_contact));

        // The left button finishes the activity and uses a listener that ignores repeated clicks.
        topLeftContainerLayout.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                getActivity().finish();
            }
        });
        setTopLeftText(getResources().getString(R.string.cancel));
        setTopLeftButton(R.drawable.tt_top_back);
        topRightTitleTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the watcher with an empty key, which clears the adapter
                // and hides the no-result view before the normal view returns.
                topSearchEdt.setText("");
                initNormalView();
            }
        });
        // Assigns the static counter views that setSelextText relies on.
        ll_userCount = (RelativeLayout) curView.findViewById(R.id.ll_userCount);
        tv_select_count = (TextView) curView.findViewById(R.id.tv_select_count);
        iv_sure = (ImageView) curView.findViewById(R.id.iv_sure);
        iv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GroupMemberSelectFragments.logger.d("tempgroup#on 'save' btn clicked");

                // Confirm with nothing checked only shows a toast and leaves the screen open.
                if (checkListSet.size() <= 0) {
                    Toast.makeText(
                            getActivity(),
                            getString(R.string.select_group_member_empty),
                            Toast.LENGTH_SHORT).show();
                }
                // 如果是添加成员
                else {

                    IMGroupManager groupMgr = imService.getGroupManager();
                    // For a group peer, only the newly checked ids are sent to the existing
                    // group. Otherwise a new group is created from the union of checked and
                    // already-listed ids. The HashSet drops any id that is in both.
                    if (peerEntity != null
                            && peerEntity.getType() == DBConstant.SESSION_TYPE_GROUP) {
                        // The progress bar is hidden again only by the failure handler; on success
                        // the activity finishes.
                        showProgressBar();
                        groupMgr.reqAddGroupMember(peerEntity.getPeerId(),
                                checkListSet);
                    } else { // 创建群组

                        // For example, with login id 1 and single-chat peer 2 as excluded ids and
                        // checked ids {2, 3}, the new group gets {1, 2, 3}.
                        Set<Integer> memberList = new HashSet<>();
                        memberList.addAll(checkListSet);
                        memberList.addAll(alreadyListSet);

                        GroupMemberSelectFragments.logger.d("normalgroup#memberList size:%d", memberList.size());
                        showDialogForNormalGroupname(groupMgr, memberList);

                    }
                }
            }
        });

        // With adjust-resize the window shrinks when the keyboard opens instead of being covered
        // by it.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        inputManager = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);

        // Text watcher first, then tabs; both run only once, from onIMServiceConnected.
        initSearchTextWatcher();
        initPaperData();
    }

    /**
     * Each list is cleared before refilling so another call does not duplicate tabs. Tab 0 is the
     * department tree and tab 1 the contacts, which is the order onPageSelected relies on.
     */
    private void initPaperData() {
        if (!titles.isEmpty()) titles.clear();
        titles.add(getResources().getString(R.string.department_tree));
        titles.add(getResources().getString(R.string.contacts));
        if (!pageRes.isEmpty()) pageRes.clear();
        pageRes.add(R.drawable.organizational);
        pageRes.add(R.drawable.organizational_grey);
        pageRes.add(R.drawable.addbook);
        pageRes.add(R.drawable.addbook_grey);
        memberDepart = SelectMember_Depart.getInstance();
        memberContact = SelectMember_Contact.getInstance();
        // Both tabs get the same single-select flag and transfer mode as the search adapter, so
        // selection works the same in all three views.
        memberDepart.setSelectMode(isSelectOne,transferMode);
        memberContact.setSelectMode(isSelectOne,transferMode);
        if (!fragments.isEmpty()) fragments.clear();
        fragments.add(memberDepart);
        fragments.add(memberContact);
        pagertabAdapter = new PagertabAdapter(getActivity().getSupportFragmentManager(), fragments, titles, pageRes);
        // With two pages and a limit of one, both tab fragments stay alive while switching between
        // them.
        contact_pagerview.setOffscreenPageLimit(1);
        contact_pagerview.setAdapter(pagertabAdapter);
        contact_pagertab.setViewPager(contact_pagerview);
        contact_pagertab.setOnPageChangeListener(this);
    }

    /**
     * 创建普通群，群名
     */
    private void showDialogForNormalGroupname(final IMGroupManager groupMgr,
                                              final Set<Integer> memberList) {
        final CustomerInputDialog dialog = new CustomerInputDialog(
                getActivity(), R.style.imDialog);
        dialog.setTitleText(getString(R.string.create_group_dialog_title));
        dialog.setNegativeTitleText(getString(R.string.tt_cancel));
        dialog.setPositiveTitleText(getString(R.string.tt_creat_group));

        final EditText editText = dialog.getEditText();
        dialog.getCancelButton().setTextColor(getResources().getColor(R.color.default_grey_color));
        dialog.getOkButton().setEnabled(true);
        dialog.setOnButtonClickListener(new CustomerInputDialog.OnButtonClickListener() {

            @Override
            public void onOKButtonClick() {
                String groupName = editText.getText().toString();
                // The name is trimmed and passed through StringTools.replaceBlank; if the result
                // is empty a toast is shown and the dialog stays open.
                groupName = StringTools.replaceBlank(groupName.trim());
                if (TextUtils.isEmpty(groupName)) {
                    showToast(R.string.empty_group_name);
                } else {
                    // The dialog is dismissed only for a valid name; the outcome then arrives as a
                    // CREATE_GROUP event.
                    dialog.dismiss();
                    showProgressBar();
                    groupMgr.reqCreateNormalGroup(groupName, memberList);
                }
            }

            @Override
            public void onCancelButtonClick() {
                // Cancel only hides the keyboard opened by showKeyBoard.
                InputMethodManager inputManager = (InputMethodManager) editText
                        .getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(editText.getWindowToken(),
                        0);
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {


                // Enforces MAX_LENGTH: pasting 20 characters cuts the text to its first 16, and a
                // caret at 20 is moved to 16. setText here fires this watcher again, but then the
                // length is 16, so it does not loop.
                Editable editable = editText.getText();
                int len = editable.length();

                if (len > MAX_LENGTH) {

                    showToast(R.string.string_out_define);

                    int selEndIndex = Selection.getSelectionEnd(editable);
                    String str = editable.toString();
                    //截取新字符串
                    String newStr = str.substring(0, MAX_LENGTH);
                    editText.setText(newStr);
                    editable = editText.getText();

                    //新字符串的长度
                    int newLen = editable.length();
                    //旧光标位置超过字符串长度
                    if (selEndIndex > newLen) {
                        selEndIndex = editable.length();
                    }
                    //设置新光标所在的位置
                    Selection.setSelection(editable, selEndIndex);

                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Touching outside dismisses the dialog without creating a group.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        IMUIHelper.showKeyBoard(editText);
    }

    private void hideKeyBoard(EditText editText) {
        inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public void onEventMainThread(GroupEvent event) {
        // Member-change success finishes the activity; failure and timeout share one handler that
        // hides the progress bar and shows a toast. Group creation is handled the same way.
        switch (event.getEvent()) {
            case GROUP_MEMBER_CHANGE_SUCCESS:
                handleGroupMemChangeSuccess(event);
                break;
            case GROUP_MEMBER_CHANGE_FAIL:
            case GROUP_MEMBER_CHANGE_TIMEOUT:
                handleChangeGroupMemFail();
                break;

            case CREATE_GROUP_SUCCESS:
                handleCreateGroupSuccess(event);
                break;
            case CREATE_GROUP_FAIL:
            case CREATE_GROUP_TIMEOUT:
                handleCreateGroupFail();
                break;
            default:
                break;
        }
    }
    public void onEventMainThread(UserInfoEvent event) {
        // This event type is switched on directly rather than through getEvent; only status
        // updates are acted on.
        switch (event) {
            case USER_STATUS_UPDATE:
                updateUserStatus();
                break;
            default:
                break;
        }
    }


    public void onEventMainThread(UserEvent event){
        switch (event.getEvent()) {

            case USER_AVATAR_UPDATE:
            case USER_ADD:
            case USER_UPDATE:
            case USER_DELETE:
            case USER_DISABLE:
            case USER_ENABLE:
            case USER_DUTY_UPDATE:
                // Changes to the login user's own entry are ignored, since that user is not shown
                // for selection.
                if (!(IMLoginManager.instance().isLoginUser(event.getUserEntity()))) {
                    updateUser();
                }
                break;
            default:
                break;
        }
    }

    public void onEventMainThread(PositionEvent event){
        // No position event is acted on.
        switch (event.getEvent()) {
            default:
                break;
        }
    }

    public void onEventMainThread(DepartEvent event){
        // Department changes reload both tabs and rerun the search, the same as user changes.
        switch (event.getEvent()) {
            case DEPART_ADD:
            case DEPART_UPDATE:
            case DEPART_DELETE:
                updateUser();
                break;
            default:
                break;
        }
    }


    /**
     * 更新用户状态
     */
    private void updateUserStatus() {
        // Events can arrive before the service connects and the tabs exist, because registration
        // happens in onCreate, hence the null checks.
        if(memberContact != null )
            memberContact.updateUserStatus();
        if (memberDepart != null)
            memberDepart.updateUserStatus();
        if (adapter != null)
            updateSearchUserStatus();
    }

    private void updateSearchUserStatus() {

        if (adapter == null) {
            return;
        }
        if (imService == null) {
            return;
        }
        // Replaces the adapter's status list with the contact manager's current one and redraws.
        adapter.putUserStatusList(imService.getContactManager().getUserStatus());
        adapter.notifyDataSetChanged();
    }

    /**
     * 更新用户群组
     */
    private void updateUser() {
        // Reloads both tabs' data and reruns the current search; with an empty searchKey that just
        // clears the results.
        if(memberContact != null )
            memberContact.initContactData();
        if (memberDepart != null)
            memberDepart.initDeptData();
        if (adapter != null)
            searchEntityLists(searchKey);
    }




    private void handleCreateGroupSuccess(GroupEvent event) {

        logger.d("groupmgr#on CREATE_GROUP_OK");
        // The new group's session key opens its chat, then this screen finishes.
        String groupSessionKey = event.getGroupEntity().getSessionKey();
        IMUIHelper.openChatActivity(getActivity(), groupSessionKey,
                1000);
        getActivity().finish();
    }

    private void handleCreateGroupFail() {
        logger.d("groupmgr#on CREATE_GROUP_FAIL");
        hideProgressBar();
        Toast.makeText(getActivity(), getString(R.string.create_group_failed),
                Toast.LENGTH_SHORT).show();
    }

    private void handleGroupMemChangeSuccess(GroupEvent event) {
        logger.d("groupmgr#on handleGroupMemChangeSuccess");
        getActivity().finish();
    }

    private void handleChangeGroupMemFail() {
        logger.d("groupmgr#on handleChangeGroupMemFail");
        hideProgressBar();
        Toast.makeText(getActivity(), R.string.change_group_failed,
                Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Only the tab that becomes visible is asked to refresh; positions other than 0 and 1 are
        // ignored.
        selectIndex = position;
        switch (selectIndex) {
            case 0:
                memberDepart.notifyDepartView();
                break;
            case 1:
                memberContact.notifyContactView();
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }




    /**
     * Adds nothing beyond a named constructor; the thread exists only to supply a looper for
     * mSearchHandler.
     */
    class SearchHandlerThread extends HandlerThread {

        public SearchHandlerThread(String name) {
            super(name);
        }
    }


}
