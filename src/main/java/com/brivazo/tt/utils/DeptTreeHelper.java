/*
 * Narrows departments to those reachable from a top-level department through visible, undeleted
 * ancestors, then filters users by status and by membership in those departments. getSortedDeptMap
 * links the qualifying departments with convetData2Tree, takes top-level nodes from getRootNodes
 * and walks each subtree with addNode into the caller's map. getVisibiableUsers and insertUser
 * test users' duties against that map, while isOnline reads a separate login-state map.
 */
package com.brivazo.tt.utils;

import android.text.TextUtils;

import com.alvedex.treeview.bean.Node;
import com.brivazo.tt.DB.entity.DepartmentEntity;
import com.brivazo.tt.DB.entity.DutyInfo;
import com.brivazo.tt.DB.entity.UserEntity;
import com.brivazo.tt.config.DBConstant;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DeptTreeHelper {

    /**
     * 获取展示过的部门树
     */
    public static Map<String, DepartmentEntity> getSortedDeptMap(final Map<String, DepartmentEntity> deptVisibilityMap,
                                                                 Map<String, DepartmentEntity> departMap){
        // deptVisibilityMap is filled in place and the same instance returned, keeping any
        // existing entries. A department whose parent is hidden, deleted or absent is never
        // reached, since only nodes with an empty parent uuid start a walk.
        List<Node> originDate = convetData2Tree(departMap);
        for(Node root: getRootNodes(originDate)){
            addNode(deptVisibilityMap, departMap, root);
        }
        return deptVisibilityMap;
    }

    private static List<Node> convetData2Tree(final Map<String, DepartmentEntity> departMap){
        // 把所有的数据转换为集合类型
        List<Node> tree = new ArrayList<>();

        List<DepartmentEntity> datas = new ArrayList<>(departMap.values());
        if(!datas.isEmpty()){
            // 根据部门列表构造节点列表
            // 节点分为两大类，一类是有子节点，该类必定是父节点；另一类是叶子节点
            for(DepartmentEntity stateData : datas){
                // 联系人状态为正常& 删除状态为正常(未删除)
                if((stateData.getContactStatus() == DBConstant.CONTACT_STATUS_SHOW)
                        && (stateData.getStatus() == DBConstant.DEPT_STATUS_OK)){
                    Node nd = new Node(
                            -1,
                            stateData.getDeptUuid(),
                            stateData.getParentDeptUuid(),
                            stateData.getDepartName(),
                            2,
                            false,/*是否展开*/
                            "",
                            "",
                            null,
                            stateData.getPriority()
                            );
                    tree.add(nd);
                }
            }
            // 生成树形结构
            for(int i = 0; i < tree.size(); ++i){
                // Each pair is compared once with i < j, testing both directions because map order
                // fixes no parent-child order: a child at index 0 and its parent at index 3 are
                // linked by the second branch when i is 0 and j is 3. Cost grows with the square
                // of the department count.
                Node n = tree.get(i);
                for(int j = i + 1; j < tree.size(); ++j){
                    Node m = tree.get(j);
                    // 父 - 子 关系
                    if(m.getpId().equals(n.getId())){
                        if(!n.isLeaf())
                            n.getChildren().add(m);
                        if(!n.isLeaf())
                            m.setParent(n);
                    }else if(m.getId().equals(n.getpId())){ // 子 - 父 关系
                        if(!m.isLeaf())
                            m.getChildren().add(n);
                        if(!m.isLeaf())
                            n.setParent(m);
                    }
                }
            }
        }
        return tree;
    }


    /**
     * 获取树的根部
     */
    private static List<Node> getRootNodes(final List<Node> tree){
        List<Node> root = new ArrayList<>();
        for(Node node : tree){
            // Needs both Node's own root flag and an empty parent uuid; a department pointing at a
            // filtered-out parent fails the second test.
            if(node.isRoot() && TextUtils.isEmpty(node.getpId()))
                root.add(node);
        }
        return root;
    }


    private static void addNode(final Map<String, DepartmentEntity> deprtVisiMaps,
                                final Map<String, DepartmentEntity> deptAllMaps,
                                final Node node){
        // An id missing from the full map ends the walk there, dropping its whole subtree.
        DepartmentEntity dept = deptAllMaps.get(node.getId());
        if(null != dept){
            deprtVisiMaps.put(dept.getDeptUuid(), dept);
            for(int i = 0; i < node.getChildren().size(); ++i)
                addNode(deprtVisiMaps, deptAllMaps, node.getChildren().get(i));
        }
    }

    // 获取可以展示的用户(联系人状态为"正常"&&用户状态为启用&&用户存在可见部门树中)
    public static List<UserEntity> getVisibiableUsers(final List<UserEntity> userEntityList,
                                                             final Map<String, DepartmentEntity> deptVisibilityMaps){
        List<UserEntity> tempUserList = new ArrayList<>();
        if(userEntityList != null){
            // 前提是:
            // 联系人状态为正常
            // 用户状态为启用
            for(UserEntity user : userEntityList){
                // A null input list yields an empty list; peer ids below 10000 are skipped before
                // the status checks.
                if(user.getPeerId() >= 10000){
                    if((user.getContactStatus() == DBConstant.CONTACT_STATUS_SHOW)&&(user.getStatus() == DBConstant.USER_STATUS_ENABLE)){
                        insertUser(user, tempUserList, deptVisibilityMaps);
                    }
                }
            }
        }
        return tempUserList;
    }


    public static void insertUser(UserEntity curentUser, List<UserEntity> userList, Map<String,
            DepartmentEntity> deptVisibilityMaps){
        // The duty list must be non-null, as isEmpty is called on it directly. A user is added at
        // most once, at the first duty in a visible department; a user with no duties is always
        // added.
        List<DutyInfo> dutyList = curentUser.getlistUserDuties();
        if(!dutyList.isEmpty()){
            for(DutyInfo dutyInfo : dutyList){
                if(deptVisibilityMaps.containsKey(dutyInfo.getDepart_uuid())){
                    userList.add(curentUser);
                    break;
                }
            }
        }else{
            userList.add(curentUser);
        }
    }


    public static boolean isOnline(final UserEntity userEntity, final Map<Integer, Integer> user2State){
        // Null arguments give false. A peer id below 10000 counts as online without the map;
        // otherwise only a stored state of exactly 1 counts, so peer 10001 with state 2 or no
        // entry is offline.
        if(null == userEntity || null == user2State)
            return false;
        boolean isOnline = true;
        if(userEntity.getPeerId() >= 10000){
            Integer loginStatus = user2State.get(userEntity.getPeerId());
            if(null == loginStatus || loginStatus != 1)
                isOnline = false;
        }
        return isOnline;
    }
}
