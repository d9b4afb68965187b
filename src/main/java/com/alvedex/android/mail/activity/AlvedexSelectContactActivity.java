/*
 * Shows a tabbed contact picker and returns what was chosen to the caller. The "username" extra
 * chooses the account: "all_account" gives the mixed account and one All Contacts tab; a single
 * Mail_HYY account also gets a company or department tab. The fragments store selections in static
 * collections on ContactsModel and TreeNodeModel, which updateTitleName counts and doRightAction
 * packs into the result intent. The search box sends its text to whichever tab selectIndex points
 * at, and onPageSelected keeps selectIndex in step with the pager.
 */
package com.alvedex.android.mail.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;

import com.alvedex.android.libs.widget.CustomSearchView;
import com.alvedex.android.mail.R;
import com.alvedex.android.mail.common.MailApplication;
import com.alvedex.android.mail.data.AlvedexAccount;
import com.alvedex.android.mail.data.DataManager;
import com.alvedex.android.mail.fragment.AllMineContactFragment;
import com.alvedex.android.mail.fragment.DepartmentFragment;
import com.alvedex.android.mail.model.ContactsModel;
import com.alvedex.android.mail.model.MailAccountType;
import com.alvedex.android.mail.model.TreeNodeModel;
import com.torrivia.android.basic.common.PagertabAdapter;
import com.alvedex.widget.tabpag.PagerSlidingTabStrip;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AlvedexSelectContactActivity extends AlvedexBaseFragmentActivity implements ViewPager.OnPageChangeListener {

    private AllMineContactFragment allMineContactFragment;
    private DepartmentFragment departmentFragment;

    private PagerSlidingTabStrip contact_pagertab;
    private ViewPager contact_pagerview;
    private List<String> titles;
    private List<Fragment> fragments;
    private List<Integer> pageRes;
    private PagertabAdapter pagertabAdapter;
    private CustomSearchView csvSearch;
    /**
     * Position of the visible tab: 0 is all contacts, 1 is the department tab, which exists only
     * for a single Mail_HYY account.
     */
    private int selectIndex = 0;
    private AlvedexAccount mAccount;
    private String mUserName;

    @Override
    public void initView() {
        // The "username" extra must be present, because equals is called on it directly; the value
        // "all_account" selects the mixed account instead of a lookup in DataManager.
        mUserName = getIntent().getStringExtra("username");
        if (mUserName.equals("all_account")) {
            mAccount = AlvedexAccount.getMixAccountInstance();
        }else{
            mAccount = DataManager.getInstance(this).getAccount(mUserName);
        }
        MailApplication.appManager.addAcitivity(this);
        setContentView(R.layout.alvedex_activity_selectcontact);
        titles = new ArrayList<>();
        fragments = new ArrayList<>();
        pageRes = new ArrayList<>();
        if (!pageRes.isEmpty()) {
            pageRes.clear();
        }
        // The four icons go to PagertabAdapter together with the titles and fragments.
        pageRes.add(R.drawable.ml_addbook);
        pageRes.add(R.drawable.ml_addbook_grey);
        pageRes.add(R.drawable.ml_organizational);
        pageRes.add(R.drawable.ml_organizational_grey);

        contact_pagertab = (PagerSlidingTabStrip) findViewById(R.id.contact_pagertab);
        contact_pagerview = (ViewPager) findViewById(R.id.contact_pagerview);
        contact_pagertab.requestFocus();

        csvSearch = (CustomSearchView) findViewById(R.id.csv_select_contack_activity_search);
        csvSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke goes to the visible tab: index 0 filters all contacts, and index
                // 1 searches departments, but only for a Mail_HYY account, which is the only case
                // with a second tab.
                int type = mAccount.mailType;
                if (type == MailAccountType.Mail_HYY) {
                    if (selectIndex == 0) {
                        allMineContactFragment.filterData(s.toString());
                    } else if (selectIndex == 1) {
                        departmentFragment.searchData(s.toString());
                    }
                } else {
                    if (selectIndex == 0) {
                        allMineContactFragment.filterData(s.toString());
                    }
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        initData();
    }

    @Override
    public void setTitleBarAction() {
        setTitleName(R.string.mail_choose_contacts);
        addImageLeftAction(R.drawable.ml_icon_left);
        addTextRightAction(getResources().getString(R.string.mail_finish_done));
    }

    @Override
    protected void onDestroy() {
        // The star-contact selection lives in static state on ContactsModel, so it is cleared here
        // to keep it from carrying over into the next picker.
        ContactsModel.clearStarContacts();
        MailApplication.appManager.removeAcitivity(this);
        super.onDestroy();
    }

    /**
     * Builds the titles and fragments in tab order; both lists must stay the same length, as
     * PagertabAdapter receives them side by side.
     */
    public void initData() {
        titles.add(getResources().getString(R.string.mail_all_contact));
        allMineContactFragment = AllMineContactFragment.getInstance();
        Bundle    bundle=new Bundle();
        bundle.putString("username", mUserName);
        allMineContactFragment.setArguments(bundle);

        fragments.add(allMineContactFragment);
        // The department tab is added only for a single account whose mailType is Mail_HYY; for
        // "all_account" or any other type the pager has one page.
        if (!mUserName.equals("all_account")){
            AlvedexAccount account = DataManager.getInstance(this).getAccount(mUserName);
            int type=account.mailType;
            if (type == MailAccountType.Mail_HYY) {
                titles.add(getResources().getString(R.string.mail_company_contact));
                departmentFragment = DepartmentFragment.getInstance();
                Bundle    departmentbundle=new Bundle();
                departmentbundle.putString("username", mUserName);
                departmentFragment.setArguments(departmentbundle);
                fragments.add(departmentFragment);
            } 
        }
        pagertabAdapter = new PagertabAdapter(getSupportFragmentManager(),
                fragments, titles, pageRes);
        // A limit of 1 with at most two pages keeps both fragments alive, so switching tabs does
        // not recreate them.
        contact_pagerview.setOffscreenPageLimit(1);
        contact_pagerview.setAdapter(pagertabAdapter);
        contact_pagertab.setViewPager(contact_pagerview);
        contact_pagertab.setOnPageChangeListener(this);
    }

    @Override
    public void doRightAction() {
        super.doRightAction();
        // Tree nodes from both models are merged into one HashSet, so a node present in both
        // collections is returned once; TreeNodeModel nodes are included whatever the account
        // type.
        Set<TreeNodeModel.TreeNode> nodeList = new HashSet<>();
        Intent intent = new Intent();
        int mailType = mAccount.mailType;
        if (ContactsModel.selectedTreeNodes != null
                && !ContactsModel.selectedTreeNodes.isEmpty()) {
            nodeList.addAll(ContactsModel.selectedTreeNodes);
        }
        if (TreeNodeModel.selectedTreeNodes != null
                && !TreeNodeModel.selectedTreeNodes.isEmpty()) {
            nodeList.addAll(TreeNodeModel.selectedTreeNodes);
        }
        // The caller receives the chosen contacts as "ContactSet" and the merged nodes as
        // "TreeNodeSet", with RESULT_OK.
        intent.putExtra("ContactSet", (Serializable) ContactsModel.selectedContacts);
        intent.putExtra("TreeNodeSet", (Serializable) nodeList);

        setResult(RESULT_OK, intent);
        finish();
    }
    
    /**
     * Sums the selection for the title; TreeNodeModel nodes count only for Mail_HYY. Example: 2
     * contacts, 1 ContactsModel node and 3 TreeNodeModel nodes show 6 for Mail_HYY and 3 for other
     * types, and a total of 0 shows the plain title.
     */
    public void updateTitleName(){
        int contactSize = 0;
        int type = mAccount.mailType;
        if (type == MailAccountType.Mail_HYY) {

            if (ContactsModel.selectedContacts != null) {
                contactSize += ContactsModel.selectedContacts.size();
            }
            if (ContactsModel.selectedTreeNodes != null) {
                contactSize += ContactsModel.selectedTreeNodes.size();
            }
            if (TreeNodeModel.selectedTreeNodes != null) {
                contactSize += TreeNodeModel.selectedTreeNodes.size();
            }
        }else {
            if (ContactsModel.selectedContacts != null) {
                contactSize += ContactsModel.selectedContacts.size();
            }
            if (ContactsModel.selectedTreeNodes != null) {
                contactSize += ContactsModel.selectedTreeNodes.size();
            }
        }
        if (contactSize > 0) {
            setTitleName(String.format(
                    getResources().getString(R.string.mail_choose_contacts_count),
                    contactSize));
        } else {
            setTitleName(R.string.mail_choose_contacts);
        }
        
        // Refreshes the fragments so their checkmarks match the new counts; the department
        // fragment may be null when its tab was never created.
        allMineContactFragment.refresh();
        if (departmentFragment != null) {
            departmentFragment.refresh();
        }
    }

    public void clearSearchText() {
        csvSearch.setText("");
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The search text is cleared before selectIndex changes, so any text-change callback from
        // clearing is routed to the tab being left, not the new one.
        clearSearchText();
        selectIndex = position;
        int type = mAccount.mailType;
        if (type == MailAccountType.Mail_HYY) {
            // Entering a tab reloads its data; position 1 is handled only for Mail_HYY, the only
            // case where departmentFragment exists.
            switch (position) {
                case 0:
                    allMineContactFragment.getData();
                    break;
                case 1:
                    departmentFragment.getData();
                    break;
            }
        }else {
            switch (position) {
                case 0:
                    allMineContactFragment.getData();
                    break;
            } 
        }
        
    }

}
