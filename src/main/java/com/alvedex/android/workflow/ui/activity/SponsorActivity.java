/*
 * Lets the user pick a work flow to start, from two tabs (common and all work flows) or from a
 * name search that covers the tabs. onCreate looks up views, builds the tabs, search adapter and
 * listeners, registers with the activity stack and as an observer of the shared SponsorObservable,
 * then shows a progress bar and requests the category list. The category callback keeps the leaf
 * categories as searchable work flows and passes the list to the all-work-flow fragment when it
 * exists; update() then swaps the progress bar for the content once both loaded flags are set.
 * Search text changes schedule a delayed search, and tapping a result opens SponsorDetailActivity.
 * Request handles are stored by tag and cancelled in onDestroy, which also removes the observer.
 */
package com.alvedex.android.workflow.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TabWidget;
import android.widget.TextView;

import com.alvedex.android.libs.helper.JumpHelper;
import com.alvedex.android.libs.http.ErroCodeProcess;
import com.alvedex.android.libs.http.callback.CallbackBaseImpl;
import com.alvedex.android.libs.http.interfaces.IDataRequestHandle;
import com.alvedex.android.libs.http.interfaces.IHandleCanceller;
import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.libs.util.ToastUtil;
import com.alvedex.android.libs.widget.ActivityStackManager;
import com.alvedex.android.libs.widget.CustomSearchView;
import com.alvedex.android.libs.widget.dialog.AuthCodeDialog;
import com.alvedex.android.workflow.R;
import com.alvedex.android.workflow.bean.Category;
import com.alvedex.android.workflow.bean.WorkFlow;
import com.alvedex.android.workflow.http.interfaces.IOAModel;
import com.alvedex.android.workflow.http.model.OARetryModel;
import com.alvedex.android.workflow.observable.SponsorObservable;
import com.alvedex.android.workflow.ui.adapter.WorkFlowAdapter;
import com.alvedex.android.workflow.ui.fragment.AllWorkFlowFragment;
import com.alvedex.android.workflow.ui.fragment.CommonWorkFlowFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class SponsorActivity extends FragmentActivity implements View.OnClickListener,IHandleCanceller,Observer, TextWatcher, AdapterView.OnItemClickListener {
    /**
     * Delay in milliseconds between the last text change and the search, as passed to
     * Handler.postDelayed.
     */
    private static final int SEARCH_DELAY = 200;
    private FragmentTabHost mTabHost;
    private TabWidget mTabWidget;
    private Context mContext;
    private String commonTag;
    private String allTag;
    /**
     * Request handles keyed by tag; a new handle under an existing tag replaces the old one, so
     * only the latest handle per tag is cancelled in onDestroy.
     */
    private HashMap<String, IDataRequestHandle> mHandleMap;
    private ImageView topLeftBtn;
    private IOAModel oaModel;
    private Logger logger=Logger.getLogger(SponsorActivity.class);
    private com.alvedex.android.workflow.observable.SponsorObservable mSponsorObservable;
    /**
     * Set by update() and never reset; content is revealed only when both are true.
     */
    private boolean isCommonLoaded=false;
    private boolean isAllLoaded=false;
    private ProgressBar progressBar;
    private LinearLayout llContent;
    private FrameLayout flTabContent;
    private List<Category> mCategoryList;
    // leaf categories as work flows, used for searching by name
    private List<WorkFlow> allWorkFlowList=new ArrayList<>( );
    private View mSearchView;
    private ListView lvSearch;
    /**
     * Backing list of searchAdapter; search() clears and refills it in place, so replacing it with
     * a new list would leave the adapter showing the old one.
     */
    private List<WorkFlow>searchedWorkFlowList;
    private WorkFlowAdapter searchAdapter;
    /**
     * Created during field initialisation of the activity, so mSearchRun is posted to and run on
     * the main thread.
     */
    private Handler mHandler=new Handler();
    private CustomSearchView csvSearch;
    private CustomSearchView.OnSearchModeChangeListener mOnSearchModeChangeListener=new CustomSearchView.OnSearchModeChangeListener() {
        @Override
        public void onSearchModeChange(boolean isSearchMode) {
            // An empty query matches every leaf work flow with a non-null name, because any string
            // contains "", so entering search mode lists them all.
            if(isSearchMode){
                search("");
            }
            showSearchResult(isSearchMode);
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logger.d("onCreate");
        if (savedInstanceState != null) {
            // recreated from saved state: send the user back to login
            JumpHelper.jumpToLogin(this);
            // In this branch no view or field is set up; onDestroy still copes because
            // mSponsorObservable and mHandleMap stay null and both are null-checked.
            finish();
        } else {
            setContentView(R.layout.oa_activity_sponsor);
            mContext = this;
            oaModel = OARetryModel.getInstance(mContext);
            commonTag = getString(R.string.sponsor_common_work_flow);
            allTag = getString(R.string.sponsor_all_work_flow);
            // initView must run first, since the tab, adapter and listener setup use the views it
            // looks up, and initTab also needs commonTag and allTag set just above.
            initView();
            initTab();
            initAdapter();
            initListener();
            ActivityStackManager.getStackManager().pushActivity(this);

            mSponsorObservable = SponsorObservable.getInstance();
            mSponsorObservable.addObserver(this);
            // The progress bar stays visible until update() sees both loaded flags.
            showProgressBar();
            queryCategories();
        }
    }
    private void setContentVisiable(boolean visiable){
        llContent.setVisibility(visiable?View.VISIBLE:View.GONE);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        logger.d("onNewIntent");
    }

    private void initView() {
        mTabHost=(FragmentTabHost) findViewById(android.R.id.tabhost);
        mTabWidget=(TabWidget)findViewById(android.R.id.tabs);
        topLeftBtn=(ImageView)findViewById(R.id.left_btn);
        csvSearch=(CustomSearchView)findViewById(R.id.csv_sponsor_search);
        progressBar=(ProgressBar)findViewById(R.id.pb_sponsor_progerss_bar);
        llContent=(LinearLayout)findViewById(R.id.ll_sponsor_content);
        flTabContent=(FrameLayout)findViewById(R.id.fl_sponsor_real_tab_content);
        mSearchView = findViewById(R.id.search_view);
        lvSearch = (ListView)findViewById(R.id.lv_sponsor_search);
        // Called last because it attaches the empty view to lvSearch, which must already be looked
        // up.
        setEmptyViewInternal();
    }
    private void setEmptyViewInternal(){
        View emptyView =  findViewById(R.id.empty_view);
        TextView txt = (TextView)emptyView.findViewById(R.id.tv_warn_msg);
        txt.setText(R.string.msg_empty_search);
        // The ListView shows this view whenever the adapter has no items, such as a query with no
        // match.
        lvSearch.setEmptyView(emptyView);
    }
    private void initTab(){
        // setup must come before addTab; the container is the frame that showSearchResult hides
        // while searching.
        mTabHost.setup(mContext,getSupportFragmentManager(),R.id.fl_sponsor_real_tab_content);
        // The spec tag is the same string later passed to findFragmentByTag(allTag) to reach the
        // fragment of the second tab.
        mTabHost.addTab(mTabHost.newTabSpec(commonTag).setIndicator(getIndicator(0,commonTag)),CommonWorkFlowFragment.class,null);
        mTabHost.addTab(mTabHost.newTabSpec(allTag).setIndicator(getIndicator(1,allTag)), AllWorkFlowFragment.class,null);
    }
    private void initAdapter(){
        searchedWorkFlowList = new ArrayList<>( );
        searchAdapter = new WorkFlowAdapter(mContext,searchedWorkFlowList,false);
        lvSearch.setAdapter(searchAdapter);
    }
    private void initListener(){
        topLeftBtn.setOnClickListener(this);
        csvSearch.addTextChangedListener(this);
        lvSearch.setOnItemClickListener(this);
        csvSearch.setOnSearchModeChangeListener(mOnSearchModeChangeListener);
    }
    /**
     * Index 0 inflates the left segment and 1 the right one; any other index returns null.
     */
    private View getIndicator(@IntRange(from = 0,to = 1)int index,String tag){
        TextView textView = null;
        switch(index){
            case 0:
                textView = (TextView)getLayoutInflater().inflate(R.layout.oa_indicator_left_segment,mTabWidget,false);
                break;
            case 1:
                textView = (TextView)getLayoutInflater().inflate(R.layout.oa_indicator_right_segment,mTabWidget,false);
                break;
        }
        if(textView != null){
            textView.setText(tag);
        }
        return textView;
    }
    private CallbackBaseImpl<List<Category>> queryCategoriesCallback = new CallbackBaseImpl<List<Category>>() {
        @Override
        public void onStart() {
            //now we have a progress bar deal with show and hide
        }

        @Override
        public void onFinish() {
            notifyLoaded();
        }

        @Override
        public void onSuccess(List<Category> categoryList) {
            //give this value to AllWorkFlowFragment to update structure tree
            setCategoryList(categoryList);
            // If the fragment isn't created yet, nothing is pushed to it; the list is still held
            // in mCategoryList and reachable through getCategoryList().
            AllWorkFlowFragment allWorkFlowFragment= (AllWorkFlowFragment) getSupportFragmentManager().findFragmentByTag(allTag);
            logger.d("allWorkFlowFragment = "+allWorkFlowFragment);
            if(allWorkFlowFragment!=null){
                allWorkFlowFragment.updateCategory(categoryList);
            }
        }

        @Override
        public void onFailed(int statusCode, String errMsg) {
            logger.d(errMsg);
            // process returns whether it handled the status code; on a successful re-login the
            // query is sent again, and its new handle replaces the old one under the same tag.
            boolean isProcessed=ErroCodeProcess.process(SponsorActivity.this, statusCode, errMsg, new AuthCodeDialog.ILoginCallback() {
                @Override
                public void onLoginSuccess() {
                    //login success then request
                    queryCategories();
                }

                @Override
                public void onLoginFailed() {
                    //do nothing
                }
            });
            // Codes the processor doesn't handle fall back to a toast with the server's message.
            if(!isProcessed){
                ToastUtil.show(mContext, errMsg);
            }
        }
    };
    private void queryCategories(){
        // A null handle is not stored, as putHandleToMap skips null.
        IDataRequestHandle queryCategoriesHandle= oaModel.queryCategories(queryCategoriesCallback);
        putHandleToMap("queryCategoriesHandle", queryCategoriesHandle);
    }

    private void notifyLoaded(){
        // Sent from onFinish rather than onSuccess. Without ALL_LOADED, update() never hides the
        // progress bar.
        SponsorObservable.getInstance().notifyLoaded(SponsorObservable.ALL_LOADED);
    }

    /**
     * Shows exactly one of the tab content frame and the search view.
     */
    public void showSearchResult(boolean isShow){
        if(isShow){
            flTabContent.setVisibility(View.GONE);
            mSearchView.setVisibility(View.VISIBLE);
        }else{
            mSearchView.setVisibility(View.GONE);
            flTabContent.setVisibility(View.VISIBLE);
        }
    }
    // case-insensitive match on the work flow name
    private void search(@NonNull String content){
        searchedWorkFlowList.clear();
        // Both sides are upper-cased, so the query "lea" matches the name "Leave request", since
        // "LEAVE REQUEST" contains "LEA"; work flows with a null name never match.
        content=content.toUpperCase();
        for (WorkFlow workFlow : allWorkFlowList) {
            String modelName=workFlow.getModelName();
            if(modelName!=null&&modelName.toUpperCase().contains(content)){
                searchedWorkFlowList.add(workFlow);
            }
        }
        // Needed because the list was changed in place; without it the ListView keeps showing
        // stale rows.
        searchAdapter.notifyDataSetChanged();
    }
    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.left_btn){
            this.finish();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every handle still in the map.
        cancelHandle();
        if(mSponsorObservable!=null){
            // The observable comes from getInstance and outlives this activity; without removal it
            // would keep notifying this destroyed instance.
            mSponsorObservable.deleteObserver(this);
        }
        ActivityStackManager.getStackManager().popActivity(this);
    }

    @Override
    public void putHandleToMap(String tag, IDataRequestHandle handle) {
        if(mHandleMap==null){
            mHandleMap=new HashMap<>();
        }
        if(handle!=null){
            mHandleMap.put(tag, handle);
        }
    }

    @Override
    public void cancelHandle() {
        if(mHandleMap!=null){
            for (IDataRequestHandle handle : mHandleMap.values()) {
                handle.cancel();
            }
        }
    }

    private void showProgressBar(){
        progressBar.setVisibility(View.VISIBLE);
    }
    private void hideProgressBar(){
        progressBar.setVisibility(View.GONE);
    }

    /**
     * COMMON_LOADED and ALL_LOADED each mark one tab's data as arrived, and the progress bar is
     * replaced by the content only once both are set, whichever comes first. This class sends only
     * ALL_LOADED. Other values are ignored.
     */
    @Override
    public void update(Observable observable, Object data) {
        if(observable instanceof SponsorObservable){
            // The notification argument must be an Integer; null or any other type throws here.
            int mode=(Integer)data;
            switch(mode){
                case SponsorObservable.COMMON_LOADED:
                    isCommonLoaded=true;
                    break;
                case SponsorObservable.ALL_LOADED:
                    isAllLoaded=true;
                    break;
            }
            // For example, ALL_LOADED alone sets only isAllLoaded and nothing is shown; the
            // content appears when COMMON_LOADED also arrives, in either order, and any later
            // notification repeats the same hide and show.
            if(isCommonLoaded&&isAllLoaded){
                //hide progress bar and show all content
                hideProgressBar();
                setContentVisiable(true);
            }
        }
    }

    public List<Category> getCategoryList() {
        return mCategoryList;
    }

    /**
     * The search list is cleared first so repeated successes don't duplicate entries; only
     * categories whose getIsParent is false become work flows, with id as modelId and name as
     * modelName. A null list throws in the loop.
     */
    public void setCategoryList(List<Category> categoryList) {
        this.mCategoryList = categoryList;
        allWorkFlowList.clear();
        for (Category category : categoryList) {
            if(!category.getIsParent()){
                WorkFlow workFlow=new WorkFlow();
                workFlow.setModelId(category.getId());
                workFlow.setModelName(category.getName());
                allWorkFlowList.add(workFlow);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
    /**
     * Reads the search view's text when it runs, not the Editable passed to afterTextChanged, so
     * it always searches the latest text.
     */
    Runnable mSearchRun = new Runnable(){
        @Override
        public void run() {
            search(csvSearch.getSearchText().toString());
        }
    };
    @Override
    public void afterTextChanged(Editable s) {
        logger.d("s = "+s);
        // Each change removes the pending search and posts it again, so typing "abc" quickly runs
        // one search for "abc" 200 ms after the last key.
        mHandler.removeCallbacks(mSearchRun);
        mHandler.postDelayed(mSearchRun,SEARCH_DELAY);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only lvSearch registers this listener, so the item is a WorkFlow from the search
        // results.
        WorkFlow workFlow=(WorkFlow)parent.getItemAtPosition(position);
        jumpToSponsorDetailPage(workFlow);
    }
    private void jumpToSponsorDetailPage(WorkFlow workFlow){
        Intent intent=new Intent(mContext,SponsorDetailActivity.class);
        Bundle bundle=new Bundle();
        // The detail page receives the simple name of AllWorkFlowFragment as the previous class,
        // this activity's Class as a Serializable, and the chosen work flow's id and name.
        bundle.putString("preClassName", AllWorkFlowFragment.class.getSimpleName());
        bundle.putSerializable("rootActivityClass",SponsorActivity.class);
        bundle.putString("modelId",workFlow.getModelId());
        bundle.putString("modelName",workFlow.getModelName());
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
