/*
 * Shows the mail list of one folder, or of a combined folder for all accounts, with
 * pull-to-refresh, swipe-to-delete, an in-list search bar and a multi-select edit mode driven by a
 * bottom action bar. initIntent resolves the account and folder from the intent and picks an
 * IMailListActivityController, which loads mail and calls back through the IPresenter methods such
 * as updateMailList, stopRefreshListView and setRefresh. Loaded mails live in inboxList; search
 * filters a locked snapshot of it and hands hits straight to the adapter, while edit-mode
 * selections sit in the static SelectedMailMgr. Every reload goes through selectFolder, reached on
 * first resume, on a new intent, on a picked contact, on local broadcasts and on a matching
 * MailListUpdateEvent.
 */
package com.alvedex.android.mail.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvedex.android.libs.http.AlvedexValidate;
import com.alvedex.android.libs.http.ErroCodeProcess;
import com.alvedex.android.libs.manager.DialogManager;
import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.libs.util.SlideBackDetector;
import com.alvedex.android.libs.widget.BaseBottomMenuView;
import com.alvedex.android.libs.widget.SearchHandler;
import com.alvedex.android.libs.widget.dialog.AlertMsgDialog;
import com.alvedex.android.mail.R;
import com.alvedex.android.mail.adapter.AlvedexHomeAdapter;
import com.alvedex.android.mail.common.AlvedexBaseActivity;
import com.alvedex.android.mail.common.MailApplication;
import com.alvedex.android.mail.controller.AllMailListActivityController;
import com.alvedex.android.mail.controller.IMailListActivityController;
import com.alvedex.android.mail.controller.NormalMLACtrl;
import com.alvedex.android.mail.data.AlvedexAccount;
import com.alvedex.android.mail.data.AlvedexFolder;
import com.alvedex.android.mail.data.AlvedexMail;
import com.alvedex.android.mail.data.DataManager;
import com.alvedex.android.mail.data.SelectedMailMgr;
import com.alvedex.android.mail.event.MailListUpdateEvent;
import com.alvedex.android.mail.manager.IContactsManager;
import com.alvedex.android.mail.manager.MixContactManager;
import com.alvedex.android.mail.model.ContactsModel;
import com.alvedex.android.mail.model.MailAccountType;
import com.alvedex.android.mail.model.MailAddress;
import com.alvedex.android.mail.plugin.pingyin.PinyinHelper;
import com.alvedex.android.mail.protocol.FolderTypeEnum;
import com.alvedex.android.mail.util.EmailFormatUtil;
import com.alvedex.android.mail.widget.AlvedexToSendListDialog;
import com.alvedex.android.mail.widget.ContactPopupWindow;
import com.alvedex.android.mail.widget.ListviewPopupWindow;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import com.handmark.pulltorefresh.library.internal.swipemenulistview.SwipeMenu;
import com.handmark.pulltorefresh.library.internal.swipemenulistview.SwipeMenuCreator;
import com.handmark.pulltorefresh.library.internal.swipemenulistview.SwipeMenuItem;
import com.handmark.pulltorefresh.library.internal.swipemenulistview.SwipeMenuXListView;
import com.torrivia.android.basic.util.DisplayUtil;
import com.torrivia.android.basic.util.JsonUtil;
import com.torrivia.android.basic.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * 邮件列表界面.
 */
public class AlvedexMailListActivity extends AlvedexBaseActivity implements PullToRefreshBase.OnRefreshListener2<SwipeMenuXListView>, View.OnClickListener,
        IMailListActivityController.IPresenter {

    public static final String KEY_USERNAME = "username";
    /**
     * Load types handed to mController.getMailBoxList; onPullDownToRefresh always sends PULL_DOWN,
     * while onPullUpToRefresh sends PULL_UP only when the list already holds mail and PULL_DOWN
     * otherwise.
     */
    public static final int PULL_UP = 0;
    public static final int PULL_DOWN = 1;
    Logger log = Logger.getLogger(AlvedexMailListActivity.class);

    /**
     * Search modes stored in searchType and read by searchMail; sender and recipient tests also
     * match contact nicknames and their pinyin through searchMailAdd, while the subject test is a
     * plain substring match.
     */
    public static final int TYPE_SEND = 1; //'发件者','1'
    public static final int TYPE_RECIPIENT = 2; //'收件者','2'
    public static final int TYPE_THEME = 3; //'主题','3'
    public static final int TYPE_ALL = 4; //'混合','4'
    /**
     * Starts at TYPE_ALL to agree with all_tv, which initSearchView marks selected.
     */
    private int searchType = TYPE_ALL;


    private LinearLayout search_layout, search_mirror_layout;
    private EditText search_edit;
    private TextView search_cancel, sender_tv, recipient_tv, theme_tv, all_tv;
    private ImageView search_clear;
    /**
     * Overlay shown while the search box is empty; tapping it leaves search mode, and it hides as
     * soon as text is typed.
     */
    private View cover_view;

    private View headView;

    /**
     * Layout text view that selectFolder and updateMailList hide; the empty state actually
     * attached to the list comes from showEmptyView.
     */
    private TextView empty_view;



    private String mContentText;
    private AlvedexFolder mCurFolder;
    private PullToRefreshSwipeMenuListView inboxListview;
    private AlvedexHomeAdapter inboxAdapter;
    /**
     * Mails currently loaded for the folder. updateMailList refills it in place under its own lock
     * and searchMail copies it under the same lock, so replacing the object after initListView
     * would split the lock between the old and new lists.
     */
    private List<AlvedexMail> inboxList = new ArrayList<AlvedexMail>();
    private AlvedexAccount mAccount;
    /**
     * Contact picked in the contact popup; when set, setTitleName shows the contact's name,
     * clickItem passes its email to the detail screen and the mark popup receives it.
     */
    public ContactsModel.Contacts contacts;


    /**
     * True until the first onResume, which is the only resume that triggers a load.
     */
    private boolean isFirst = true;
    /**
     * Set by the controller through setRefresh; while true, onPullDownToRefresh ignores pulls.
     * Typing a search or changing the search type resets it to false.
     */
    private boolean isRefresh = false;
    /**
     * Remembers that search was opened, so doRightAction can reopen the search bar after edit
     * mode; exitSearchMode by itself does not clear it.
     */
    private boolean isSearchMode = false;
    private DataManager mDataManager;
    /**
     * Bottom-bar category from 0 to 3 set by setBottomOperViewStatus and passed to
     * ListviewPopupWindow when marking mails.
     */
    private int type;
    public String folderName;

    // 浮动到顶部和底部的操作
    private BaseBottomMenuView mBottomMenuView;



    // =====================================================================
    IContactsManager mContactsManager;
    Context mContext;


    @Override
    public void initView() {
        // mContext has to be set first because initIntent passes it to MixContactManager and
        // FolderTypeEnum.
        mContext = this;
        // Paired with the unregister in onDestroy; delivers MailListUpdateEvent to
        // onEventMainThread.
        EventBus.getDefault().register(this);
        addActivity(this);
        // Paired with unregisterBroadCast in onDestroy; every action it handles reloads through
        // selectFolder.
        registerBroadCast();

        mDataManager = DataManager.getInstance(getApplicationContext());
        // 初始化top部分views
        Intent intent = getIntent();
        // initIntent runs before the views are built because initHeadView and initListView read
        // mCurFolder and mAccount; initHeadView must also come before initListView, which adds the
        // inflated search bar as a list header.
        initIntent(intent);

        setContentView(R.layout.alvedex_activity_mail_list);

        initHeadView();
        initSearchView();
        initListView();
        initBottomOparatorView2();

        // A slide-back gesture closes the screen; dispatchTouchEvent feeds it every touch except
        // while a swipe menu is open.
        mSlideBackDetector = new SlideBackDetector(new SlideBackDetector.OnBackDectectedListener() {
            @Override
            public void onBackDectected() {
                finish();
            }
        });
    }

    SlideBackDetector mSlideBackDetector;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While a row's swipe-delete menu is open, touches skip the slide-back detector so swiping
        // on the row does not also close the activity; the event still continues to normal
        // dispatch either way.
        if (!isSwipeDeleteVisible) {
            mSlideBackDetector.dispatchTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        log.d("onNewIntent");
        // When the activity is reused with a new intent, initIntent rebuilds account, folder and
        // controller, and the list reloads from cache without a server sync.
        initIntent(intent);
        selectFolder(mCurFolder, false);
    }

    IMailListActivityController mController;

    /**
     * 根据账户类型处理相关逻辑(是否使用本地文件夹列表, 还是使用共用列表)
     *
     * @param intent
     */
    private void initIntent(Intent intent) {

        mContactsManager = MixContactManager.getInstance(mContext);

        // The user name "all_account" takes the mixed branch: a folder is built in memory with
        // type "5" and a folder type from the "folder_type" extra, defaulting to the inbox, and
        // AllMailListActivityController serves it. Any other name loads the account from
        // DataManager and the folder from the user database by the "folder_id" extra, which
        // defaults to -1.
        if (mUserName.equals("all_account")) {

            mAccount = AlvedexAccount.getMixAccountInstance();

            mCurFolder = new AlvedexFolder();
            mCurFolder.username = "all_account";
            mCurFolder.type = "5";
            int folderType = intent.getIntExtra("folder_type",
                    FolderTypeEnum.INBOX.intValue());
            mCurFolder.folderType = folderType;
            // navName gets the localized display name for the folder type, which setTitleName and
            // the cache log later read.
            mCurFolder.navName = FolderTypeEnum.convertFolderName(folderType, mContext);

            mController = new AllMailListActivityController(this, mAccount, folderType, this);
        } else {
            mAccount = mDataManager.getAccount(mUserName);
            log.d("account:" + mUserName);
            long folderPid = intent.getLongExtra("folder_id", -1);
            mCurFolder = MailApplication.getUserDB().getFolder(folderPid);

            mController = new NormalMLACtrl(context, mCurFolder, mAccount, this);
        }
    }
    /** 滑动菜单的认知, 邮件列表是否展示了滑动菜单, */
    boolean isSwipeDeleteVisible = false;

    /**
     * The mail is read through the adapter the parent returns, which for a list with header rows
     * counts those headers, so the clicked position maps straight to its mail.
     */
    AdapterView.OnItemClickListener mInBoxOnItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            AlvedexMail mail = (AlvedexMail) parent.getAdapter().getItem(position);

            log.d("mInBoxOnItemClick position: " + position + " item " + mail.toString());
            clickItem(position, mail);
        }

    };
    /**
     * Returning true consumes the long press so no normal click follows; longClickItem switches
     * the list into edit mode.
     */
    AdapterView.OnItemLongClickListener mOnItemLongClickListner = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                                       int position, long id) {
            AlvedexMail mail = (AlvedexMail) parent.getAdapter().getItem(position);
            log.d("mOnItemLongClickListner position: " + position + " item " + mail.toString());

            longClickItem(position, mail);
            return true;
        }
    };


    View emptyViewAll;

    /**
     * The empty view is inflated once, the first time a load returns no mail, and stays attached
     * for later empty loads.
     */
    void showEmptyView() {
        if (this.emptyViewAll == null) {
            emptyViewAll = LayoutInflater.from(this.mContext).inflate(R.layout.mail_empty_list, null);
            inboxListview.setEmptyView(emptyViewAll);
        }
    }

    /**
     * 初始化邮箱列表
     */
    private void initListView() {

        // empty_view is looked up so selectFolder can hide it; inboxList gets a fresh list before
        // the adapter is built around it.
        empty_view = (TextView) findViewById(R.id.empty_view);
        inboxList = new ArrayList<AlvedexMail>();
        inboxAdapter = new AlvedexHomeAdapter(AlvedexMailListActivity.this, mAccount, mCurFolder, inboxList);
        inboxListview = (PullToRefreshSwipeMenuListView) findViewById(R.id.inbox_xlistview);
        // headView must already exist from initHeadView; the search bar scrolls with the list as a
        // header row.
        inboxListview.getRefreshableView().addHeaderView(headView);

        inboxListview.setOnRefreshListener(this);

        // The to-send folder starts with pulling disabled and other folders with pull from the top
        // only; setPullMode later widens this to both directions once a load finishes.
        if (mCurFolder.folderType == FolderTypeEnum.TOSEND.intValue()) {
            inboxListview.setMode(PullToRefreshBase.Mode.DISABLED);
        } else {
            inboxListview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }

        inboxListview.setAdapter(inboxAdapter);
        inboxListview.getRefreshableView().setOnItemLongClickListener(mOnItemLongClickListner);
        inboxListview.setOnItemClickListener(mInBoxOnItemClick);
        // Each row's swipe menu holds one red delete button 90 dp wide; as the only item it has
        // index 0, which the menu click listener handles.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(AlvedexMailListActivity.this);
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xDD, 0x46,
                        0x44)));
                // set item width
                deleteItem.setWidth(dp2px(90));
                // set item title
                deleteItem.setTitle(R.string.swipe_delete_mail_btn);
                // set item title fontsize
                deleteItem.setTitleSize(18);

                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        if (mAccount.protocolType != MailAccountType.PROTOCOL_TYPE_POP || mCurFolder.getFolderTypeEnum() != FolderTypeEnum.INBOX) {
            inboxListview.getRefreshableView().setMenuCreator(creator);

            inboxListview.getRefreshableView().setOnSwipeListener(new SwipeMenuXListView.OnSwipeListener() {

                @Override
                public void onSwipeStart(int position) {
                    // swipe start
                    log.d("onSwipeStart:" + position);
                }

                @Override
                public void onSwipeEnd(int position) {
                    // swipe end
                    log.d("onSwipeEnd:" + position);
                    // A reported position above zero is taken as the menu left open, zero or less
                    // as closed; the flag gates the slide-back detector in dispatchTouchEvent.
                    if (position > 0) {
                        isSwipeDeleteVisible = true;
                    } else {
                        isSwipeDeleteVisible = false;
                    }
                }
            });
        }

        // set MenuListener
        inboxListview.getRefreshableView().setOnMenuItemClickListener(new SwipeMenuXListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Index 0 is the delete button. The mail is read from the list's own adapter at
                // position + 2, two rows past the reported swipe position, one of those rows being
                // the search-bar header; that single mail then goes to the delete confirmation.
                switch (index) {
                    case 0:
                        // delete
                        AlvedexMail mail = (AlvedexMail) inboxListview
                                .getRefreshableView().getAdapter().getItem(
                                position + 2);
                        showDeleteDialog(mail);
                        break;
                }
                // false : close the menu; true : not close the menu
                return false;
            }
        });

        // Open swipe menus close with a bounce.
        inboxListview.getRefreshableView().setCloseInterpolator(new BounceInterpolator());
    }


    /**
     * Converts dp to pixels through the display density and truncates; 90 dp at density 2.0 gives
     * 180 px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    /**
     * The search bar is inflated without a parent because it becomes a list header. Tapping its
     * mirror row enters search mode through onClick, and the right title icon is chosen by whether
     * the folder is a contact folder.
     */
    @SuppressLint("InflateParams")
    private void initHeadView() {
        headView = getLayoutInflater().inflate(R.layout.alvedex_include_searchbar, null);
        search_mirror_layout = (LinearLayout) headView.findViewById(R.id.search_mirror_layout);
        search_mirror_layout.setOnClickListener(this);
        if (mCurFolder.isContact()) {
            addImageRightAction(R.drawable.ml_icon_use);
        } else {
            addImageRightAction(R.drawable.ml_icon_edit);
        }
    }

    /**
     * All search controls share onClick; all_tv starts selected to match the default TYPE_ALL.
     */
    private void initSearchView() {

        search_layout = (LinearLayout) findViewById(R.id.search_layout);
        search_edit = (EditText) findViewById(R.id.search_edt);
        search_clear = (ImageView) findViewById(R.id.search_clear);
        search_cancel = (TextView) findViewById(R.id.cancel_tv);
        sender_tv = (TextView) findViewById(R.id.sender_tv);

        recipient_tv = (TextView) findViewById(R.id.recipient_tv);
        theme_tv = (TextView) findViewById(R.id.theme_tv);
        all_tv = (TextView) findViewById(R.id.all_tv);

        cover_view = findViewById(R.id.cover_view);
        all_tv.setSelected(true);

        search_cancel.setOnClickListener(this);
        sender_tv.setOnClickListener(this);
        recipient_tv.setOnClickListener(this);
        theme_tv.setOnClickListener(this);
        all_tv.setOnClickListener(this);
        cover_view.setOnClickListener(this);
        search_clear.setOnClickListener(this);

        // Each edit filters again using the searchType field, resets isRefresh, and swaps the
        // cover for the clear button once text exists, and back when the box is emptied.
        search_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isRefresh = false;
                int mailType = mAccount.mailType;
                filterData(s.toString(), searchType);
                cover_view.setVisibility(s.length() > 0 ? View.GONE : View.VISIBLE);
                search_clear.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    /**
     * doSearch filters with searchMail using the searchType field as read when the search runs,
     * and onResult pushes the hits to the adapter without touching inboxList.
     */
    SearchHandler<AlvedexMail> mSearchHanlder = new SearchHandler<AlvedexMail>() {

        @Override
        protected List<AlvedexMail> doSearch(SearchRunnable searchRunable, String key) {
            return searchMail(key, searchType);
        }

        @Override
        protected void onResult(List<AlvedexMail> result) {
            inboxAdapter.updateListView(result);
        }
    };

    /**
     * Case-insensitive substring test. An empty or null full string never matches, even for an
     * empty filter; otherwise an empty filter always matches. For example ("Report Q3", "q3")
     * gives true.
     */
    boolean isContains(String full, String filter) {
        if (TextUtils.isEmpty(full))
            return false;
        if (TextUtils.isEmpty(filter))
            return true;
        full = full.toLowerCase();
        filter = filter.toLowerCase();
        return full.contains(filter);
    }

    // ===========================
    // 搜索邮件, 子线程中查询结果
    // ===========================
    private List<AlvedexMail> searchMail(String filterStr, int searchType) {

        // Filters a copy taken under the inboxList lock, so updateMailList can refill the list
        // while this loop runs without changing what it sees.
        List<AlvedexMail> filterList = new ArrayList<>();
        List<AlvedexMail> snapshot;
        synchronized (inboxList) {
            snapshot = new ArrayList<AlvedexMail>(inboxList);
        }
        // 去掉前后空格
        if (filterStr != null)
            filterStr = filterStr.trim();
        // A filter that is blank after trimming returns every mail; "  " becomes "" and keeps the
        // whole snapshot.
        if (TextUtils.isEmpty(filterStr)) {
            filterList.addAll(snapshot);
        } else {
            List<AlvedexMail> list = snapshot;
            if (searchType == TYPE_SEND) {// 发件者
                for (int i = 0; i < list.size(); i++) {
                    AlvedexMail mailBox = list.get(i);

                    if (searchMailAdd(mailBox.sender, filterStr)) {
                        filterList.add(mailBox);
                    }
                }
            } else if (searchType == TYPE_RECIPIENT) {// 收件者
                for (int i = 0; i < list.size(); i++) {
                    AlvedexMail mailBox = list.get(i);
                    if (searchMailAdd(mailBox.recipient, filterStr)) {
                        filterList.add(mailBox);
                    }
                }
            } else if (searchType == TYPE_THEME) {// 主题
                for (int i = 0; i < list.size(); i++) {
                    AlvedexMail mailBox = list.get(i);

                    if (isContains(mailBox.subject, filterStr)) {
                        filterList.add(mailBox);
                    }
                }
            } else if (searchType == TYPE_ALL) {// 全部混合
                // Mixed mode keeps a mail whose sender, recipients or subject matches, testing
                // them in that order and adding each mail at most once.
                for (int i = 0; i < list.size(); i++) {
                    AlvedexMail mailBox = list.get(i);
                    boolean isAdd = searchMailAdd(mailBox.sender, filterStr);// 发送人
                    if (isAdd || searchMailAdd(mailBox.recipient, filterStr)) {// 收件人
                        filterList.add(mailBox);
                    } else if (isContains(mailBox.subject, filterStr)) {// 主题
                        filterList.add(mailBox);
                    }
                }
            } else {// 取消时及其他

                filterList.add(null);
            }
        }
        return filterList;
    }

    /**
     * An empty filter puts the whole inboxList back at once and cancels any pending search;
     * otherwise the search is queued on mSearchHanlder. The searchType argument is not read here;
     * the mode comes from the searchType field, which onClick sets before calling.
     */
    public void filterData(String filterStr, int searchType) {

        if (TextUtils.isEmpty(filterStr)) {
            inboxAdapter.updateListView(inboxList);
            mSearchHanlder.cancelSearch();
        } else {
            mSearchHanlder.search(filterStr);
        }
    }

    /**
     * 判断邮件地址(含昵称及其拼音)是否匹配搜索条件
     *
     * @param str
     */
    private boolean searchMailAdd(String str, String filterStr) {
        if (!isContains(str, filterStr)) {
            List<MailAddress> mailAddressList = MailAddress.fromString(str, "\t");
            for (MailAddress mail : mailAddressList) {

                String name = mContactsManager.getNickname(mail.getUsername());
                // 如果不能获得nick ,  就用原fullname
                if (TextUtils.isEmpty(name)) {
                    name = mail.fullname;
                }

                // The chosen name is written onto the parsed address object.
                mail.setFullname(name);

                String pinyin = PinyinHelper.convertChineseToFullPinyin(name);

                String fistPinyin = PinyinHelper.convertChineseOnlyFirstSpell(name);
                if (isContains(name, filterStr) || isContains(pinyin, filterStr) || isContains(fistPinyin, filterStr)) {

                    return true;
                }
            }
        } else {

            return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        log.d("onResume");
        // Only the first resume loads the folder; later reloads come from broadcasts, events, a
        // picked contact and onNewIntent.
        if (isFirst) {
            isFirst = false;
            selectFolder(mCurFolder, false);
        }

    }


    @Override
    public void selectFolder(AlvedexFolder item, boolean syncServer) {
        // A null folder is logged and nothing else happens.
        if (item == null) {
            log.e("selectFolder() folder is null.");
            return;
        }
        // Hides the layout's empty text before reloading; updateMailList decides again what to
        // show.
        if (inboxListview != null && empty_view != null) {

            if (empty_view.isShown()) {
                inboxListview.setEmptyView(null);
                empty_view.setVisibility(View.GONE);
            }
        }
        // Ends any running refresh and leaves edit mode before the title and icons are rebuilt,
        // since exitEditModel resets them too.
        stopRefreshListView(false, false, false);
        exitEditModel();

        setTitleName();
        addImageLeftAction(R.drawable.ml_icon_left);

        if (isContract(item)) {
            addImageRightAction(R.drawable.ml_icon_use);
        } else {
            addImageRightAction(R.drawable.ml_icon_edit);
        }

        // Loading is delegated to the controller, which answers through updateMailList; syncServer
        // is passed through unchanged.
        readMailListFromCache(item, syncServer);

        setBottomOperViewStatus();


    }


    /**
     * True only when the folder type equals the contacts folder type.
     */
    boolean isContract(AlvedexFolder folder) {

        return folder.folderType == FolderTypeEnum.CONTACTS.intValue() ? true : false;
    }

    /**
     * 从缓存中读取邮件
     *
     * @param folder
     * @param isSyncServer
     */
    private void readMailListFromCache(AlvedexFolder folder, boolean isSyncServer) {
        log.d("readMailListFromCache   " + folder.navName);
        mController.readMailListFromCache(folder, isSyncServer);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * 清除点选搜索按钮
     */
    private void clearSearchBtn() {
        // Clears the highlight on all four search-type buttons so onClick can then mark exactly
        // one.
        sender_tv.setSelected(false);
        recipient_tv.setSelected(false);
        theme_tv.setSelected(false);
        all_tv.setSelected(false);

    }

    /**
     * 显示出软键盘
     */
    public void showSoftInputMethod() {
        // The keyboard request is posted to a Handler and runs 300 ms later, after enterSearchMode
        // has requested focus for search_edit.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(search_edit, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 300);
    }

    /**
     * 隐藏软键盘
     */
    public void hideSoftInputMethod() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(search_edit.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        }).start();

    }

    /**
     * Shows the search panel, clears any earlier query, hides the list header with a negative top
     * padding equal to its height and disables pulling while searching.
     */
    private void enterSearchMode() {
        search_layout.setVisibility(View.VISIBLE);
        cover_view.setVisibility(TextUtils.isEmpty(search_edit.getText().toString()) ? View.VISIBLE : View.GONE);
        // Clearing the text fires onTextChanged with an empty string, which shows the cover and
        // puts the full list back on the adapter.
        search_edit.setText("");
        search_edit.requestFocus();
        headView.setPadding(0, -headView.getHeight(), 0, 0);
        inboxListview.setMode(PullToRefreshBase.Mode.DISABLED);
        showSoftInputMethod();
    }

    /**
     * Reverses enterSearchMode: hides panel and cover, restores the header padding and lets
     * setPullMode choose the pull directions.
     */
    private void exitSearchMode() {
        search_layout.setVisibility(View.GONE);
        cover_view.setVisibility(View.GONE);
        headView.setPadding(0, 0, 0, 0);
        hideSoftInputMethod();
        setPullMode();
    }

    /**
     * 统一管理所有的对外的事件响应　
     */
    @SuppressLint("RtlHardcoded")
    @Override
    public void onClick(View v) {
        super.onClick(v);
        String keyword = search_edit.getText().toString().trim();
        int id = v.getId();
        if (id == R.id.search_mirror_layout) {
            isSearchMode = true;
            enterSearchMode();
        } else if (id == R.id.cancel_tv) {
            isSearchMode = false;
            exitSearchMode();
            keyword = "";
            filterData(keyword, -1);
        } else if (id == R.id.cover_view) {
            exitSearchMode();
        } else if (id == R.id.search_clear) {
            search_edit.setText("");
        } else if (id == R.id.sender_tv) {
            clearSearchBtn();
            sender_tv.setSelected(true);
            searchType = TYPE_SEND;
            isRefresh = false;
            filterData(keyword, TYPE_SEND);
        } else if (id == R.id.recipient_tv) {
            clearSearchBtn();
            recipient_tv.setSelected(true);
            searchType = TYPE_RECIPIENT;
            isRefresh = false;
            filterData(keyword, TYPE_RECIPIENT);
        } else if (id == R.id.theme_tv) {
            clearSearchBtn();
            theme_tv.setSelected(true);
            searchType = TYPE_THEME;
            isRefresh = false;
            filterData(keyword, TYPE_THEME);
        } else if (id == R.id.all_tv) {
            clearSearchBtn();
            all_tv.setSelected(true);
            searchType = TYPE_ALL;
            isRefresh = false;
            filterData(keyword, TYPE_ALL);
        }

    }

    /**
     * Request code for the folder picker; onActivityResult switches on the result code, and a
     * result code equal to REQ_CODE_REFRESH triggers the reload.
     */
    private static final int REQ_CODE_FLODER_ACTION = 0x04;
    private static final int REQ_CODE_REFRESH = 0x0E;


    /**
     * Opens the folder picker with the account and current folder serialized to JSON and this
     * class's simple name as "from"; the bottom-bar move button starts it.
     */
    private void startFolderListActivity() {
        Intent intent = new Intent(this, AlvedexFolderListActivity.class);
        intent.putExtra("from", this.getClass().getSimpleName());
        intent.putExtra("account", JsonUtil.getInstance().toJson(mAccount));
        intent.putExtra("folder", JsonUtil.getInstance().toJson(mCurFolder));
        startActivityForResult(intent, REQ_CODE_FLODER_ACTION);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A REQ_CODE_REFRESH result posts a MailListUpdateEvent for the current folder with
        // isMoveMail set; this activity's own onEventMainThread receives it and reloads the
        // folder.
        switch (resultCode) {
            case REQ_CODE_REFRESH:
                MailListUpdateEvent event = new MailListUpdateEvent(mUserName, mCurFolder.navName);
                event.isMoveMail = true;

                EventBus.getDefault().post(event);
                break;
        }
    }

    @Override
    public void doRightAction() {
        AlvedexFolder navigation = mCurFolder;

        if (inboxAdapter != null && inboxAdapter.isEdit()) {
            exitEditModel();
            if (isSearchMode) enterSearchMode();
        } else {
            if (navigation != null && navigation.isContact()) {
                ContactPopupWindow pop = new ContactPopupWindow(this.rightImg, this, 4, contacts, mAccount);
                pop.showAsDropDown(this.rightImg, 0, DisplayUtil.dp2px(context, 0));
                pop.setOnContactsSelectedListener(onContactsSelectedListener);
            } else {
                Intent intent = new Intent(this, AlvedexWriteMailActivity.class);
                String sendUser;
                if (mUserName.equals("all_account")) {
                    AlvedexAccount account = mDataManager.getSelectedAccount();
                    sendUser = account.username;
                } else {

                    sendUser = mAccount.username;
                }
                intent.putExtra("username", sendUser);
                this.startActivity(intent);
            }
        }
    }

    /**
     * Clears the shared selection first so the bottom bar and title rebuilt below see no selected
     * mail, then restores pulling, the normal title and the icons.
     */
    private void exitEditModel() {
        SelectedMailMgr.clearAllSelectedMailBox();
        setPullMode();
        inboxAdapter.exitEditModel();
        inboxAdapter.notifyDataSetChanged();
        setBottomOperViewStatus();
        setTitleName();//复原标题
        addImageLeftAction(R.drawable.ml_icon_left);
        AlvedexFolder navigation = mCurFolder;
        if (navigation != null && navigation.isContact()) {
            addImageRightAction(R.drawable.ml_icon_use);
        } else {
            addImageRightAction(R.drawable.ml_icon_edit);
        }
    }

    // 针对多选编辑模式
    @Override
    public void doLeftAction() {
        if (inboxAdapter != null && inboxAdapter.isEdit()) {
            if (SelectedMailMgr.selectedMailBoxs != null) {
                if (SelectedMailMgr.selectedMailBoxs.size() < inboxList.size()) {
                    SelectedMailMgr.clearAllSelectedMailBox();
                    SelectedMailMgr.addAll(inboxList);
                } else {
                    SelectedMailMgr.clearAllSelectedMailBox();
                }
                inboxAdapter.notifyDataSetChanged();
                changeTitleName();
            }
        } else {
            finish();
        }
    }

    @Override
    public void setTitleBarAction() {
        addImageLeftAction(R.drawable.ml_icon_left);
        addImageRightAction(R.drawable.ml_icon_edit);
    }


    /**
     * Stores the picked contact here and in the controller; a non-null contact triggers a reload
     * that syncs with the server, while null only clears the stored contact.
     */
    ContactPopupWindow.OnContactsSelectedListener onContactsSelectedListener = new ContactPopupWindow.OnContactsSelectedListener() {
        @Override
        public void onContactsSelected(ContactsModel.Contacts contacts) {
            log.d("onContactsSelected  " + (contacts != null ? contacts.email : null));
            AlvedexMailListActivity.this.contacts = contacts;
            mController.setContacts(contacts);
            if (contacts != null) {
                selectFolder(mCurFolder, true);
            }
        }
    };

    /**
     * A contact folder with a chosen contact shows the contact's nickname, or the name part from
     * EmailFormatUtil when there is none, followed by a suffix string; any other folder shows its
     * localized name.
     */
    public void setTitleName() {
        AlvedexFolder folder = mCurFolder;
        if (isContract(mCurFolder) && contacts != null && contacts.email != null) {
            String nickName = mContactsManager.getNickname(contacts.email);
            // 如果不能获得nick ,  就用邮件地址作为名称
            if (TextUtils.isEmpty(nickName)) {
                nickName = EmailFormatUtil.getName(contacts.email);
            }
            setTitleName(nickName + getString(R.string.mail_mail));
        } else {
            setTitleName(FolderTypeEnum.convertFolderName(folder.navName, mContext));
        }

    }

    // 针对多选编辑模式
    public void changeTitleName() {
        String format = getResources().getString(R.string.mail_choose_email_count);
        int count = 0;
        if (SelectedMailMgr.selectedMailBoxs != null) {
            count = SelectedMailMgr.selectedMailBoxs.size();
        }
        if (count <= 0) {
            setTitleName("请选择邮件");
        } else {
            setTitleName(String.format(format, count));
        }
        if (SelectedMailMgr.selectedMailBoxs.size() < inboxList.size()) {
            addTextLeftAction(R.string.mail_choose_all_email);
        } else {
            addTextLeftAction(R.string.mail_choose_none_email);
        }
    }

    /**
     * @param mailBox
     */
    public void clickItem(int position, AlvedexMail mailBox) {
        if (inboxAdapter != null && inboxAdapter.isEdit()) {
            if (SelectedMailMgr.contains(mailBox)) {
                SelectedMailMgr.removeSelectedMailBox(mailBox);
            } else {
                SelectedMailMgr.addSelectedMailBox(mailBox);
            }
            inboxAdapter.notifyDataSetChanged();
            setBottomOperViewStatus();
            changeTitleName();// 计算当前选中邮件封数，更新顶部
        } else {
            // 正常单击条目，开启Detail界面
            setBottomOperViewStatus();

            if (mCurFolder.isToSendFolder()) {
                if (mailBox.sendStatus == 3) {
                    ErroCodeProcess.jumpToLoginActivity(mContext, 1003, AlvedexValidate.getFailureMsg(mContext, 1003));
                } else {
                    showToSendDialog(mailBox);
                }
            } else {
                Intent intent = new Intent(this, AlvedexMailDetailActivity.class);
                intent.putExtra("user_name", mAccount.username);
                intent.putExtra("nav_id", mCurFolder.navId);
                intent.putExtra("fodler_name", mCurFolder.navName);
                intent.putExtra("uuid", mailBox.uuid);
                intent.putExtra("folder_type", mCurFolder.folderType);

                if (contacts != null) {
                    intent.putExtra("sender_addr", contacts.email);
                }
                this.startActivity(intent);
            }
        }
    }

    private void showToSendDialog(AlvedexMail mail) {
        AlvedexToSendListDialog dialog = new AlvedexToSendListDialog(this, mail);
        dialog.show();
    }

    /**
     * Acts only when not already editing: closes search, disables pulling, makes the pressed mail
     * the only selection and switches adapter, bottom bar and title bar into edit mode. Returns
     * true in both cases.
     */
    public boolean longClickItem(int position, AlvedexMail mailBox) {

        if (!inboxAdapter.isEdit()) {

            exitSearchMode();
            inboxListview.setMode(PullToRefreshBase.Mode.DISABLED);
            SelectedMailMgr.clearAllSelectedMailBox();
            SelectedMailMgr.addSelectedMailBox(mailBox);
            inboxAdapter.enterEditModel();
            inboxAdapter.notifyDataSetChanged();
            setBottomOperViewStatus();
            changeTitleName();
            addTextLeftAction(R.string.mail_choose_all_email);
            addTextRightAction(R.string.mail_choose_exit_edit);
        }
        return true;
    }


    /**
     * Looks up a string resource; setBottomOperViewStatus compares these localized names with the
     * folder's display name.
     */
    public String getMenuName(int menuId) {
        return getResources().getString(menuId);
    }

    /**
     * Bottom-bar clicks arrive with the button's string id as index. Each branch first checks the
     * shared selection and shows a warning toast when it is empty.
     */
    private void initBottomOparatorView2() {
        mBottomMenuView = (BaseBottomMenuView) findViewById(R.id.bmv_mail_list_bottom_menu_view);
        mBottomMenuView.setOnButtonClickListenerClick(new BaseBottomMenuView.IOnButtonClickListener() {

            @Override
            public void onClick(int index, View v) {

                if (index == R.string.mail_sign) {
                    if (SelectedMailMgr.isEmpty()) {
                        ToastUtil.showToast(R.string.mail_choose_email_warn);
                    } else {
                        // The mark popup gets the selection, the whole loaded list, the account,
                        // the bottom-bar type from setBottomOperViewStatus and the chosen contact.
                        List<AlvedexMail> mailList = SelectedMailMgr.getSelectedMailList();
                        ListviewPopupWindow markWindow = new ListviewPopupWindow(v,
                                AlvedexMailListActivity.this, type, mAccount.protocolType, mCurFolder,
                                mailList);


                        markWindow.setAccount(mAccount);
                        markWindow.setAllMailList(inboxList);
                        markWindow.setSelectedMailList(mailList);

                        markWindow.setStarContacts(contacts);
                    }
                } else if (index == R.string.mail_delete || index == R.string.mail_delete_all) {
                    if (SelectedMailMgr.isEmpty()) {
                        ToastUtil.showToast(R.string.mail_choose_email_warn);
                    } else {
                        showDeleteDialog(mCurFolder, SelectedMailMgr.getSelectedMailList());
                    }
                } else if (index == R.string.mail_move) {
                    if (SelectedMailMgr.isEmpty()) {
                        ToastUtil.showToast(R.string.mail_choose_email_warn);
                    } else {
                        startFolderListActivity();
                    }
                } else if (index == R.string.mail_reject) {
                    if (SelectedMailMgr.isEmpty()) {
                        ToastUtil.showToast(R.string.mail_choose_email_warn);
                    } else {
                        AlertMsgDialog rejectPromptDialog = new AlertMsgDialog();

                        rejectPromptDialog.setTitle(context.getString(R.string.mail_reject_email_title));
                        rejectPromptDialog.setMsg(context.getString(R.string.mail_reject_email_message));
                        rejectPromptDialog.setPositiveText(context.getString(R.string.mail_reject_confirm));
                        rejectPromptDialog.setNegativeText(context.getString(R.string.mail_cancel_btn));
                        rejectPromptDialog.setNoticeDialogListener(new AlertMsgDialog.NoticeDialogListener() {
                            @Override
                            public void onDialogPositiveClick(DialogInterface dialog) {

                                // Rejection passes both the selected mails and their sender
                                // addresses as collected by SelectedMailMgr.
                                mController.doRejectMail(mCurFolder, SelectedMailMgr.getSelectedMailList(),
                                        SelectedMailMgr.getSelectedMailFromEmails());
                                dialog.dismiss();
                            }

                            @Override
                            public void onDialogNegativeClick(DialogInterface dialog) {
                                dialog.dismiss();
                            }
                        });
                        rejectPromptDialog.show(getFragmentManager(), null);
                    }
                } else if (index == R.string.mail_clear) {
                    if (SelectedMailMgr.isEmpty()) {
                        ToastUtil.showToast(R.string.mail_choose_email_warn);
                    } else {
                        AlertMsgDialog clearPromptDialog = new AlertMsgDialog();

                        clearPromptDialog.setTitle(context.getString(R.string.mail_delete_email_title));
                        clearPromptDialog.setMsg(context.getString(R.string.mail_clear_email));
                        clearPromptDialog.setPositiveText(context.getString(R.string.mail_ok_btn));
                        clearPromptDialog.setNegativeText(context.getString(R.string.mail_cancel_btn));
                        clearPromptDialog.setNoticeDialogListener(new AlertMsgDialog.NoticeDialogListener() {
                            @Override
                            public void onDialogPositiveClick(DialogInterface dialog) {
                                // Once confirmed, clear hands the whole loaded list to
                                // doDeleteMail, not only the selection.
                                mController.doDeleteMail(mCurFolder, inboxList);
                                dialog.dismiss();
                            }

                            @Override
                            public void onDialogNegativeClick(DialogInterface dialog) {
                                dialog.dismiss();
                            }
                        });
                        clearPromptDialog.show(getFragmentManager(), null);
                    }
                } else if (index == R.string.mail_reply) {
                    if (SelectedMailMgr.isEmpty()) {
                        ToastUtil.showToast(R.string.mail_choose_email_warn);
                    }
                }

            }

        });
    }

    /**
     * 设置各个按钮隐藏与显示
     */
    public void setBottomOperViewStatus() {
        int protocolType = mAccount.protocolType;
        signBtn.isVisible = false;
        deleteBtn.isVisible = false;
        deleteAllBtn.isVisible = false;
        moveBtn.isVisible = false;
        clearBtn.isVisible = false;
        replyBtn.isVisible = false;
        rejectBtn.isVisible = false;

        // The mixed account gets sign and delete before any folder branch adds more.
        if (mAccount.username.equals("all_account")) {
            signBtn.isVisible = true;
            deleteBtn.isVisible = true;
        }
        AlvedexFolder navigation = mCurFolder;
        if (navigation != null) {
            // This local folderName is the localized display name and hides the public field of
            // the same name.
            String folderName = FolderTypeEnum.convertFolderName(navigation.navName, mContext);
            String navType = navigation.type;

            if ("2".equals(navType)) {
                signBtn.isVisible = true;
                deleteBtn.isVisible = true;
                rejectBtn.isVisible = true;

                type = 1;
            } else if ("1".equals(navType) ||
                    "4".equals(navType) ||
                    getMenuName(R.string.mail_menu_inbox).equals(folderName)
                    || "3".equals(navType)
                    ) {
                switch (protocolType) {
                    case MailAccountType.PROTOCOL_TYPE_HHY:
                        signBtn.isVisible = true;
                        deleteBtn.isVisible = true;
                        moveBtn.isVisible = true;
                        rejectBtn.isVisible = true;
                        break;
                    case MailAccountType.PROTOCOL_TYPE_IMAP:
                        signBtn.isVisible = true;
                        deleteBtn.isVisible = true;
                        moveBtn.isVisible = true;
                        break;
                    case MailAccountType.PROTOCOL_TYPE_POP:
                        signBtn.isVisible = true;
                        break;
                    default:
                        break;
                }

                type = 1;
            } else if ("5".equals(navType) || navigation.isContact()) {
                signBtn.isVisible = true;
                deleteBtn.isVisible = true;
                type = 2;
            } else if (getMenuName(R.string.mail_menu_to_send).equals(folderName)
                    || getMenuName(R.string.mail_menu_draft_box).equals(folderName)) {

                deleteBtn.isVisible = true;
                type = 0;
            } else if (getMenuName(R.string.mail_menu_outbox)
                    .equals(folderName)) {
                signBtn.isVisible = true;
                deleteBtn.isVisible = true;
                // POP accounts get no move button here or in the trash branch below.
                if (protocolType != MailAccountType.PROTOCOL_TYPE_POP)
                    moveBtn.isVisible = true;
                type = 2;
            } else if (getMenuName(R.string.mail_menu_garbage).equals(folderName)
                    || getMenuName(R.string.mail_menu_delete).equals(folderName)) {
                if (protocolType != MailAccountType.PROTOCOL_TYPE_POP)
                    moveBtn.isVisible = true;
                clearBtn.isVisible = true;
                deleteAllBtn.isVisible = true;
                type = 3;
            }
        }

        // The same Btn objects are changed and handed over again on each call; the bar is visible
        // only in edit mode.
        mBottomMenuView.setBtns(btns);
        if (inboxAdapter != null && inboxAdapter.isEdit()) {
            mBottomMenuView.setVisibility(View.VISIBLE);
        } else {
            mBottomMenuView.setVisibility(View.GONE);
        }
    }

    /**
     * Fixed set of bottom buttons, each labelled and identified by its string id; btns fixes their
     * display order.
     */
    BaseBottomMenuView.Btn signBtn = new BaseBottomMenuView.Btn(R.string.mail_sign, false);
    BaseBottomMenuView.Btn deleteBtn = new BaseBottomMenuView.Btn(R.string.mail_delete, false);
    BaseBottomMenuView.Btn deleteAllBtn = new BaseBottomMenuView.Btn(R.string.mail_delete_all, false);
    BaseBottomMenuView.Btn moveBtn = new BaseBottomMenuView.Btn(R.string.mail_move, false);
    BaseBottomMenuView.Btn clearBtn = new BaseBottomMenuView.Btn(R.string.mail_clear, false);
    BaseBottomMenuView.Btn replyBtn = new BaseBottomMenuView.Btn(R.string.mail_forward, false);
    BaseBottomMenuView.Btn rejectBtn = new BaseBottomMenuView.Btn(R.string.mail_reject, false);
    BaseBottomMenuView.Btn[] btns = {signBtn, deleteBtn, deleteAllBtn, moveBtn, clearBtn, replyBtn, rejectBtn};

    @Override
    protected void onDestroy() {
        // Undoes initView: removes the activity from the app manager, unregisters the receiver and
        // EventBus, drops the contact and destroys the controller.
        MailApplication.appManager.removeAcitivity(this);
        super.onDestroy();
        unregisterBroadCast();

        EventBus.getDefault().unregister(this);
        contacts = null;
        mController.destroy();

    }

    @Override
    public void onBackPressed() {
        // Back closes the search bar first if open, then leaves edit mode if active; the screen
        // closes only when not in edit mode.
        if (isSearchMode)
            exitSearchMode();
        if (inboxAdapter != null && inboxAdapter.isEdit()) {
            exitEditModel();
        } else {
            super.onBackPressed();
        }
    }


    private String getItemName(int id) {
        return getResources().getString(id);
    }

    /**
     * loadType is PULL_UP or PULL_DOWN; the controller answers through updateMailList and
     * stopRefreshListView.
     */
    private void getMailBoxList(int loadType, AlvedexFolder folder) {
        mController.getMailBoxList(loadType, folder);
    }

    @Override
    public void updateMailList(AlvedexFolder navigation, List<AlvedexMail> result, int loadType) {
        synchronized (inboxList) {
            inboxList.clear();
            inboxList.addAll(result);
        }
        inboxAdapter.notifyDataSetChanged();
        setPullMode();

        if (inboxList.isEmpty()) {
            showEmptyView();
        } else {
            inboxListview.setEmptyView(null);
            empty_view.setVisibility(View.GONE);
        }
    }


    @Override
    public void showLoading() {
        // Progress dialog shown and hidden through DialogManager at the controller's request.
        DialogManager.showProgressDialog(context, null);
    }

    @Override
    public void hideLoading() {
        DialogManager.dismissDialog();
    }

    @Override
    public void setRefresh(boolean isRefresh) {
        this.isRefresh = isRefresh;
    }


    /**
     * Pulling is off for the to-send folder and for POP local folders; any other folder allows
     * both directions, so onPullUpToRefresh can fire.
     */
    private void setPullMode() {
        if (mCurFolder.isToSendFolder() || (mAccount.protocolType == MailAccountType.PROTOCOL_TYPE_POP && mCurFolder.isLocalFolderInPop())) {
            inboxListview.setMode(PullToRefreshBase.Mode.DISABLED);
        } else {
            inboxListview.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    public RefreshMailListBroadCast refreshMailListBroadCast;

    /**
     * Listens for three app actions: the list-refresh and label-refresh actions reload from cache,
     * and the received-mail action can reload with a server sync.
     */
    public void registerBroadCast() {
        refreshMailListBroadCast = new RefreshMailListBroadCast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.alvedex.android.mail.BROADCAST_REFRESH_MAILLIST");
        intentFilter.addAction("com.alvedex.android.mail.BROADCAST_REFRESHLABEL");
        intentFilter.addAction("com.alvedex.android.mail.BROADCAST_RECEIVE_MAIL");
        this.registerReceiver(refreshMailListBroadCast, intentFilter);
    }

    public void unregisterBroadCast() {
        this.unregisterReceiver(refreshMailListBroadCast);
    }

    /**
     * EventBus calls this on the main thread; only an event naming the current folder reloads it
     * from cache.
     */
    public void onEventMainThread(MailListUpdateEvent event) {
        if (event.folderName != null && event.folderName.equals(mCurFolder.navName))
            selectFolder(mCurFolder, false);
    }

    /**
     * 确定删除指定文件夹中的邮件
     *
     * @param folder
     * @param mailList
     */

    private void showDeleteDialog(final AlvedexFolder folder, final List<AlvedexMail> mailList) {

        AlertMsgDialog deletepromptDialog = new AlertMsgDialog();

        FolderTypeEnum folderType = FolderTypeEnum.getFolderType(folder.navName);
        if ((folderType == FolderTypeEnum.TRASH || folderType == FolderTypeEnum.SPAM)
                || mAccount.protocolType == MailAccountType.PROTOCOL_TYPE_POP) {
            deletepromptDialog.setTitle(context.getString(R.string.mail_delete_email_title2));
            deletepromptDialog.setMsg(context.getString(R.string.mail_delete_email));
        } else {
            deletepromptDialog.setTitle(context.getString(R.string.mail_delete_email_title));
            deletepromptDialog.setMsg(context.getString(R.string.mail_delete_email_message));
        }
        deletepromptDialog.setPositiveText(context.getString(R.string.mail_delete_email_confirm));
        deletepromptDialog.setNegativeText(context.getString(R.string.mail_cancel_btn));
        deletepromptDialog.setNoticeDialogListener(new AlertMsgDialog.NoticeDialogListener() {
            @Override
            public void onDialogPositiveClick(DialogInterface dialog) {

                mController.doDeleteMail(folder, mailList);
                dialog.dismiss();
            }

            @Override
            public void onDialogNegativeClick(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        deletepromptDialog.show(getFragmentManager(), null);

    }

    /**
     * 删除单封邮件
     *
     * @param mail
     */
    private void showDeleteDialog(final AlvedexMail mail) {
        ArrayList<AlvedexMail> dataList = new ArrayList<AlvedexMail>();
        dataList.add(mail);
        showDeleteDialog(mCurFolder, dataList);
    }

    @Override
    public void stopRefreshListView(boolean bLoadMore, boolean scrollTop, boolean isEmpty) {
        ILoadingLayout mLoadingLayoutProxy = inboxListview.getFooterLayout();
        // The footer label switches to the no-more-data text when the controller reports an empty
        // load, otherwise to the success text, before the library is told the refresh is complete.
        if (isEmpty) {
            mLoadingLayoutProxy.setSuccessLabel(getString(R.string.mail_no_more_data));
        } else {
            mLoadingLayoutProxy.setSuccessLabel(getString(R.string.pull_to_refresh_success_label));
        }
        inboxListview.onRefreshComplete(bLoadMore, scrollTop);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuXListView> refreshView) {
        if (!isRefresh) {
            try {
                SelectedMailMgr.clearAllSelectedMailBox();
                setBottomOperViewStatus();
                getMailBoxList(PULL_DOWN, mCurFolder);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuXListView> refreshView) {
        SelectedMailMgr.clearAllSelectedMailBox();
        setBottomOperViewStatus();
        if (inboxList != null && inboxList.size() != 0) {
            getMailBoxList(PULL_UP, mCurFolder);
        } else {
            getMailBoxList(PULL_DOWN, mCurFolder);
        }
    }

    // 收到刷新列表广播
    public class RefreshMailListBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            log.d("onReceive action:" + intent.getAction());
            if ("com.alvedex.android.mail.BROADCAST_REFRESH_MAILLIST".equals(intent
                    .getAction())) {
                selectFolder(mCurFolder, false);
            } else if ("com.alvedex.android.mail.BROADCAST_REFRESHLABEL".equals(intent
                    .getAction())) {
                selectFolder(mCurFolder, false);
            } else if ("com.alvedex.android.mail.BROADCAST_RECEIVE_MAIL".equals(intent
                    .getAction())) {
                // A received-mail broadcast reloads only when the shown folder is the inbox and
                // the "username" extra equals this account's user name; a missing extra does
                // nothing.
                if (FolderTypeEnum.getFolderType(mCurFolder.navName) == FolderTypeEnum.INBOX) {
                    String username = intent.getStringExtra("username");
                    log.d("username:" + username);
                    if (username != null && username.equals(mAccount.username)) {
                        selectFolder(mCurFolder, true);
                    }
                }
            }
        }
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    /**
     * Orders mails newest first by timestamp: compare(200, 100) returns -1 so 200 comes first, and
     * equal timestamps give 0.
     */
    Comparator<AlvedexMail> comparatorMail = new Comparator<AlvedexMail>() {

        @Override
        public int compare(AlvedexMail mail1, AlvedexMail mail2) {

            return mail1.timestamp > mail2.timestamp ? -1 : mail1.timestamp < mail2.timestamp ? 1 : 0;
        }
    };

}
