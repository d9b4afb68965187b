/*
 * Shows a department tree in a pull-to-refresh list and filters its leaf nodes by a search key.
 * onResume reads the username argument, looks up that account and takes its ContactsManager.
 * getData fills the list from the manager's tree or calls init, and pull-to-refresh calls update.
 * Results arrive on the main thread as a ContactsUpdateEvent through EventBus; the handler
 * rebuilds the flat node list, ends the refresh and hides the progress dialog. Searching runs
 * through a SearchHandler and matches leaves by name, email or pinyin initials.
 */
package com.alvedex.android.mail.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alvedex.android.libs.http.AlvedexValidate;
import com.alvedex.android.libs.manager.DialogManager;
import com.alvedex.android.libs.widget.SearchHandler;
import com.alvedex.android.mail.R;
import com.alvedex.android.mail.adapter.AlvedexDepartmentAdapter;
import com.alvedex.android.mail.common.MailErrorProcessor;
import com.alvedex.android.mail.data.AlvedexAccount;
import com.alvedex.android.mail.data.DataManager;
import com.alvedex.android.mail.event.ContactsUpdateEvent;
import com.alvedex.android.mail.manager.ContactsManager;
import com.alvedex.android.mail.manager.MixContactManager;
import com.alvedex.android.mail.model.TreeNodeModel;
import com.alvedex.android.mail.plugin.http.AlvedexMailHttpClient;
import com.alvedex.android.mail.plugin.pingyin.PinyinHelper;
import com.alvedex.android.mail.util.Util;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torrivia.android.basic.plugin.widget.TreeListView.Node;
import com.torrivia.android.basic.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class DepartmentFragment extends Fragment {

    private AlvedexDepartmentAdapter mAdapter;
    private PullToRefreshListView departListView;
    private ContactsManager mContactsManager;
    private AlvedexMailHttpClient mHttpClient;

    /**
     * Holds the latest tree from the manager. updateList refills it, and onDestroy empties it.
     */
    private List<TreeNodeModel.TreeNode> mTreeNodeList = new ArrayList<TreeNodeModel.TreeNode>();

    /**
     * Flattened pre-order list from DepartNode.convetToList. updateList replaces it with a new
     * list rather than changing the old one, so searches read whatever list is current.
     */
    private List<Node> mAllNodeList = new ArrayList<Node>();
    private List<Node> mResultList = new ArrayList<Node>();
    private ListView mExpandableListView;
    private AlvedexAccount currentUser;

    public static DepartmentFragment getInstance() {
        DepartmentFragment fragment = new DepartmentFragment();

        return fragment;
    }

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The guard is needed because the view can be created again for the same fragment while
        // the earlier registration remains, and EventBus rejects registering the same subscriber
        // twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        View v = inflater.inflate(R.layout.alvedex_fragment_department, null);

        departListView = (PullToRefreshListView) v.findViewById(R.id.department_list);
        departListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        departListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase<ListView> refreshView) {
                // Relies on onResume having set mContactsManager. The outcome comes back later as
                // a ContactsUpdateEvent, which ends the refresh.
                mContactsManager.update();
            }
        });
        mExpandableListView = departListView.getRefreshableView();

        initListView();
        return v;
    }

    private void initListView() {

        try {
            // The adapter starts bound to the empty mAllNodeList; updateList and searchData hand
            // it each later list.
            mAdapter = new AlvedexDepartmentAdapter(getActivity(), mExpandableListView, mAllNodeList, 2);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        mExpandableListView.setAdapter(mAdapter);

    }

    private void checkNetwork() {
        if (Util.isNetworkNotAvaliable(getActivity())) {
            ToastUtil.showToast(R.string.mail_bad_net);
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    public void refresh() {

        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

    }

    void checkUpdate() {
        // The progress dialog appears only when the manager reports that an update is due, and
        // onEventMainThread hides it.
        if (mContactsManager.checkUpdate()) {
            showLoading();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Bundle bundle = getArguments();
        // Needs arguments that carry a username key; without any arguments, bundle is null here.
        String userName = bundle.getString("username");

        DataManager dataManager = DataManager.getInstance(getActivity().getApplicationContext());
        currentUser = dataManager.getAccount(userName);
        mHttpClient = AlvedexMailHttpClient.getInstance(getActivity().getApplicationContext(), currentUser);
        mContactsManager = MixContactManager.getInstance(getActivity().getApplicationContext()).getContactsManager(currentUser);

        checkUpdate();
    }


    public void onEventMainThread(ContactsUpdateEvent event) {

        // Events for other accounts are ignored, but hideLoading below still runs for every event.
        if (event.userName.equals(currentUser.username)) {

            // Rebuilds from the manager's tree on both success and failure.
            updateList(mContactsManager.getTreeNodeList());

            if (AlvedexValidate.isSuccess(event.errCode)) {
                departListView.onRefreshComplete(true, true);
            } else {
                departListView.onRefreshComplete(true, false);

                // MailErrorProcessor handles the error first, and the raw message is toasted only
                // when it returns false.
                boolean isProcessed = MailErrorProcessor.processError(getActivity(), currentUser.username, event.errCode, event.errMsg);
                if (!isProcessed) {
                    ToastUtil.showToast(event.errMsg);
                }
            }
        }

        hideLoading();
    }

    /**
     * Rebuilds the flat list, then searchData(null) leaves search mode, so any active filter is
     * dropped and the full list shows collapsed.
     */
    private void updateList(List<TreeNodeModel.TreeNode> treeNodeList) {
        mTreeNodeList.clear();
        mTreeNodeList.addAll(treeNodeList);
        mAllNodeList = DepartNode.convetToList(mTreeNodeList);
        mAdapter.updateListView(mAllNodeList);
        searchData(null);
    }

    private boolean isFirst = true;

    public void getData() {

        // isFirst lets only the first call do anything. When the manager has no tree yet, init is
        // called, and the list fills only through updateList, which onEventMainThread reaches.
        if (isFirst) {
            isFirst = false;
            List<TreeNodeModel.TreeNode> departList = mContactsManager.getTreeNodeList();
            if (departList != null && !departList.isEmpty()) {
                updateList(departList);
            } else {
                mContactsManager.init();
            }
        }
    }

    private void showPullLoading() {
        departListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        departListView.setRefreshing();
    }


    void showLoading() {
        DialogManager.showProgressDialog(getActivity(), null);
    }

    void hideLoading() {
        DialogManager.dismissDialog();
    }

    /**
     * 使用序列化拷贝 由于刚好实现了深拷贝，可以向下转型成其它类型
     *
     * @param src 源对象
     * @return 深拷贝后的对象
     */
    public List<TreeNodeModel.TreeNode> copyBySerialize(List<TreeNodeModel.TreeNode> src) throws IOException,
            ClassNotFoundException {
        // Writes the whole list to an in-memory byte array and reads it back as new objects. Every
        // object reached must be Serializable, or writeObject throws NotSerializableException.
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(byteOut);
        out.writeObject(src);
        ByteArrayInputStream byteIn = new ByteArrayInputStream(byteOut.toByteArray());
        ObjectInputStream in = new ObjectInputStream(byteIn);
        List<TreeNodeModel.TreeNode> dest = (List<TreeNodeModel.TreeNode>) in.readObject();
        return dest;
    }


    SearchHandler<Node> mSearchHanlder = new SearchHandler<Node>() {

        @Override
        protected List<Node> doSearch(
                SearchRunnable searchRunnable,
                String key) {
            // Runs inside the SearchHandler. The key is lowercased here, and isShowChild then also
            // tries upper case.
            return searchNode(mAllNodeList, key.toLowerCase());
        }

        @Override
        protected void onResult(List<Node> result) {
            // The filtered result replaces the adapter's list. searchData with an empty key
            // restores the full list.
            mAdapter.updateListView(result);

        }
    };

    public void searchData(final String key) {
        // An empty or null key leaves search mode and collapses the tree. A non-empty key expands
        // everything, so matches deep in the tree are visible.
        if (TextUtils.isEmpty(key)) {
            mSearchHanlder.cancelSearch();
            mAdapter.setSearchMode(false);
            mAdapter.expandAll(false);
            mAdapter.updateListView(mAllNodeList);
        } else {
            mAdapter.setSearchMode(true);
            mAdapter.expandAll(true);
            mSearchHanlder.search(key);
        }
    }

    List<Node> searchNode(List<Node> list, String key) {

        List<Node> resultList = new ArrayList<Node>();
        for (Node node : list) {
            // Only leaves are tested, so results never contain branch nodes.
            if (!node.isLeaf()) continue;

            // The cast holds because mAllNodeList is only ever filled by DepartNode.convetToList.
            boolean isShow = isShowChild(((DepartNode) node).getTreeNode(), key);
            if (isShow) {
                resultList.add(node);
            }
        }
        return resultList;
    }

    @SuppressLint("DefaultLocale")
    private boolean isShowChild(TreeNodeModel.TreeNode person, String key) {

        boolean isShow = true;
        if (!TextUtils.isEmpty(key)) {

            // A missing email becomes an empty string, so the email checks never read a null
            // field.
            String fullname = person.text;

            String email = "";
            if ((person.attributes != null) && !TextUtils.isEmpty(person.attributes.email)) {
                email = person.attributes.email;
            }

            // A node matches if its text or email contains the key as given, lowercased or
            // uppercased, or if either one's getFirstPinyin result, uppercased, starts with the
            // uppercased key. For key "zh" from doSearch, text containing "zh" or "ZH" matches,
            // and so does text whose first pinyin starts with "ZH".
            if (!fullname.contains(key) &&
                    !fullname.contains(key.toLowerCase()) &&
                    !fullname.contains(key.toUpperCase()) &&
                    !PinyinHelper.getFirstPinyin(fullname).toUpperCase().startsWith(key.toUpperCase()) &&

                    !email.contains(key) &&
                    !email.contains(key.toLowerCase()) &&
                    !email.contains(key.toUpperCase()) &&
                    !PinyinHelper.getFirstPinyin(email).toUpperCase().startsWith(key.toUpperCase())

                    ) {

                isShow = false;
            }
        }

        return isShow;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // selectedTreeNodes is static state on TreeNodeModel. It is cleared and then set to null
        // here, so any code reading it afterwards sees null.
        if (TreeNodeModel.selectedTreeNodes != null) {
            TreeNodeModel.selectedTreeNodes.clear();
            TreeNodeModel.selectedTreeNodes = null;
        }
        mTreeNodeList.clear();
        hideLoading();
        // Stops the search handler so that no result arrives after the fragment is gone.
        mSearchHanlder.destory();
    }
}
