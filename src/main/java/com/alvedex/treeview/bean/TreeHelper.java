/*
 * Builds and updates a tree of department and contact Node objects from FileBean rows.
 * getSortedDeptNodes links department rows, registers each node by id in departMap and returns the
 * expanded roots. getSortedContactNodes must run afterwards: it finds each contact's department in
 * that map and records the contact in userMap. Status updates walk userMap, then reorder the
 * children of affected departments. filterVisibleNode flattens the tree into displayable rows.
 * Updates and flattening lock TreeHelper.class, as does the synchronized static convetData2Node.
 */
package com.alvedex.treeview.bean;

import android.text.TextUtils;

import com.brivazo.im.libs.R;
import com.utils.pinyin.PinYin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TreeHelper {
    private static final String TAG = TreeHelper.class.getName();

    /**
     * Only roots with an empty parent id are returned, and addNode records each department's child
     * count, which contact insertion depends on.
     */
    public static List<Node> getSortedDeptNodes(List<FileBean> departDatas, Map<String,Node>departMap,final int defaultExpandLevel,boolean isSearchMode) throws IllegalArgumentException, IllegalAccessException {
        List<Node> nodes=convetData2Node(departDatas, departMap);
        List<Node> rootNodes=getRootNodes(nodes);
        for (Node node : rootNodes) {
            addNode(node, defaultExpandLevel, 1,isSearchMode);
        }
        return rootNodes;

    }

    public static void getSortedContactNodes(List<FileBean> contactDatas, Map<String,Node>departMap,Map<String,Node>userMap,final int defaultExpandLevel,boolean isSearchMode) throws IllegalArgumentException, IllegalAccessException {
        for (FileBean bean : contactDatas) {
            Node departNode = departMap.get(bean.parentId);
            if (null != departNode) {
                Node childNode=new Node(bean.leafId,bean._id,bean.parentId,bean.name,bean.status,bean.leaf,bean.avatar,bean.duty,bean.pinYinElement,bean.priority);
                List<Node>childNodeList=departNode.getChildren();
                // Contacts go before the trailing sub-departments. Example: two sub-departments
                // give deptCnt 2. The first contact is inserted at 2-2=0, and the next at 3-2=1,
                // so contacts keep arrival order ahead of departments.
                int insertPosition=childNodeList.size()-departNode.getDeptCnt();
                childNodeList.add(insertPosition, childNode);
                childNode.setParent(departNode);
                // The key joins id and parent id, so one contact under two departments gets two
                // entries.
                userMap.put(childNode.getId()+childNode.getpId(), childNode);
                departNode.addLeaf(childNode.getId(), childNode);
            }
        }
    }
    /**
     * Every contact in userMap gets its status from the map, or 2 when its leaf id is absent. Each
     * affected parent is then re-sorted once.
     */
    public static void updateContactStatus(Map<String,Node> userMap,Map<Integer,Integer> nowUserStatus){
        synchronized (TreeHelper.class){
            if(null!=userMap && null!=nowUserStatus ) {
                // Keyed by parent id, so a department with many changed contacts is sorted only
                // once.
                Map<String,Node>departMap=new ConcurrentHashMap<>();
                List<Node>userNodes=new ArrayList<>(userMap.values());
                for (int i=userMap.size()-1;i>=0;i--) {
                    Node node=userNodes.get(i);
                    int key=node.getLeafId();
                    if (nowUserStatus.containsKey(key)) {
                        int newStatus=nowUserStatus.get(key);
                        node.updateOnlineLeaf(node.getLeafId(),newStatus);
                        if(null!=node.getParent()){
                            departMap.put(node.getpId(), node.getParent());
                        }
                    }else {
                        node.updateOnlineLeaf(node.getLeafId(),2);
                        if(null!=node.getParent()){
                            departMap.put(node.getpId(), node.getParent());
                        }

                    }
                }
                sortDepartTree(departMap);
            }
        }

    }

    /**
     * Same status assignment as updateContactStatus, but through updateOnlineStatus and without
     * re-sorting any department.
     */
    public static void updateSeleContactStatus(Map<String,Node> userMap,Map<Integer,Integer> nowUserStatus){
        synchronized (TreeHelper.class){
            if(null!=userMap && null!=nowUserStatus ) {
                List<Node>userNodes=new ArrayList<>(userMap.values());
                for (int i=userMap.size()-1;i>=0;i--) {
                    Node node=userNodes.get(i);
                    int key=node.getLeafId();
                    if (nowUserStatus.containsKey(key)) {
                        int newStatus=nowUserStatus.get(key);
                        node.updateOnlineStatus(node.getLeafId(),newStatus);
                    }else {
                        node.updateOnlineStatus(node.getLeafId(),2);
                    }//气球蓝  分辨是不是在线.
                }
            }
        }

    }

    /** 只包括部门结点
     * @param allNode
     */
    public static void initDepartStatus(List<Node> allNode){
        // Recursion descends only through departments; leaves are neither reset nor visited.
        for (Node node : allNode) {
            if(!node.isLeaf()){
                node.isChildStatusChange=false;
                List<Node>childNodes=node.getChildren();
                if(null!=childNodes)
                    initDepartStatus(childNodes);
            }
        }
    }

    /**
     * Each department's children are rebuilt as status-1 leaves sorted by pinyin, then other
     * leaves sorted, then sub-departments in their existing order. Example: [B offline, dept X, C
     * online, A online] becomes [A, C, B, X]. Keeping departments last keeps the insert index in
     * getSortedContactNodes valid.
     */
    public static void sortDepartTree(Map<String,Node> departMap){
        List<Node> onlineNodeList =new ArrayList<>();
        List<Node> offlineNodeList=new ArrayList<>();
        List<Node> departNodeList=new ArrayList<>();
        List<Node> departNode=new ArrayList<>(departMap.values());
        for (int i = 0; i < departNode.size(); i++) {
            Node node=departNode.get(i);
            // The three bucket lists are shared across departments and emptied each pass, while
            // sortNode is created fresh for each.
            onlineNodeList.clear();
            offlineNodeList.clear();
            departNodeList.clear();
            if(null!=node.getChildren()){
                for (Node child : node.getChildren()) {
                    if(child.isLeaf()){
                        if(child.getStatus() ==1)
                            onlineNodeList.add(child);
                        else
                            offlineNodeList.add(child);
                    }else {
                        departNodeList.add(child);
                    }
                }
                node.getChildren().clear();
                List<Node> sortNode=new ArrayList<>();
                if(!onlineNodeList.isEmpty()){
                    sortNodeList(onlineNodeList);
                    sortNode.addAll(onlineNodeList);
                }
                if(!offlineNodeList.isEmpty()){
                    sortNodeList(offlineNodeList);
                    sortNode.addAll(offlineNodeList);
                }
                if(!departNodeList.isEmpty())
                    sortNode.addAll(departNodeList);
                node.setChildren(sortNode);
            }
        }
        departNode.clear();
        // The caller's map is emptied, so it must be refilled before the next call.
        departMap.clear();
    }

    private static  void sortNodeList(List<Node>nodeList){
        Collections.sort(nodeList, new Comparator<Node>() {
            public int compare(Node entity1, Node entity2) {
                int v = 0;
                // Pinyin is computed lazily on first comparison and stored in the node's element.
                if(entity1.getPinYinElement().pinyin==null)
                    PinYin.getPinYin(entity1.getName(), entity1.getPinYinElement());
                if(entity2.getPinYinElement().pinyin==null)
                    PinYin.getPinYin(entity2.getName(), entity2.getPinYinElement());
                boolean hash1 = entity1.getPinYinElement().pinyin.startsWith("#");
                boolean hash2 = entity2.getPinYinElement().pinyin.startsWith("#");
                // Entries starting with "#" sort after all others. Example: "#x" against "li"
                // returns 1. Otherwise the order is case-insensitive.
                if (hash1 != hash2){
                    v = hash1 ? 1 : -1;
                } else {
                    v = entity1.getPinYinElement().pinyin.compareToIgnoreCase(entity2
                            .getPinYinElement().pinyin);
                }
                return v;
            }
        });
    }

    /**过滤出可见的NODE
     * @param nodes
     * @return
     */
    public static List<Node> filterVisibleNode(List<Node> nodes) {
        List<Node> result = new ArrayList<Node>();
        synchronized (TreeHelper.class){
            for (Node node : nodes) {
                // Pre-order walk: a node's subtree is visited only if the node itself is visible,
                // so collapsing an ancestor hides everything beneath it. Icons are refreshed here
                // so they match the current expand state.
                if (node.isRoot() || node.isParentExpand()) {

                    setNodeIcon(node);
                    result.add(node);
                    if (node.getChildren()!=null){
                        // The recursive call re-enters the same monitor, which Java allows for the
                        // owning thread.
                        List<Node>childResult=filterVisibleNode(node.getChildren());
                        result.addAll(childResult);
                    }
                }

            }
            return result;
        }
    }

    private synchronized static List<Node> convetData2Node(List<FileBean> datas,
                                        Map<String,Node> departMap) throws IllegalAccessException {
        List<Node> nodes = new ArrayList<Node>();
        // Null or empty input returns an empty list and leaves departMap untouched.
        if(null==datas || datas.size()==0){
            return nodes;
        }
        Node node = null;
        // convert to nodes
        for (FileBean t : datas) {
            node = new Node(t.leafId,t._id, t.parentId, t.name, t.status, t.leaf, t.avatar, t.duty, t.pinYinElement,t.priority);
            nodes.add(node);
            // A duplicate _id overwrites the earlier map entry, while both nodes stay in the list.
            departMap.put(t._id, node);
        }
        for (int i = 0; i < nodes.size(); i++)
        {
            Node n = nodes.get(i);
            // Each pair is checked once in both directions. A child is attached only when the
            // would-be parent is not a leaf.
            for (int j = i+1; j < nodes.size(); j++)
            {
                Node m = nodes.get(j);
                if (m.getpId().equals(n.getId()))
                {
                    if (!n.isLeaf()) {
                        n.getChildren().add(m);
                    }
                    if (!n.isLeaf()) {
                        m.setParent(n);
                    }
                } else if (m.getId().equals(n.getpId()))
                {
                    if (!m.isLeaf()) {
                        m.getChildren().add(n);
                    }
                    if (!m.isLeaf()) {
                        n.setParent(m);
                    }
                }
            }
        }

        for (Node n : nodes) {
            setNodeIcon(n);
        }
        return nodes;
    }

    //获取最根部节点
    private static List<Node> getRootNodes(List<Node> nodes) {
        List<Node> root = new ArrayList<Node>();
        for (Node node : nodes) {
            if (node.isRoot()) {
                // TextUtils.isEmpty treats null as empty. A node whose parent id names an absent
                // row is therefore dropped even if isRoot holds.
                if(TextUtils.isEmpty(node.getpId()))
                    root.add(node);
            }
        }
        return root;
    }

    //判断当前部门下是否有员工,如果有员工,就显示这个部门.
    private static boolean isNeedAdd(Node node){
        // Returns true as soon as any descendant is a leaf. A department with only empty
        // sub-departments returns false.
        boolean needAdd=false;
        if(node.getChildren()==null || node.getChildren().size()==0)
            return needAdd;
        for(Node child:node.getChildren()){
            if(child.isLeaf())
                needAdd=true;
            else
                needAdd=isNeedAdd(child);
            if(needAdd){
                return true;
            }
        }
        return needAdd;
    }

    // 生成树
    private static void addNode(Node node, int defaultExpandLeval, int currentLevel,boolean isSearchMode) {
        // In search mode, a department with no contact below it is skipped entirely: it is not
        // expanded, its deptCnt is not set and its children are not visited. Example: with
        // defaultExpandLevel 1, roots at level 1 expand and level-2 departments stay collapsed
        // unless in search mode.
        if (!isSearchMode || node.isLeaf()||isNeedAdd(node)) {
            if (defaultExpandLeval>=currentLevel||isSearchMode) {
                node.setExpand(true);
            }
            if (!node.isLeaf()) {
                node.setDeptCnt(node.getChildren().size());//设置部门的子部门数量
                for (int i = 0; i < node.getChildren().size(); i++) {
                    addNode(node.getChildren().get(i), defaultExpandLeval, currentLevel + 1,isSearchMode);
                }
            }
        }
    }

    //为节点设图标
    private static void setNodeIcon(Node node) {
        // Leaves get -1; departments get the down or left drawable according to whether they are
        // expanded.
        if (node.isLeaf()) {
            node.setIcon(-1);
        } else {
            if (node.isExpand()) {
                node.setIcon(R.drawable.down);
            } else {
                node.setIcon(R.drawable.left);
            }
        }
    }
}
