package com.alvedex.android.mail.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alvedex.android.libs.manager.DialogManager;
import com.alvedex.android.libs.util.DensityUtil;
import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.libs.util.ToastUtil;
import com.alvedex.android.libs.widget.PullDownPop;
import com.alvedex.android.mail.R;
import com.alvedex.android.mail.adapter.AlvedexAccountMenuAdapter;
import com.alvedex.android.mail.adapter.AlvedexInboxListAdapter;
import com.alvedex.android.mail.adapter.AlvedexMenuAdapter;
import com.alvedex.android.mail.common.AlvedexBaseActivity;
import com.alvedex.android.mail.common.MailApplication;
import com.alvedex.android.mail.common.MailErrorProcessor;
import com.alvedex.android.mail.data.AlvedexAccount;
import com.alvedex.android.mail.data.AlvedexFolder;
import com.alvedex.android.mail.data.DataManager;
import com.alvedex.android.mail.data.IDataRequestHandle;
import com.alvedex.android.mail.data.MailHelperCallback;
import com.alvedex.android.mail.event.AccountChangeEvent;
import com.alvedex.android.mail.event.MailListUpdateEvent;
import com.alvedex.android.mail.model.MailAccountType;
import com.alvedex.android.mail.model.MailAddress;
import com.alvedex.android.mail.protocol.FolderTypeEnum;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.torrivia.android.basic.util.JsonUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Activity listing the mail accounts, their inboxes and folders. Selecting an account loads its
 * folders from the local DB first and optionally syncs them from the server.
 */
public class AlvedexAccountListActivity extends AlvedexBaseActivity {

    /**
     * Names worker threads with a counter starting at 1, e.g. "AlvedexAccountListActivity #1", then
     * "#2". The counter is static, so numbering continues across activity instances.
     */
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "AlvedexAccountListActivity #" + mCount.getAndIncrement());
        }
    };
    private static Boolean isExit = false;
    Logger log = Logger.getLogger(AlvedexAccountListActivity.class);
    Context mContext;
    boolean isFirstStart = true;
    ListView mAccountListView, mFolderListView, mInboxListView;
    View mToSendView;
    AlvedexAccountMenuAdapter mAccountMenuAdapter;
    AlvedexMenuAdapter mFolderAdapter;
    AlvedexInboxListAdapter mInboxAdapter;
    AlvedexFolder toSendFolder, contractFolder, transFolder;
    AlvedexAccount mCurAccount;
    List<AlvedexAccount> accountList;
    PullToRefreshScrollView mPullRefreshScrollView;
    IDataRequestHandle mFolderRequestHandler;
    PullDownPop mPullDownPop;
    DataManager mDataManager;
    TextView mAccountTitleTv;
    AsyncTask mUpdateAsyncTask;
    HashMap<String, Boolean> mDomainHashMap = new HashMap<String, Boolean>();

    /**
     * Runs the inbox-list tasks. It is shut down in onDestroy, and updateInboxList checks
     * isShutdown first, because a shut-down pool rejects new tasks.
     */
    ExecutorService mExecutor = Executors.newSingleThreadExecutor(sThreadFactory);
    /**
     * Every row type (0 all inboxes, 1 one account's inbox, 2 contacts, 3 transactions, as built
     * in initInboxList) opens the same mail list. Only the row's account and folder differ. A row
     * whose folder was not found has null data, and startMailList then shows a toast.
     */
    AdapterView.OnItemClickListener mInBoxOnItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            AlvedexInboxListAdapter.ListItem item = mInboxAdapter.getItem(i);

            switch (item.type) {
                case 0: {
                    startMailList(item.account, (AlvedexFolder) item.data);
                    break;
                }
                case 1: {
                    startMailList(item.account, (AlvedexFolder) item.data);
                    break;
                }
                case 2: {
                    startMailList(item.account, (AlvedexFolder) item.data);
                    break;
                }
                case 3: {
                    startMailList(item.account, (AlvedexFolder) item.data);
                    break;
                }
            }
        }
    };
    AdapterView.OnItemClickListener mAccountOnItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            AlvedexAccount account = mAccountMenuAdapter.getItem(i);
            selectAccount(account, true);
        }
    };
    /**
     * Folder menu entries always belong to the currently selected account.
     */
    AdapterView.OnItemClickListener mFolderOnItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            AlvedexFolder folder = mFolderAdapter.getItem(i);
            startMailList(mCurAccount, folder);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.d("onCreate");
        addActivity(this);
        mDataManager = DataManager.getInstance(mContext);
        mDataManager.init();
        EventBus.getDefault().register(this);
    }

    /**
     * mContext is assigned here; the adapters, dialogs and string lookups below read it.
     */
    @Override
    public void initView() {
        mContext = this;
        setContentView(R.layout.alvedex_activity_account_list);
        mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);

        // A manual pull always goes to the server and always shows the progress dialog.
        mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                doRequestFolderList(true);
            }
        });
        mInboxListView = (ListView) findViewById(R.id.inbox_listview);
        mInboxListView.setOnItemClickListener(mInBoxOnItemClick);
        mInboxAdapter = new AlvedexInboxListAdapter(mContext, new ArrayList<AlvedexInboxListAdapter.ListItem>());
        mInboxListView.setAdapter(mInboxAdapter);

        mAccountTitleTv = (TextView) findViewById(R.id.tv_account_title);
        mAccountListView = (ListView) findViewById(R.id.account_listview);
        mAccountListView.setOnItemClickListener(mAccountOnItemClick);
        mAccountMenuAdapter = new AlvedexAccountMenuAdapter(context, new ArrayList<AlvedexAccount>());
        mAccountListView.setAdapter(mAccountMenuAdapter);

        mFolderListView = (ListView) findViewById(R.id.folder_listview);
        mFolderListView.setOnItemClickListener(mFolderOnItemClick);
        mFolderAdapter = new AlvedexMenuAdapter(mContext, new ArrayList<AlvedexFolder>());
        mFolderListView.setAdapter(mFolderAdapter);
        mToSendView = findViewById(R.id.ll_to_send);
    }

    /**
     * Loads accounts from the DB. With exactly one account the account picker is hidden and its
     * username becomes the title. The first account flagged isDefault is selected, which starts
     * the folder load. If none is flagged, nothing is selected and mCurAccount stays unset.
     */
    private void init() {
        log.d("init");
        DialogManager.showProgressDialog(mContext, null);
        mDataManager.loadDBAccountList(new DataManager.IDataReadyListener<List<AlvedexAccount>>() {

            @Override
            public void onDataReady(List<AlvedexAccount> list) {
                log.d("accountlist: " + list.size());
                DialogManager.dismissDialog();
                accountList = list;
                if (accountList.size() == 1) {
                    mAccountTitleTv.setVisibility(View.GONE);
                    mAccountListView.setVisibility(View.GONE);
                } else {
                    mAccountTitleTv.setVisibility(View.VISIBLE);
                    mAccountListView.setVisibility(View.VISIBLE);
                    mAccountMenuAdapter.setDatas(accountList);
                }

                if (accountList != null && accountList.size() == 1) {
                    setTitleName(accountList.get(0).username);
                }

                // Logs each account checked before the default one is found.
                for (AlvedexAccount account : accountList) {
                    if (account.isDefault) {
                        selectAccount(account, true);
                        break;
                    }
                    log.d("no default:" + account.username);
                }
            }
        });
    }

    /**
     * Counts to-send mail by folder type across all accounts, not per account. Runs on the
     * background thread of updateInboxList.
     */
    private void initToSendFolder() {
        toSendFolder = new AlvedexFolder();
        toSendFolder.tableName = FolderTypeEnum.TOSEND.getFolderName();
        toSendFolder.folderType = FolderTypeEnum.TOSEND.intValue();
        toSendFolder.totalCount = MailApplication.getUserDB().getMailCountFolderType(toSendFolder.folderType);
    }

    /**
     * A count of 0 shows blank text instead of "0". Tapping opens the to-send list under the mixed
     * all-accounts account. The listener is replaced on every call.
     */
    private void showToSend(int count) {

        View viewItem = mToSendView.findViewById(R.id.to_send_item_view);
        ImageView menu_sign = (ImageView) viewItem.findViewById(R.id.menuitem_sign);
        TextView menuitem_tv = (TextView) viewItem.findViewById(R.id.menuitem_tv);
        TextView unread_count_tv = (TextView) viewItem.findViewById(R.id.unread_count_tv);

        menu_sign.setImageResource(R.drawable.ml_to_sent);
        menuitem_tv.setText(R.string.mail_menu_to_send);

        if (count != 0) {
            unread_count_tv.setText("" + count);
        } else {
            unread_count_tv.setText("");
        }
        mToSendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlvedexAccount allAccount = AlvedexAccount.getMixAccountInstance();
                startMailList(allAccount, toSendFolder);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The first resume loads the account list. Later resumes only re-read folders from the
        // local DB, with no server sync and no dialog.
        if (isFirstStart) {
            init();
            isFirstStart = false;

        } else {
            updateFolderList(false, false);
        }

    }

    /**
     * Codes not listed here, including 5, fall back to the generic mail icon.
     */
    private int getMailIconRes(int mailType) {
        int imgRes;
        switch (mailType) {
            case MailAccountType.Mail_HYY:
                imgRes = R.drawable.ml_hy;
                break;
            case MailAccountType.Mail_QQ:
                imgRes = R.drawable.ml_qq;
                break;
            case MailAccountType.Mail_163:
                imgRes = R.drawable.ml_icon_163;
                break;
            case MailAccountType.Mail_126:
                imgRes = R.drawable.ml_icon_126;
                break;
            case MailAccountType.Mail_139:
                imgRes = R.drawable.ml_icon_139;
                break;
            case MailAccountType.Mail_Hotmail:
                imgRes = R.drawable.ml_outlook;
                break;
            case MailAccountType.Mail_Sina:
                imgRes = R.drawable.ml_sina;
                break;
            case MailAccountType.Mail_Gmail:
                imgRes = R.drawable.ml_gmail;
                break;
            default:
                imgRes = R.drawable.ml_mail;
                break;
        }

        return imgRes;
    }

    /**
     * Any mail-list change refreshes from the local DB only.
     */
    public void onEventMainThread(MailListUpdateEvent event) {
        updateFolderList(false, false);
    }

    /**
     * Only ACTION_REMOVE_ACCOUNT reloads the account list; other actions are ignored here.
     */
    public void onEventMainThread(AccountChangeEvent event) {
        if (event.action == AccountChangeEvent.ACTION_REMOVE_ACCOUNT) {
            init();
        }
    }

    /**
     * Returns the first folder whose navName maps to INBOX, after filling in its local unread
     * count from the DB. Returns null when the account has no such folder.
     */
    private AlvedexFolder getInboxFolder(AlvedexAccount account) {
        List<AlvedexFolder> folderList = MailApplication.userDB.getFolders(account.username);
        for (AlvedexFolder folder : folderList) {
            if (FolderTypeEnum.getFolderType(folder.navName) == FolderTypeEnum.INBOX) {
                folder.localUnreadCount = MailApplication.userDB.getUnReadCount(account, folder);
                return folder;
            }
        }

        return null;
    }

    String convertInboxName(String userName) {
        final String domain = MailAddress.parseDomain(userName);
        final Boolean isDuplicate = mDomainHashMap.get(domain);
        return (isDuplicate != null && isDuplicate) ? convertInboxName1(userName) : convertInboxName2(userName);
    }

    /**
     * With no '@', split yields one element and the result is an empty string.
     */
    String convertInboxName1(String userName) {
        String inboxName = "";
        String[] addressParts = userName.split("@");
        int len = addressParts == null ? 0 : addressParts.length;
        if (len > 1) {
            inboxName = addressParts[0] + getItemName(mContext, R.string.mail_menu_sb_inbox);
        }
        return inboxName;
    }

    String convertInboxName2(String userName) {
        String inboxName = userName;
        String reg = "(?<=@)\\w+(?=\\.)";
        Pattern p = Pattern.compile(reg);

        Matcher m = p.matcher(userName);
        while (m.find()) {
            String body = m.group(); // 获取匹配到的值
            inboxName = body + getItemName(mContext, R.string.mail_menu_sb_inbox);
        }
        return inboxName;
    }

    /**
     * Same local-part rule as convertInboxName1, but with the cloud label.
     */
    String convertCloudName(String userName) {
        String inboxName = "";
        String[] addressParts = userName.split("@");
        int len = addressParts == null ? 0 : addressParts.length;
        if (len > 1) {
            inboxName = addressParts[0] + getItemName(mContext, R.string.mail_menu_sb_cloud);
        }
        return inboxName;
    }

    /**
     * Maps each domain to false on its first occurrence and true from the second onwards. The map
     * is cleared first, so it reflects only the list passed in.
     */
    void findDuplicateDomain(List<AlvedexAccount> accountList) {
        mDomainHashMap.clear();
        for (AlvedexAccount account : accountList) {
            String domain = MailAddress.parseDomain(account.username);
            Object obj = mDomainHashMap.get(domain);
            if (obj == null) {
                mDomainHashMap.put(domain, false);
            } else {
                mDomainHashMap.put(domain, true);
            }
        }
    }

    /**
     * Builds the inbox rows; this runs off the main thread. With one account there is a single
     * type-1 row using the generic inbox label and the server unread count. With several accounts,
     * a type-0 row totals unread mail across all inboxes under the mixed account, followed by one
     * row per account. Contacts and transaction rows are added only if at least one account has
     * protocolType 1.
     */
    List<AlvedexInboxListAdapter.ListItem> initInboxList(List<AlvedexAccount> accountList) {

        List<AlvedexInboxListAdapter.ListItem> inboxList = new ArrayList<AlvedexInboxListAdapter.ListItem>();
        int ioaMailCount = 0;
        int totalCount = accountList.size();
        findDuplicateDomain(accountList);
        AlvedexAccount allAccount = AlvedexAccount.getMixAccountInstance();

        if (accountList.size() == 1) {
            AlvedexAccount account = accountList.get(0);
            AlvedexInboxListAdapter.ListItem item = new AlvedexInboxListAdapter.ListItem();
            item.type = 1;
            item.imgRes = R.drawable.ml_all;
            item.text = getItemName(mContext, R.string.mail_menu_inbox);
            item.account = account;
            AlvedexFolder inboxFolder = getInboxFolder(account);
            if (inboxFolder != null) {
                item.data = inboxFolder;
                item.count = inboxFolder.unreadCount;
            }
            inboxList.add(item);
            if (account.protocolType == MailAccountType.PROTOCOL_TYPE_HHY) {
                ioaMailCount++;
            }
        } else {
            AlvedexInboxListAdapter.ListItem item = new AlvedexInboxListAdapter.ListItem();
            item.type = 0;
            item.imgRes = R.drawable.ml_all;
            item.text = getString(R.string.mail_all_inbox);
            item.account = allAccount;
            //获取所有收件箱未读数
            AlvedexFolder allInFolder = new AlvedexFolder();
            allInFolder.folderType = FolderTypeEnum.INBOX.intValue();
            allInFolder.unreadCount = MailApplication.getUserDB().getUnReadCountByType(allInFolder.folderType);
            item.data = allInFolder;
            item.count = allInFolder.unreadCount;
            inboxList.add(item);

            for (AlvedexAccount account : accountList) {
                item = new AlvedexInboxListAdapter.ListItem();
                item.type = 1;
                item.imgRes = getMailIconRes(account.mailType);
                item.text = convertInboxName(account.username);
                item.account = account;
                AlvedexFolder inboxFolder = getInboxFolder(account);
                if (inboxFolder != null) {
                    item.data = inboxFolder;
                    // Accounts with protocolType 3 show the unread count computed from the local
                    // DB; the others show the folder's stored unread count.
                    if (account.protocolType == MailAccountType.PROTOCOL_TYPE_POP) {
                        item.count = inboxFolder.localUnreadCount;
                    } else {
                        item.count = inboxFolder.unreadCount;
                    }
                }
                inboxList.add(item);

                if (account.protocolType == MailAccountType.PROTOCOL_TYPE_HHY) {
                    ioaMailCount++;
                }

            }
        }
        if (ioaMailCount > 0) {
            // True only when the single account is itself protocolType 1. Its rows then use the
            // per-account folders that initMenuItems removed from the menu. Otherwise, aggregated
            // folders by type are shown under the mixed account.
            if (ioaMailCount == 1 && totalCount == 1) {
                AlvedexInboxListAdapter.ListItem item = new AlvedexInboxListAdapter.ListItem();
                item.type = 2;
                item.imgRes = R.drawable.ml_linkman;
                item.text = getItemName(mContext, R.string.mail_menu_contact_email);
                item.account = mCurAccount;
                item.data = contractFolder;
                if (contractFolder != null) {
                    item.count = contractFolder.localUnreadCount;
                } else {
                    item.count = 0;
                }
                inboxList.add(item);

                item = new AlvedexInboxListAdapter.ListItem();
                item.type = 3;
                item.imgRes = R.drawable.ml_alert;
                item.text = getItemName(mContext, R.string.mail_menu_trans_email);
                item.account = mCurAccount;
                item.data = transFolder;
                if (transFolder != null) {
                    item.count = transFolder.totalCount;
                } else {
                    item.count = 0;
                }
                inboxList.add(item);
            } else {
                AlvedexInboxListAdapter.ListItem item = new AlvedexInboxListAdapter.ListItem();
                item.type = 2;
                item.imgRes = R.drawable.ml_linkman;
                item.text = getItemName(mContext, R.string.mail_menu_contact_email);
                item.account = allAccount;
                AlvedexFolder allContactsFolder = new AlvedexFolder();
                allContactsFolder.folderType = FolderTypeEnum.CONTACTS.intValue();
                allContactsFolder.localUnreadCount = MailApplication.getUserDB().getLocalUnreadCountByType(allContactsFolder.folderType);
                allContactsFolder.unreadCount = allContactsFolder.localUnreadCount;
                item.data = allContactsFolder;
                item.count = allContactsFolder.localUnreadCount;
                inboxList.add(item);
                item = new AlvedexInboxListAdapter.ListItem();
                item.type = 3;
                item.imgRes = R.drawable.ml_alert;
                item.text = getItemName(mContext, R.string.mail_menu_trans_email);
                item.account = allAccount;
                AlvedexFolder allTransFolder = new AlvedexFolder();
                allTransFolder.folderType = FolderTypeEnum.TRANSACTION.intValue();
                allTransFolder.totalCount = MailApplication.getUserDB().getMailCountFolderType(allTransFolder.folderType);
                item.data = allTransFolder;
                item.data = allTransFolder;
                item.count = allTransFolder.totalCount;

                inboxList.add(item);
            }
        }

        return inboxList;
    }

    private String getItemName(Context context, int resId) {
        return context.getResources().getString(resId);
    }

    /**
     * Passes username, folder navName, folder type and folder _id as extras. If either argument is
     * null, a toast asks the user to pull to refresh instead.
     */
    private void startMailList(AlvedexAccount account, AlvedexFolder folder) {

        if (account != null && folder != null) {
            Intent intent = new Intent(mContext, AlvedexMailListActivity.class);
            intent.putExtra("username", account.username);
            intent.putExtra("folder", folder.navName);
            intent.putExtra("folder_type", folder.folderType);
            intent.putExtra("folder_id", folder._id);
            startActivity(intent);

        } else {
            ToastUtil.show(mContext, "文件夹获取失败，下拉刷新重试");
        }
    }

    /**
     * Cancels any folder request still running before switching accounts. The isDefault flag is
     * cleared on every listed account and set on the chosen one, so exactly one is marked. The
     * folder list is then synced from the server.
     */
    private void selectAccount(AlvedexAccount account, boolean isShowLoading) {
        log.d("seelctAccount:" + account.username);
        mDataManager.setSelectedAccount(account);
        mCurAccount = account;
        if (mFolderRequestHandler != null) {
            mFolderRequestHandler.cancel();
        }
        List<AlvedexAccount> accountList = mAccountMenuAdapter.getDatas();
        for (AlvedexAccount a : accountList) {
            a.isDefault = false;
        }
        account.isDefault = true;
        mAccountMenuAdapter.notifyDataSetChanged();
        updateFolderList(true, isShowLoading);
        MailApplication.userDB.doChangeAccountStatus(account.username);
    }

    /**
     * The task is kept in mUpdateAsyncTask so onDestroy can cancel it. The to-send row is shown
     * only when its count is above 0.
     */
    private void updateInboxList() {
        if (!mExecutor.isShutdown()) {
            mUpdateAsyncTask = new AsyncTask<Object, Object, List<AlvedexInboxListAdapter.ListItem>>() {
                @Override
                protected List<AlvedexInboxListAdapter.ListItem> doInBackground(Object... objects) {
                    initToSendFolder();
                    return initInboxList(accountList);
                }

                @Override
                protected void onPostExecute(List<AlvedexInboxListAdapter.ListItem> listItem) {
                    super.onPostExecute(listItem);
                    mInboxAdapter.setDatas(listItem);
                    if (toSendFolder != null && toSendFolder.totalCount > 0) {
                        showToSend(toSendFolder.totalCount);
                        mToSendView.setVisibility(View.VISIBLE);
                    } else {
                        mToSendView.setVisibility(View.GONE);
                    }

                }
            }.executeOnExecutor(mExecutor);
        }

    }

    /**
     * Reads folders from the local DB first. An empty result means nothing is stored yet, so the
     * server is queried with the dialog shown regardless of isShowLoading. Otherwise the stored
     * folders are shown at once. The dialog is dismissed here only when no server request follows;
     * doRequestFolderList dismisses it in onFinish.
     */
    private void updateFolderList(boolean isSyncServer, final boolean isShowLoading) {
        if (mCurAccount == null) {
            return;
        }

        if (isShowLoading) {
            DialogManager.showProgressDialog(mContext, null);
        }

        //Get folder list from local DB
        mDataManager.getDBFolderList(mCurAccount, new DataManager.IDataReadyListener<List<AlvedexFolder>>() {
            @Override
            public void onDataReady(List<AlvedexFolder> list) {
                if (list == null || list.size() == 0) {
                    log.e("Is first login. ");
                    //get folder from Sever
                    doRequestFolderList(true);
                } else {
                    updateUI(list);
                    log.d("系统默认加载收件箱的内容````");
                    if (isSyncServer) {
                        doRequestFolderList(isShowLoading);
                    } else {
                        if (isShowLoading) {
                            DialogManager.dismissDialog();
                        }
                    }
                }
            }
        });
    }

    /**
     * Requests the folder list of mCurAccount from the server. A non-empty success re-reads
     * folders through updateFolderList instead of rendering the result directly. An empty success
     * renders an empty menu. Success, failure and cancel each end the pull-to-refresh indicator.
     */
    private void doRequestFolderList(boolean isShowLoading) {
        log.d("doRequestFolderList");
        if (mCurAccount == null) {
            DialogManager.dismissDialog();
            if (mPullRefreshScrollView.isRefreshing()) {
                mPullRefreshScrollView.onRefreshComplete(true, false);
            }
            return;
        }
        if (isShowLoading) {
            DialogManager.showProgressDialog(mContext, null);
        }
        mFolderRequestHandler = mDataManager.getFolder(mCurAccount.username, 0, new MailHelperCallback<List<AlvedexFolder>>() {

            List<AlvedexFolder> result;

            @Override
            public void onStart() {
                log.d("doRequestFolderList onStart");
                super.onStart();
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                log.d("doRequestFolderList onFailed " + errCode + " errMsg:" + errMsg);
                super.onFailed(errCode, errMsg);
                DialogManager.dismissDialog();
                if (mPullRefreshScrollView.isRefreshing()) {
                    mPullRefreshScrollView.onRefreshComplete(true, false);
                }
                // Errors the processor does not handle are shown as a toast with the server
                // message.
                boolean isProcessed = MailErrorProcessor.processError(
                        mContext, mCurAccount, errCode, errMsg);
                if (!isProcessed) {
                    ToastUtil.show(mContext, errMsg);
                }
            }

            @Override
            public void onSuccess(List<AlvedexFolder> result) {
                log.d("doRequestFolderList onSuccess result: " + (result == null ? null : result.size()));
                super.onSuccess(result);
                this.result = result;
                if (mPullRefreshScrollView.isRefreshing()) {
                    mPullRefreshScrollView.onRefreshComplete(true, true);
                }

                if (result == null || result.size() == 0) {
                    updateUI(new ArrayList<AlvedexFolder>());
                } else {
                    updateFolderList(false, false);
                }

            }

            @Override
            public void onFinish() {
                log.d("doRequestFolderList onFinish: ");
                DialogManager.dismissDialog();
            }

            @Override
            public void onCancle() {
                log.d("doRequestFolderList onCancle: ");
                if (mPullRefreshScrollView.isRefreshing()) {
                    mPullRefreshScrollView.onRefreshComplete(true, false);
                }
            }
        });
    }

    private String getItemName(int resId) {
        return getResources().getString(resId);
    }

    /**
     * Maps a localized system folder name to its menu slot 0 to 5, or -1 when unknown. This works
     * only if convertFolderName yields exactly these resource strings.
     */
    private int getSysFolderIndex(String name) {
        int index = 0;
        if (getItemName(R.string.mail_menu_inbox).equals(name)) {
            index = 0;
        } else if (getItemName(R.string.mail_menu_outbox).equals(name)) {
            index = 1;
        } else if (getItemName(R.string.mail_menu_draft_box).equals(name)) {
            index = 2;
        } else if (getItemName(R.string.mail_menu_delete).equals(name)) {
            index = 3;
        } else if (getItemName(R.string.mail_menu_garbage).equals(name)) {
            index = 4;
        } else if (getItemName(R.string.mail_menu_contact_email).equals(name)) {
            index = 5;
        } else {
            index = -1;
            log.e("Unkown system folder:" + name);
        }
        return index;
    }

    /**
     * Only folders of type "0" are kept. They are ordered inbox, outbox, drafts, deleted, junk,
     * contacts, and unknown ones are appended in input order. A second folder mapping to the same
     * slot overwrites the first. Null or empty input gives an empty list.
     */
    private List<AlvedexFolder> reorderSystemMenuItems(List<AlvedexFolder> systemList) {
        List<AlvedexFolder> orderSystemList = new ArrayList<AlvedexFolder>();
        if (systemList != null && !systemList.isEmpty()) {
            AlvedexFolder[] naviArr = new AlvedexFolder[6];
            List<AlvedexFolder> unkownList = new ArrayList<AlvedexFolder>();
            for (AlvedexFolder navigation : systemList) {
                if (navigation.type.equals("0")) {
                    int index = getSysFolderIndex(FolderTypeEnum.convertFolderName(navigation.navName, mContext));
                    log.d("文件夹的名称 ： " + navigation.navName + " index:" + index);
                    if (index == -1) {
                        unkownList.add(navigation);
                    } else {
                        naviArr[index] = navigation;
                    }
                }
            }
            for (AlvedexFolder nav : naviArr) {
                if (nav != null) {
                    orderSystemList.add(nav);
                }

            }
            orderSystemList.addAll(unkownList);
        }
        return orderSystemList;
    }

    /**
     * Groups by type in the order my folders ("1"), system labels ("2"), user labels ("3"),
     * delegates ("4"), then "5" and "9" together. Input order is kept within each group. Any other
     * type is dropped.
     */
    private List<AlvedexFolder> reorderCustomMenuItems(List<AlvedexFolder> customList) {
        List<AlvedexFolder> orderedList = new ArrayList<AlvedexFolder>();
        if (customList != null && !customList.isEmpty()) {

            List<AlvedexFolder> myFolderList = new ArrayList<AlvedexFolder>();
            List<AlvedexFolder> sysLabelList = new ArrayList<AlvedexFolder>();
            List<AlvedexFolder> usrLabelList = new ArrayList<AlvedexFolder>();
            List<AlvedexFolder> delegateList = new ArrayList<AlvedexFolder>();
            List<AlvedexFolder> otherList = new ArrayList<AlvedexFolder>();
            for (AlvedexFolder itemData : customList) {
                if (itemData.type.equals("1")) {//我的文件夹
                    myFolderList.add(itemData);
                } else if (itemData.type.equals("2")) {//系统标签
                    sysLabelList.add(itemData);
                } else if (itemData.type.equals("3")) {//用户标签
                    usrLabelList.add(itemData);
                } else if (itemData.type.equals("4")) {//代理
                    delegateList.add(itemData);
                } else if (itemData.type.equals("5")) {//其他
                    otherList.add(itemData);
                } else if (itemData.type.equals("9")) {
                    otherList.add(itemData);
                }
            }
            orderedList.addAll(myFolderList);
            orderedList.addAll(sysLabelList);
            orderedList.addAll(usrLabelList);
            orderedList.addAll(delegateList);
            orderedList.addAll(otherList);
        }
        return orderedList;
    }

    /**
     * Removes only the first to-send folder and returns it, or returns null when there is none.
     */
    private AlvedexFolder removeToSendFolder(List<AlvedexFolder> folderList) {

        for (int i = 0; i < folderList.size(); i++) {
            AlvedexFolder folder = folderList.get(i);
            if (folder.folderType == FolderTypeEnum.TOSEND.intValue()) {
                folderList.remove(i);
                return folder;
            }
        }

        return null;
    }

    /**
     * On a match, the folder is removed and its totalCount filled from the DB; null when there is none.
     */
    private AlvedexFolder removeContractFolder(List<AlvedexFolder> folderList) {
        AlvedexFolder folder = null;
        for (int i = 0; i < folderList.size(); i++) {
            folder = folderList.get(i);
            if (FolderTypeEnum.getFolderType(folder.navName) == FolderTypeEnum.CONTACTS) {
                folderList.remove(i);
                folder.totalCount = MailApplication.getUserDB().getMailCount(folder.username, folder);
                return folder;
            }
        }

        return null;
    }

    private AlvedexFolder removeTransationFolder(List<AlvedexFolder> folderList) {
        AlvedexFolder folder = null;
        for (int i = 0; i < folderList.size(); i++) {
            folder = folderList.get(i);
            if (FolderTypeEnum.getFolderType(folder.navName) == FolderTypeEnum.TRANSACTION) {
                folderList.remove(i);
                folder.totalCount = MailApplication.getUserDB().getMailCount(folder.username, folder);
                return folder;
            }
        }

        return null;
    }

    private AlvedexFolder removeInboxFolder(List<AlvedexFolder> folderList) {
        AlvedexFolder folder = null;
        for (int i = 0; i < folderList.size(); i++) {
            folder = folderList.get(i);
            if (FolderTypeEnum.getFolderType(folder.navName) == FolderTypeEnum.INBOX) {
                folderList.remove(i);
                break;
            }
        }

        return folder;
    }

    /**
     * The menu is built first because initMenuItems sets contractFolder and transFolder, which
     * initInboxList reads. The inbox list is therefore rebuilt only afterwards, in onPostExecute.
     */
    private void updateUI(final List<AlvedexFolder> folderList) {

        new AsyncTask<Void, Void, List<AlvedexFolder>>() {
            @Override
            protected List<AlvedexFolder> doInBackground(Void... params) {
                return initMenuItems(folderList);
            }

            @Override
            protected void onPostExecute(List<AlvedexFolder> alvedexFolders) {
                super.onPostExecute(alvedexFolders);
                mFolderAdapter.setDatas(alvedexFolders);
                updateInboxList();

            }
        }.execute();
    }

    /**
     * Inbox, contacts, transaction and to-send folders are removed from the menu because they
     * appear as inbox rows or as the to-send row instead. Contacts and transaction are kept in
     * fields for initInboxList.
     */
    private List<AlvedexFolder> initMenuItems(List<AlvedexFolder> folderList) {
        log.d("菜单！！！");
        List<AlvedexFolder> newFolderList = new ArrayList<AlvedexFolder>();

        if (newFolderList != null) {
            //系统文件夹直接顺序显示
            List<AlvedexFolder> sysList = reorderSystemMenuItems(folderList);
            newFolderList.addAll(sysList);
            //自定义文件夹分别是系统标签，自定义标签，我的文件夹，代理，待分类

            List<AlvedexFolder> custList = reorderCustomMenuItems(folderList);
            newFolderList.addAll(custList);
        }
        removeInboxFolder(newFolderList);
        contractFolder = removeContractFolder(newFolderList);
        transFolder = removeTransationFolder(newFolderList);
        removeToSendFolder(newFolderList);


        return newFolderList;
    }


    /**
     * The title shows the username only when exactly one account is loaded. Before loading, or
     * with several accounts, it shows the app name.
     */
    @Override
    public void setTitleBarAction() {
        if (accountList != null && accountList.size() == 1) {
            setTitleName(accountList.get(0).username);
        } else {
            setTitleName(R.string.mail_app_name);
        }
        addImageLeftAction(R.drawable.ml_icon_left);
        addImageRightAction(R.drawable.ml_icon_pull_down);
    }

    @Override
    public void doLeftAction() {
        this.finish();
    }

    /**
     * The popup is built once and reused. It drops from the right title image, shifted 80dp left
     * and 5dp up.
     */
    private void showPullDownPopWindow() {
        if (mPullDownPop == null) {
            mPullDownPop = new PullDownPop(mContext, DensityUtil.dp2px(mContext, 125));
            mPullDownPop.addItem(mPullDownPop.newPopItem(R.drawable.ml_write_blue, R.string.mail_write_email2, new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(mContext, AlvedexWriteMailActivity.class);
                    intent.putExtra("username", mCurAccount.username);
                    startActivity(intent);
                    mPullDownPop.dismiss();
                }
            }));
            mPullDownPop.addItem(mPullDownPop.newPopItem(R.drawable.ml_set_blue, R.string.mail_setting, new Runnable() {
                @Override
                public void run() {
                    goIntoSettingActivity(mCurAccount);
                    mPullDownPop.dismiss();
                }
            }));
            mPullDownPop.setOnPopItemClickListener(new PullDownPop.IOnPopItemClickListener() {
                @Override
                public void onPopItemClick(PullDownPop.PopItem popItem) {
                    popItem.doAction();
                    mPullDownPop.dismiss();
                }
            });
        }
        mPullDownPop.showAsDropDown(rightImg, DensityUtil.dp2px(mContext, -80), DensityUtil.dp2px(mContext, -5));
        mPullDownPop.update();
    }

    private void goIntoAccountEditActivity(AlvedexAccount mCurAccount) {
        Intent intent = new Intent(this, AlvedexEditAccountActivity.class);
        intent.putExtra("account", JsonUtil.getInstance().toJson(mCurAccount));
        startActivity(intent);
    }

    private void goIntoSettingActivity(AlvedexAccount mCurAccount) {
        Intent intent = new Intent(mContext, AlvedexSettingActivity.class);
        intent.putExtra("username", mCurAccount.username);
        startActivity(intent);
        overridePendingTransition(R.anim.ml_right_in, R.anim.ml_right_out);
    }

    @Override
    public void doRightAction() {
        if (mCurAccount != null) {
            showPullDownPopWindow();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void exitBy2Click() {
        if (!isExit) {
            isExit = true;
            ToastUtil.show(mContext, R.string.mail_exit_toast);
            Timer tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false;
                }
            }, 2000);
        } else {
            MailApplication.appManager.exit();
        }
    }

    /**
     * Shutting the pool down stops updateInboxList from queuing more work. The pending folder
     * request and the inbox task are cancelled as well.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mExecutor.shutdown();
        removeActivity(this);
        EventBus.getDefault().unregister(this);

        if (mFolderRequestHandler != null) {
            mFolderRequestHandler.cancel();
        }

        if (mUpdateAsyncTask != null) {
            mUpdateAsyncTask.cancel(true);
        }
    }
}
