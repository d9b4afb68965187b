/*
 * Holds a contacts list parsed from the server's "data" key, plus process-wide static selection
 * state: selected contacts, selected tree nodes and starred contacts. Membership is decided by
 * email, not by object equality. Adds first look up an existing entry with the same email, and
 * removes delete whichever stored element has that email. removeDuplicate collapses lists merged
 * from several accounts into one entry per email.
 */
package com.alvedex.android.mail.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.alvedex.android.mail.model.TreeNodeModel.TreeNode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ContactsModel extends BaseModel implements Serializable {
    private static final long serialVersionUID = 1L;

    @JSONField(name = "data")
    public List<Contacts> contactsList;


    public static class Contacts implements Serializable {
        private static final long serialVersionUID = 1L;

        public long _id;                    //通讯录信息记录id
        public String headPortrait;        //联系人头像
        public String contactsLabelId;        //联系人样式标签id
        public String userId;                //联系人id
        public String keyword;                //关键字

        public boolean isShow; //明细是否展开

        public String department;    // 当前联系人部门名称

        public String sex; //联系人性别

        public String domainId;    //域ID

        public String email;    //邮箱

        public String fullName;        //联系人姓名

        public String phone;
        public String sortLetters;
        public long time;       //最近联系人时间

        public int type;
        public int sort;

        public String muteFlag;       //联系人常用状态
        public String contactsId;
        public String contactsType;


    }


    // 已选中的目录树节点
    public static Set<TreeNode> selectedTreeNodes;

    // 已选中的联系人
    public static Set<Contacts> selectedContacts;

    /**
     * Replaced wholesale by addStarContacts and read by isStarContats.
     */
    public static Set<Contacts> starContacts;


    /**
     * An instance method, so MyComparator is an inner class that needs an enclosing ContactsModel;
     * any object other than Contacts or TreeNode sorts as "#".
     */
    private String getSortLetters(Object obj) {
        if (obj instanceof Contacts) {
            Contacts contacts = (Contacts) obj;
            return contacts.sortLetters;
        } else if (obj instanceof TreeNode) {
            TreeNode treeNode = (TreeNode) obj;
            return treeNode.sortLetters;
        }
        return "#";
    }

    /**
     * 自定义比较器
     */
    public class MyComparator implements Comparator<Object> {
        /**
         * Orders by sortLetters using String.compareTo, so "A" comes before "B".
         */
        public int compare(Object lhs, Object rhs) {
            String letter1 = getSortLetters(lhs);
            String letter2 = getSortLetters(rhs);
            return letter1.compareTo(letter2);
        }
    }

    /**
     * Creates the shared set on first use. A contact whose email is already selected is skipped,
     * so selecting two objects both holding a@x keeps only the first.
     */
    public static Set<Contacts> addSelectedContacts(Contacts contacts) {
        if (selectedContacts == null) {
            selectedContacts = new HashSet<Contacts>();
        }

        Contacts containContacts = getContainContacts(contacts);
        if (containContacts == null) {
            selectedContacts.add(contacts);
        }
        return selectedContacts;
    }

    /**
     * Removes the stored element with the same email, which may be a different object than the one
     * passed in.
     */
    public static void removeSelectedContacts(Contacts contacts) {

        if (selectedContacts != null) {
            Contacts containContacts = getContainContacts(contacts);
            if (containContacts != null) {
                selectedContacts.remove(containContacts);
            }
        }
    }

    public static void removeSelectedContacts(String email) {

        if (selectedContacts != null) {
            Contacts containContacts = getContainContacts(email);
            if (containContacts != null) {
                selectedContacts.remove(containContacts);
            }
        }
    }

    /**
     * Clears before adding, so the star set always mirrors the latest list.
     */
    public static void addStarContacts(List<Contacts> contactsList) {
        if (starContacts == null) {
            starContacts = new HashSet<Contacts>();
        }


        starContacts.clear();
        starContacts.addAll(contactsList);
    }

    public static void clearStarContacts() {
        if (starContacts != null) {
            starContacts.clear();
        }
    }

    /**
     * Linear scan by email; a null address or an empty set gives false.
     */
    public static boolean isStarContats(String address) {
        boolean isStar = false;

        if (address != null && starContacts != null && starContacts.size() > 0) {
            Iterator<Contacts> it = starContacts.iterator();
            while (it.hasNext()) {
                Contacts indexContact = it.next();
                if (address.equals(indexContact.email)) {
                    isStar = true;
                    break;
                }

            }
        }

        return isStar;
    }

    /**
     * Unlike addSelectedContacts, this skips the email check, and the HashSet compares Contacts by
     * identity because Contacts does not override equals.
     */
    public static void addAllSelectedContacts(List<Contacts> list) {
        if (selectedContacts == null) {
            selectedContacts = new HashSet<Contacts>();
        }


        selectedContacts.addAll(list);
    }

    public static void clearAllSelectedContacts() {
        if (selectedContacts != null) {
            selectedContacts.clear();
        }
    }

    /**
     * contacts must be non-null, because its email is read directly.
     */
    public static Contacts getContainContacts(Contacts contacts) {


        return getContainContacts(contacts.email);
    }

    /**
     * Returns the first match in the set's iteration order, or null when email is null or nothing
     * is selected.
     */
    public static Contacts getContainContacts(String email) {
        Contacts resultObj = null;
        if (email != null && selectedContacts != null && selectedContacts.size() > 0) {
            Iterator<Contacts> it = selectedContacts.iterator();
            while (it.hasNext()) {
                Contacts indexContact = it.next();
                if (email.equals(indexContact.email)) {
                    resultObj = indexContact;
                    break;
                }

            }
        }
        return resultObj;
    }

    /**
     * Same pattern as addSelectedContacts, keyed by attributes.email.
     */
    public static Set<TreeNode> addSelectedTreeNode(TreeNode item) {
        if (selectedTreeNodes == null) {
            selectedTreeNodes = new HashSet<TreeNode>();
        }

        TreeNode containTreeNode = getContainTreeNode(item);
        if (containTreeNode == null)
            selectedTreeNodes.add(item);
        return selectedTreeNodes;
    }

    public static void removeSelectedTreeNode(TreeNode treeNode) {

        if (selectedTreeNodes != null) {
            TreeNode containTreeNode = getContainTreeNode(treeNode);
            if (containTreeNode != null)
                selectedTreeNodes.remove(containTreeNode);
        }
    }

    public static void removeSelectedTreeNode(String email) {

        if (selectedTreeNodes != null) {
            TreeNode containTreeNode = getContainTreeNode(email);
            if (containTreeNode != null)
                selectedTreeNodes.remove(containTreeNode);
        }
    }

    public static void clearAllSelectedTreeNode() {
        if (selectedTreeNodes != null) {
            selectedTreeNodes.clear();
        }
    }

    public static TreeNode getContainTreeNode(TreeNode treeNode) {
        // A node without attributes gives null, so addSelectedTreeNode always adds such a node.
        if (treeNode != null && treeNode.attributes != null)
            return getContainTreeNode(treeNode.attributes.email);

        return null;
    }

    public static TreeNode getContainTreeNode(String email) {
        TreeNode resultObj = null;
        if (email != null && selectedTreeNodes != null && selectedTreeNodes.size() > 0) {
            Iterator<TreeNode> it = selectedTreeNodes.iterator();
            while (it.hasNext()) {
                TreeNode indexTreeNode = it.next();
                // Stored nodes without attributes are skipped, not matched.
                if (indexTreeNode.attributes != null && email.equals(indexTreeNode.attributes.email)) {
                    resultObj = indexTreeNode;
                    break;
                }

            }
        }
        return resultObj;
    }

    /**
     * Later entries overwrite earlier ones with the same email, and the result follows HashMap
     * order, not input order. For example, [a@x from account 1, b@x, a@x from account 2] becomes
     * two entries, with a@x taken from account 2.
     */
    public static List<Contacts> removeDuplicate(List<Contacts> list) {

        HashMap<String, Contacts> h = new HashMap<String, Contacts>();
        for (Contacts contacts : list) {
            h.put(contacts.email, contacts);
        }

        Collection<Contacts> values = h.values();
        List<Contacts> newList = new ArrayList(values.size());

        for (Contacts contacts : values) {
            newList.add(contacts);
        }
        return newList;
    }

}
