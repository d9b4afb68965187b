/*
 * Flat contact record built from two server shapes, a contacts list entry and a company tree node,
 * through the convert and convertTree helpers. removeDuplicate merges lists that may repeat an
 * address. haveIM checks whether a contact can be reached over IM.
 */
package com.alvedex.android.mail.data;

import android.content.Context;
import android.text.TextUtils;

import com.alvedex.android.ioa.im.IMShare;
import com.alvedex.android.mail.common.MailApplication;
import com.alvedex.android.mail.model.ContactsModel;
import com.alvedex.android.mail.model.TreeNodeModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class AlvedexContacts implements Serializable {

    /**
     * The five values are distinct powers of two, so they can be OR-ed into type as bit flags; the
     * shown code only ever assigns TYPE_COMPANY.
     */
    public static final int TYPE_LOCAL = 16;
    public static final int TYPE_STAR = 8;
    public static final int TYPE_RECENT = 4;
    public static final int TYPE_COMPANY = 2;
    public static final int TYPE_PERSONAL = 1;

    public String email;
    public String nickName;
    public String department;
    public long time;
    public int type;
    public long _id;
    public String starId;
    public String uuid;
    public String portrait;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public long getId() {
        return _id;
    }

    public void setId(long id) {
        this._id = id;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getStarId() {
        return starId;
    }

    public void setStarId(String starId) {
        this.starId = starId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    /**
     * Keeps the input order, one contact per entry; type and time keep their default 0. A null
     * list throws NullPointerException.
     */
    public static List<AlvedexContacts> convertContacts(List<ContactsModel.Contacts> contactsList) {
        List<AlvedexContacts> result = new ArrayList<AlvedexContacts>();
        for (ContactsModel.Contacts contacts : contactsList) {
            AlvedexContacts alvedexContacts = AlvedexContacts.convert(contacts);
            result.add(alvedexContacts);
        }
        return result;
    }

    /**
     * Skips branch nodes and leaves without attributes, then tags every kept contact as
     * TYPE_COMPANY. For example, a department node, a leaf with attributes and a leaf without them
     * give a list of one contact.
     */
    public static List<AlvedexContacts> convertTree(List<TreeNodeModel.TreeNode> companyList) {
        List<AlvedexContacts> result = new ArrayList<>();
        for (TreeNodeModel.TreeNode treeNode : companyList) {
            if (treeNode.leaf && treeNode.attributes != null) {
                AlvedexContacts alvedexContacts = AlvedexContacts.convert(treeNode);
                alvedexContacts.type = TYPE_COMPANY;
                result.add(alvedexContacts);
            }
        }
        return result;
    }

    /**
     * Maps fullName to nickName and userId to uuid; department and starId stay null.
     */
    public static AlvedexContacts convert(ContactsModel.Contacts contacts) {
        AlvedexContacts alvedexContacts = new AlvedexContacts();
        alvedexContacts.setEmail(contacts.email);
        alvedexContacts.setNickName(contacts.fullName);
        alvedexContacts.setUuid(contacts.userId);
        alvedexContacts.setPortrait(contacts.headPortrait);
        return alvedexContacts;
    }

    /**
     * Callers must pass a leaf whose attributes are non-null; a branch node throws
     * RuntimeException, and null attributes throw NullPointerException on the next line. The node
     * id becomes the uuid.
     */
    public static AlvedexContacts convert(TreeNodeModel.TreeNode treeNode) {
        if (!treeNode.leaf) {
            throw new RuntimeException("TreeNode must be a leaf");
        }
        AlvedexContacts alvedexContacts = new AlvedexContacts();
        alvedexContacts.setEmail(treeNode.attributes.email);
        alvedexContacts.setNickName(treeNode.text);
        alvedexContacts.setPortrait(treeNode.attributes.headPortrait);
        alvedexContacts.setUuid(treeNode.id);

        return alvedexContacts;
    }

    /**
     * Keys on email, so for a repeated address the contact that comes later in the input wins. All
     * contacts with a null email collapse into one entry. The result follows HashMap iteration
     * order, not input order: for [a1, b, a2] it holds b and a2 in an unspecified order.
     */
    public static List<AlvedexContacts> removeDuplicate(List<AlvedexContacts> contactses) {
        HashMap<String, AlvedexContacts> map = new HashMap<>();
        for (AlvedexContacts contact : contactses) {
            map.put(contact.getEmail(), contact);
        }

        Collection<AlvedexContacts> filterCollection = map.values();
        List<AlvedexContacts> newList = new ArrayList<>(filterCollection.size());
        for (AlvedexContacts alvedexContacts : filterCollection) {
            newList.add(alvedexContacts);
        }

        return newList;
    }

    /**
     * The checks short-circuit from left to right. An empty uuid returns false without touching
     * MailApplication or IMShare, and the IM user lookup runs only for an address in the same
     * domain.
     */
    public static boolean haveIM(Context context, AlvedexContacts contacts) {
        return !TextUtils.isEmpty(contacts.getUuid()) && MailApplication.getInstance(context).isSameDomain(contacts.getEmail()) && IMShare.getInstance().haveUser(contacts.getUuid());
    }

}
