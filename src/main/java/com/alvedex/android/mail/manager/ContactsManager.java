/*
 * Builds one email-keyed contact map for a user from up to five sources: local contacts in the
 * user database, and recent, starred, personal and company lists. init runs the load on the
 * executor, reading each server list from its JSON cache and posting a network query to mHandler
 * when the cache is empty. Each source sets its done flag and calls checkData. When all five flags
 * are true, checkData rebuilds the map and posts a ContactsUpdateEvent on the default EventBus.
 * mStatus moves NONE to LOADING to FINISH, and reset cancels pending queries and returns it to
 * NONE.
 */
package com.alvedex.android.mail.manager;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.mail.common.MailApplication;
import com.alvedex.android.mail.data.AlvedexAccount;
import com.alvedex.android.mail.data.AlvedexContacts;
import com.alvedex.android.mail.data.DataManager;
import com.alvedex.android.mail.data.IDataRequestHandle;
import com.alvedex.android.mail.data.IMailHelper;
import com.alvedex.android.mail.event.ContactsUpdateEvent;
import com.alvedex.android.mail.fragment.ContactsCache;
import com.alvedex.android.mail.model.ContactsModel;
import com.alvedex.android.mail.model.ContactsModel.Contacts;
import com.alvedex.android.mail.model.MailAccountType;
import com.alvedex.android.mail.model.TreeNodeModel;
import com.alvedex.android.mail.model.TreeNodeModel.TreeNode;
import com.alvedex.android.mail.plugin.http.AlvedexMailHttpClient;
import com.alvedex.android.mail.util.PreferenceUtil;
import com.torrivia.android.basic.util.JsonUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;

public class ContactsManager implements IContactsManager{
    /**
     * Debug logger used to trace which queries ran and the state of the done flags.
     */
    Logger log = Logger.getLogger(ContactsManager.class);

    /**
     * Used for the JSON caches, preferences, DataManager and the HTTP client, and returned by
     * getActivity.
     */
    private  Context mContext;
    Executor mExecutors;
    AlvedexAccount currentUser;

    /**
     * Merged map keyed by email, cleared and rebuilt by checkData and extended by
     * addLocalContacts. Those methods, getContacts and getNickname all lock on this instance, but
     * getContactsHashMap and getContactList hand out the live map without that lock.
     */
    private  HashMap<String, AlvedexContacts> contactsHashMap = new HashMap<String, AlvedexContacts>();
    /**
     * Local contacts, newest first, locked on the list object itself rather than on this instance.
     */
    private  List<AlvedexContacts> localContactsList = new ArrayList<AlvedexContacts>();

    private List<Contacts> recentList = new ArrayList<Contacts>();
    private List<Contacts> starList = new ArrayList<Contacts>();
    /**
     * Email to starred Contacts, rebuilt whenever starList is refilled and used by getStarIdList
     * to look up label ids.
     */
    private HashMap<String, Contacts> starHashMap = new HashMap<String, ContactsModel.Contacts>();

    private List<Contacts> personList = new ArrayList<Contacts>();
    private List<TreeNode> companyList = new ArrayList<TreeNode>();
    /**
     * Flat node list from TreeNodeModel.asList, while companyList holds the result of
     * recursiveData over those nodes.
     */
    private List<TreeNode> treeNodeList = new ArrayList<TreeNode>();


    /**
     * Done flags, one per source. checkData merges only when all five are true, and a source
     * counts as done after a cache hit or when its query's onFinish fires.
     */
    private boolean isLocalQuered=false;
    private boolean isRecentQueryed=false;
    private boolean isStarQueryed=false;
    private boolean isPersonQueryed=false;
    private boolean isCompanyQueryed=false;

    /**
     * Load states held in mStatus: not started, loading, and finished with the map built.
     */
    static final int STATUS_NONE=0;
    static final int STATUS_LOADING=1;
    static final int STATUS_FINISH=2;

    private int mStatus=STATUS_NONE;
    /**
     * Last error reported by any query's onFailed, copied into the update event. init and update
     * reset the code to 0.
     */
    int mErrCode=0;
    String mErrMsg;

    /**
     * Request handles kept only so reset can cancel queries still in flight.
     */
    IDataRequestHandle mRecentHandle;
    IDataRequestHandle mStarHandle;
    IDataRequestHandle mPersonHandle;
    IDataRequestHandle mCompanyHandle;
    AlvedexMailHttpClient mHttpClient;

    /**
     * Time of the last update in milliseconds, where 0 means it has not yet been read from
     * preferences.
     */
    long lastUpdateTime=0;

    public ContactsManager(Context context,AlvedexAccount currentUser,Executor executors){
        this.mContext=context;
        this.currentUser=currentUser;
        this.mExecutors=executors;
        // getActivity returns mContext, so the client is obtained for that context's application
        // context and the current user.
        this.mHttpClient= AlvedexMailHttpClient.getInstance(getActivity().getApplicationContext(),this.currentUser);
        // The no-argument Handler binds to the looper of the constructing thread, so every query
        // posted from _init starts on that thread.
        this.mHandler=new Handler();
    }



    /**
     * 检查联系人是否需要更新 距上次更新超过24小时则立即更新
     * @return 是true  否false
     */
    public boolean checkUpdate() {
        // The stored time is read lazily from preferences only while the in-memory value is still
        // 0, with a default of 0 when nothing is saved.
        if(lastUpdateTime==0){
             lastUpdateTime = (long) PreferenceUtil.getLocalPrefrence(getActivity(), IContactsManager.SP_CONTACT, IContactsManager.KEY_UPDATE_TIME, new Long(0));
        }

        boolean updated=false;
        long curTime = System.currentTimeMillis();
        // Strict comparison against DURATION, which is 86,400,000 ms. With a stored time of
        // 1,000,000 and a current time of 87,400,001 the gap is 86,400,001, so update runs; a gap
        // of exactly 86,400,000 does not. A time of 0 (never stored) triggers an update at once.
        // The method returns true even when update returns early because a load is already in
        // progress.
        if (curTime - lastUpdateTime > IContactsManager.DURATION) {
            lastUpdateTime=curTime;
            update();
            updated=true;
        }
        return updated;
    }

    public Collection<AlvedexContacts>  getContactList(){
        // Returns the live values view, so it changes whenever the map is rebuilt or extended.
        return  contactsHashMap.values();
    }

    public HashMap<String, AlvedexContacts> getContactsHashMap() {
        return contactsHashMap;
    }

    @Override
    public List<Contacts> getRecentList() {
        return recentList;
    }
    @Override
    public List<Contacts> getStarList() {

        return starList;
    }
    @Override
    public List<Contacts> getPersonList() {
        return personList;
    }



    @Override
    public List<TreeNode> getCompanyList() {
        return companyList;
    }


    @Override
    public List<TreeNode> getTreeNodeList() {
        return treeNodeList;
    }

    @Override
    public List<AlvedexContacts> getLocalContactsList() {
        return localContactsList;
    }

    /**
     * Runs under the instance lock and is called once by every source as it finishes. It does
     * nothing until all five done flags are true.
     */
    private synchronized void checkData(){
        log.d("isRecentQueryed "+isRecentQueryed+" isStarQueryed"+isStarQueryed+" isPersonQueryed"+isPersonQueryed+" isCompanyQueryed "+isCompanyQueryed+" isLocalQuered:"+isLocalQuered);
        if(isRecentQueryed&&isStarQueryed&&isPersonQueryed&&isCompanyQueryed&&isLocalQuered){
            // Merge order decides which entry wins for a shared email. Recent entries go in first,
            // personal entries overwrite them, local entries fill only the gaps, and company
            // leaves overwrite everything. An email present in both the recent and the company
            // lists therefore ends up as TYPE_COMPANY.
            contactsHashMap.clear();

            convertContacts(recentList , AlvedexContacts.TYPE_RECENT);
            convertContacts(starList , AlvedexContacts.TYPE_STAR);
            convertContacts(personList , AlvedexContacts.TYPE_PERSONAL);
            synchronized (localContactsList){
                addToHash(localContactsList);
            }
            convertNode(companyList);

            // Setting FINISH before notifyInit means subscribers that call isInit in response see
            // true.
            mStatus=STATUS_FINISH;
            notifyInit();
        }
    }

    /**
     * Keeps any entry already in the map, so an email repeated within the list keeps its first
     * occurrence.
     */
    private void addToHash(List<AlvedexContacts> list){
        for(AlvedexContacts contacts:list){
            if(contactsHashMap.get(contacts.email)==null){
                contactsHashMap.put(contacts.email, contacts);
            }
        }
    }

    /**
     * Converts each entry and tags it with the given type. Later entries overwrite earlier ones
     * with the same email. Starred entries are converted but never put into the map, so a starred
     * email is mapped only if another source lists it.
     */
    private List<AlvedexContacts> convertContacts(List<Contacts> list,int type){
        List<AlvedexContacts> contactsList=new ArrayList<AlvedexContacts>();
        for(Contacts  contacts:list){
            AlvedexContacts alvedexContacts=AlvedexContacts.convert(contacts);
            alvedexContacts.type=type;
            contactsList.add(alvedexContacts);
            if(type!=AlvedexContacts.TYPE_STAR) {
                contactsHashMap.put(contacts.email, alvedexContacts);
            }
        }
        return contactsList;
    }

    /**
     * Only leaf nodes become contacts. They are tagged TYPE_COMPANY and keyed by attributes.email,
     * overwriting any entry from other sources.
     */
    private List<AlvedexContacts> convertNode(List<TreeNode> list){
        List<AlvedexContacts> contactsList=new ArrayList<AlvedexContacts>();
        for(TreeNode  contacts:list){
            if(contacts.leaf) {
                AlvedexContacts alvedexContacts = AlvedexContacts.convert(contacts);
                alvedexContacts.type = AlvedexContacts.TYPE_COMPANY;
                contactsList.add(alvedexContacts);
                contactsHashMap.put(contacts.attributes.email, alvedexContacts );
            }
        }
        return contactsList;
    }


    /**
     * mStatus and four of the flags are set on the calling thread before the task is queued, so a
     * second init or an update sees LOADING at once. The rest of the load runs on the executor.
     */
    private void _init() {
        mErrCode=0;
        mStatus=STATUS_LOADING;
        isCompanyQueryed=false;
        isPersonQueryed=false;
        isStarQueryed=false;
        isRecentQueryed=false;
        mExecutors.execute(new Runnable() {
            @Override
            public void run() {

                isLocalQuered=false;
                // Local contacts load first. This sets isLocalQuered and calls checkData, which
                // cannot finish yet because the other flags are false.
                getLocalRecentList(currentUser.username);

                // 只有协议类型为1的账户才加载服务器联系人
                if(currentUser.protocolType!=MailAccountType.PROTOCOL_TYPE_HHY) {
                    isCompanyQueryed = true;
                    isPersonQueryed = true;
                    isStarQueryed = true;
                    isRecentQueryed = true;
                    checkData();
                    return;
                }

                isCompanyQueryed=false;
                isPersonQueryed=false;
                isStarQueryed=false;
                isRecentQueryed=false;
                // Each cache reader returns false when the cached JSON is missing or holds no
                // entries. Only then is the network query posted to mHandler, and each query later
                // sets its own flag in onFinish.
                if( !getRecentContacts(currentUser.username) ){
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            doQueryRecentContacts(currentUser.username);
                        }
                    });

                }
                if(!getStarContacts(currentUser.username)){
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            doQueryStarContacts(currentUser.username,null);
                        }
                    });
                }

                if(!getCachePersonContacts(currentUser.username)){
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            doQueryPersonContacts(currentUser.username);
                        }
                    });
                }

                if(!getCompanyContacts(currentUser.username)){
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                           doQueryCompanyContacts(currentUser.username);
                        }
                    });
                }


            }
        });
    }


    @Override
    public void init() {
        log.d("init: "+mStatus+"  "+ currentUser.username);
        // LOADING falls through with no action, and the running load posts its event when it
        // finishes. FINISH re-posts the event so a late subscriber still receives it.
        switch (mStatus){
            case STATUS_NONE:
                _init();

                break;
            case STATUS_FINISH:
                notifyInit();
                break;
        }

    }

    @Override
    public boolean isInit() {
        return mStatus==STATUS_FINISH;
    }

    Handler mHandler;
    /**
     * The event carries the username and the last error. An error code of 0 means no onFailed was
     * recorded during this load.
     */
    private void notifyInit() {

        ContactsUpdateEvent event=new ContactsUpdateEvent(currentUser.username);
        event.setErrCode(mErrCode);
        event.setErrMsg(mErrMsg);
        EventBus.getDefault().post(event);


    }

    /**
     * Locks this instance while reading the map. An existing entry for the email is kept, and the
     * contact is then moved to the top of the local list.
     */
    @Override
    public synchronized void addLocalContacts(AlvedexContacts contacts) {


        AlvedexContacts existingContacts=contactsHashMap.get(contacts.email);

        if(existingContacts==null){
            contactsHashMap.put(contacts.email,contacts);
        }

        putContatcToRecentTop(contacts);

    }

    /**
     * Removes the first entry with the same email, then inserts at index 0. Adding b to [a, b, c]
     * gives [b, a, c], and adding d gives [d, a, b, c]. It locks the same list monitor that
     * checkData holds while copying local entries into the map.
     */
    public void putContatcToRecentTop(AlvedexContacts contacts) {
        synchronized (localContactsList){
            for(int i=0;i<localContactsList.size();i++){
                AlvedexContacts localContacts=localContactsList.get(i);
                if(localContacts.email.equals(contacts.email)){
                    localContactsList.remove(i);
                    break;
                }
            }
            localContactsList.add(0,contacts);


        }
    }

    @Override
    public void update() {
        // A load already in progress makes this a no-op, and the saved update time is left alone.
        if(mStatus==STATUS_LOADING) {
            return;
        }

        // Persists the current time under the keys checkUpdate reads, so a restart does not
        // trigger another update within DURATION.
        PreferenceUtil.saveLocalPreference(getActivity(), SP_CONTACT, KEY_UPDATE_TIME, System.currentTimeMillis());

        mStatus=STATUS_LOADING;
        mErrCode=0;

        // Unlike _init, this branch checks mailType against Mail_HYY. Matching accounts start all
        // four queries directly on the calling thread, and other accounts mark those sources done.
        if(currentUser.mailType==MailAccountType.Mail_HYY) {
            isCompanyQueryed = false;
            isPersonQueryed = false;
            isStarQueryed = false;
            isRecentQueryed = false;
            doQueryRecentContacts(currentUser.username);
            doQueryStarContacts(currentUser.username,null);
            doQueryPersonContacts(currentUser.username);
            doQueryCompanyContacts(currentUser.username);
        }
        else{
            isCompanyQueryed = true;
            isPersonQueryed = true;
            isStarQueryed = true;
            isRecentQueryed = true;
        }
            // Local contacts reload last on the calling thread. For accounts that skip the server
            // queries, the checkData inside this call completes the load.
            isLocalQuered=false;
            getLocalRecentList(currentUser.username);


    }

    /**
     * Shares the instance lock with checkData, so it never sees the map halfway through a rebuild.
     * It returns null for an unknown email.
     */
    @Override
    public synchronized AlvedexContacts getContacts(String email) {
        return contactsHashMap.get(email);
    }

    @Override
    public synchronized String getNickname(String email) {
        AlvedexContacts contacts=contactsHashMap.get(email);
        // Returns null both when the email is unknown and when the entry has no nickname.
        return contacts==null?null:contacts.nickName;
    }

    /**
     * Replaces the list with TYPE_LOCAL contacts from the user database under the list's lock,
     * then marks the source done. It always returns true.
     */
    private boolean getLocalRecentList(String username){
        List<AlvedexContacts> list= MailApplication.getUserDB().getContactsByType(AlvedexContacts.TYPE_LOCAL);
        synchronized (localContactsList){
            localContactsList.clear();
            localContactsList.addAll(list);
        }
        isLocalQuered=true;
        checkData();
        return true;
    }

    private boolean getRecentContacts(String userName){
        boolean ret=false;
        String jsonStr=ContactsCache.getRecentContactsCache(mContext, userName);
        List<Contacts> list=parseContacts(jsonStr);
        // A cached list that parses but is empty counts as a miss, so the caller falls back to the
        // network.
        if(list!=null&&!list.isEmpty()){
            ret=true;
            recentList.clear();
            recentList.addAll(list);
            isRecentQueryed=true;
            checkData();

        }
        return ret;
    }

    /**
     * onFailed only records the error and leaves recentList unchanged. The done flag is set in
     * onFinish rather than onSuccess, so the merge proceeds with whatever list is present once
     * onFinish fires.
     */
    private void doQueryRecentContacts(final String userName) {
        log.d("doQueryRecentContacts");
        mRecentHandle= DataManager.getInstance(mContext).queryRecentContacts(userName,new IMailHelper.ICallback<ContactsModel>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                ContactsManager.this.mErrCode=errCode;
                ContactsManager.this.mErrMsg=errMsg;
            }

            @Override
            public void onSuccess(ContactsModel model) {
                recentList.clear();
                recentList.addAll(model.contactsList);


            }

            @Override
            public void onCancle() {
            }

            @Override
            public void onFinish() {
                isRecentQueryed=true;
                checkData();
            }
        });
    }

    /**
     * On a cache hit, starHashMap is rebuilt alongside starList so getStarIdList matches the
     * cached entries.
     */
    private boolean getStarContacts(String userName){
        boolean ret=false;
        String jsonStr=ContactsCache.getStarContactsCache(mContext, userName);
        List<Contacts> list=parseContacts(jsonStr);
        if(list!=null&&!list.isEmpty()){
            ret=true;
            starList.clear();
            starList.addAll(list);
            starHashMap.clear();
            for(Contacts contacts:list){
                starHashMap.put(contacts.email,contacts);
            }
            isStarQueryed=true;
            checkData();

        }
        return ret;
    }

    /**
     * The optional callback receives each event after the internal handling, and null is allowed.
     * Calling this outside a load leaves isStarQueryed already true, so if the other flags are
     * true, checkData re-merges and posts the event again.
     */
    public void doQueryStarContacts(String userName,final IMailHelper.ICallback<ContactsModel> callback) {
       mStarHandle= DataManager.getInstance(mContext).queryStarContacts(userName,new IMailHelper.ICallback<ContactsModel>() {
            @Override
            public void onStart() {
                if (callback!=null) {
                    callback.onStart();
                }
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                ContactsManager.this.mErrCode=errCode;
                ContactsManager.this.mErrMsg=errMsg;
               if (callback!=null) {
                   callback.onFailed(errCode,errMsg);
               }
            }

            @Override
            public void onSuccess(ContactsModel model) {
                starList.clear();
                starList.addAll(model.contactsList);

                starHashMap.clear();

                for(Contacts contacts:starList){
                    starHashMap.put(contacts.email,contacts);
                }
                if (callback!=null) {
                    callback.onSuccess(model);
                }

            }

            @Override
            public void onCancle() {
                if (callback!=null) {
                callback.onCancle();
                }

            }

            @Override
            public void onFinish() {
                // checkData runs before the caller's onFinish, so the caller sees the merged map.
                isStarQueryed=true;
                checkData();
                if (callback!=null) {
                    callback.onFinish();
                }
            }
        });
    }




    private boolean getCachePersonContacts(String userName){
        boolean ret=false;
        String jsonStr=ContactsCache.getPersonalContactsache(mContext, userName);
        List<Contacts> list=parseContacts(jsonStr);
        if(list!=null&&!list.isEmpty()){
            ret=true;
            personList.clear();
            personList.addAll(list);
            isPersonQueryed=true;
            checkData();
        }
        return ret;
    }


    /**
     * Returns null for a null or empty string, or when the parsed model or its contactsList is
     * null. Callers treat null and an empty list alike as a cache miss.
     */
    private List<Contacts> parseContacts(String jsonStr){
        List<Contacts> ret=null;
        if(!TextUtils.isEmpty(jsonStr)) {
            ContactsModel contactModel = JsonUtil.getInstance().fromJson(jsonStr, ContactsModel.class);
            if(contactModel!=null&&contactModel.contactsList!=null){
                ret=contactModel.contactsList;
            }
        }
        return ret;
    }

    /**
     * Returns the stored Context, used wherever an Activity-style context is passed.
     */
    private Context getActivity() {
        return mContext;
    }

    private void doQueryPersonContacts(final String userName) {
        log.d("doQueryPersonContacts");
        mPersonHandle=DataManager.getInstance(mContext).queryPersonContacts(userName,new IMailHelper.ICallback<ContactsModel>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                ContactsManager.this.mErrCode=errCode;
                ContactsManager.this.mErrMsg=errMsg;

            }

            @Override
            public void onSuccess(ContactsModel model) {
                personList.clear();
                personList.addAll(model.contactsList);
            }

            @Override
            public void onCancle() {

            }

            @Override
            public void onFinish() {
                isPersonQueryed=true;
                checkData();
            }
        });
    }



    private boolean getCompanyContacts(String userName){
        boolean ret=false;
        String jsonStr=ContactsCache.getCompanyContactsCache(mContext, userName);
        // Unlike the other cache readers, a non-null but empty contactsTree still counts as a hit
        // and marks the company source done.
        if(!TextUtils.isEmpty(jsonStr)){
            TreeNodeModel treeNodeModel=JsonUtil.getInstance().fromJson(jsonStr, TreeNodeModel.class);
            if(treeNodeModel!=null&&treeNodeModel.contactsTree!=null){
                ret=true;
                companyList.clear();
                treeNodeList.clear();
                treeNodeList.addAll(treeNodeModel.asList());
                // companyList is built from a fresh asList result rather than from treeNodeList,
                // and both lists are cleared first so repeated loads do not accumulate nodes.
                TreeNodeModel.recursiveData(companyList, treeNodeModel.asList());
                isCompanyQueryed=true;
                checkData();
            }
        }
        return ret;
    }

    public void doQueryCompanyContacts(final String userName) {
        log.d("doQueryCompanyContacts");
        mCompanyHandle=DataManager.getInstance(mContext).queryCompanyContacts(userName,new IMailHelper.ICallback<TreeNodeModel>() {
            @Override
            public void onStart() {


            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                ContactsManager.this.mErrCode=errCode;
                ContactsManager.this.mErrMsg=errMsg;


            }

            @Override
            public void onSuccess(TreeNodeModel model) {

                companyList.clear();
                treeNodeList.clear();
                treeNodeList.addAll(model.asList());
                TreeNodeModel.recursiveData(companyList, treeNodeList);

            }

            @Override
            public void onCancle() {

            }

            @Override
            public void onFinish() {
                isCompanyQueryed=true;
                checkData();
            }
        });
    }

    /**
     * Maps each email to its starred label id in input order, skipping emails that are not
     * starred. With ["a", "b"] and only b starred, the result holds just b's contactsLabelId.
     */
    public List<String> getStarIdList(List<String> emailList) {
        int size=emailList.size();
        List<String> ids=new ArrayList<String>();
        for(int i=0;i<size;i++){
            Contacts  contacts=starHashMap.get(emailList.get(i));
            if(contacts!=null){
                ids.add(contacts.contactsLabelId);
            }
        }

        return ids;
    }

    /**
     * Cancels any query still in flight and returns the status to NONE, so the next init reloads.
     * The lists, the map and the done flags are left as they are, and _init resets the flags.
     */
    @Override
    public void reset(){
        if (mRecentHandle!=null) {
            mRecentHandle.cancel();
        }

        if (mStarHandle!=null) {
            mStarHandle.cancel();
        }

        if (mPersonHandle!=null) {
            mPersonHandle.cancel();
        }

        if (mCompanyHandle!=null) {
            mCompanyHandle.cancel();
        }
        mStatus=STATUS_NONE;
    }

    public void removeStarList(String emailList) {

    }
}
