/*
 * Describes one department node of a recursive organization tree. Each OrgStruct holds its
 * children as a list of the same type, tree keys in int nodeId and nodePid marked with the tree
 * library's annotations, and its caption in text marked as the tree label. The nested
 * AttributesEntity adds root and visibility flags, and an Executor can be attached to the node.
 * Nothing here links the int keys, the string id and parentId and the children list, so callers
 * must set them consistently.
 */
package com.alvedex.android.workflow.bean;

import com.alvedex.oatreeview.bean.TreeNodeId;
import com.alvedex.oatreeview.bean.TreeNodeLabel;
import com.alvedex.oatreeview.bean.TreeNodeLeaf;
import com.alvedex.oatreeview.bean.TreeNodePid;

import java.io.Serializable;
import java.util.List;

public class OrgStruct implements Serializable {

    private @TreeNodeId int nodeId;

    private @TreeNodePid int nodePid;

    private AttributesEntity attributes;

    /**
     * Checked flag, read through getChecked rather than an is-prefixed getter.
     */
    private boolean checked;

    private String id;

    private @TreeNodeLeaf boolean leaf;

    private String parentId;

    /**
     * Free-form state string stored as received; this class gives it no fixed values.
     */
    private String state;

    private @TreeNodeLabel String text;

    /**
     * Child departments; may be null, and toString walks them recursively, so the structure must
     * have no cycles for toString to return.
     */
    private List<OrgStruct> children;

    /**
     * Executor attached to the node; toString prints it through its own toString.
     */
    private Executor executor;

    public Executor getExecutor() {
        return executor;
    }

    public void setExecutor(Executor executor) {
        this.executor = executor;
    }

    @Override
    public String toString() {
        return "OrgStruct{" +
                "nodeId=" + nodeId +
                ", nodePid=" + nodePid +
                ", attributes=" + attributes +
                ", checked=" + checked +
                ", id='" + id + '\'' +
                ", leaf=" + leaf +
                ", parentId='" + parentId + '\'' +
                ", state='" + state + '\'' +
                ", text='" + text + '\'' +
                ", children=" + children +
                ", executor=" + executor +
                '}';
    }

    public int getNodeId() {
        return nodeId;
    }

    public void setNodeId(int nodeId) {
        this.nodeId = nodeId;
    }

    public int getNodePid() {
        return nodePid;
    }

    public void setNodePid(int nodePid) {
        this.nodePid = nodePid;
    }

    public void setAttributes(AttributesEntity attributes) {
        this.attributes = attributes;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * isLeaf and getLeaf both return the same leaf field, so either accessor reads one value.
     */
    public boolean isLeaf() {
        return leaf;
    }

    public void setLeaf(boolean leaf) {
        this.leaf = leaf;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setText(String text) {
        this.text = text;
    }

    public AttributesEntity getAttributes() {
        return attributes;
    }

    public boolean getChecked() {
        return checked;
    }

    public String getId() {
        return id;
    }

    public boolean getLeaf() {
        return leaf;
    }

    public String getParentId() {
        return parentId;
    }

    public String getState() {
        return state;
    }

    public String getText() {
        return text;
    }

    public List<OrgStruct> getChildren() {
        return children;
    }

    public void setChildren(List<OrgStruct> children) {
        this.children = children;
    }

    /**
     * 部门属性
     */
    public static class AttributesEntity implements Serializable {
        /**
         * Both flags are false until set; the getters are named getIsRootNode and getIsShow to
         * match the setIsRootNode and setIsShow setters.
         */
        private boolean isRootNode;

        private boolean isShow;

        @Override
        public String toString() {
            return "AttributesEntity{" +
                    "isRootNode=" + isRootNode +
                    ", isShow=" + isShow +
                    '}';
        }

        public void setIsRootNode(boolean isRootNode) {
            this.isRootNode = isRootNode;
        }

        public void setIsShow(boolean isShow) {
            this.isShow = isShow;
        }

        public boolean getIsRootNode() {
            return isRootNode;
        }

        public boolean getIsShow() {
            return isShow;
        }
    }

}
