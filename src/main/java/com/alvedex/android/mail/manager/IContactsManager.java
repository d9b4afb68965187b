/*
 * Declares the contact operations the rest of the app uses: reading the recent, starred, personal
 * and company lists, driving loading through init, update and reset, and looking up a contact or
 * nickname by email. It also holds the refresh interval and the preference file and key under
 * which the last update time is saved.
 */
package com.alvedex.android.mail.manager;

import com.alvedex.android.mail.data.AlvedexContacts;
import com.alvedex.android.mail.model.ContactsModel;
import com.alvedex.android.mail.model.TreeNodeModel;

import java.util.List;

public interface IContactsManager {
    /**
     * One day in milliseconds: 1000 * 60 * 60 * 24 = 86,400,000, with the multiplication finished
     * in long.
     */
    long DURATION=1000*60*60*24L;
    /**
     * Preference file name and key under which the last update time is stored and later read back
     * to decide on a refresh.
     */
    String SP_CONTACT="CONTACT_UPDATE";
    String KEY_UPDATE_TIME="UPDATE_TIME";

    List<ContactsModel.Contacts> getRecentList();
    List<ContactsModel.Contacts> getStarList();
    List<ContactsModel.Contacts> getPersonList();
    List<TreeNodeModel.TreeNode> getCompanyList();
    List<TreeNodeModel.TreeNode> getTreeNodeList();

    public boolean isInit();
    public void init();
    public void update();

    public void reset();

    AlvedexContacts getContacts(String email);

    String getNickname(String email);

    List<AlvedexContacts> getLocalContactsList();

    void addLocalContacts(AlvedexContacts contacts);
}
