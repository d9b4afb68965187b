/*
 * Describes one node of a category tree. The string id and parentId link nodes by value, while the
 * children list nests them directly. nodeId, notePid, isLeaf and name carry the annotations from
 * the oatreeview package. Nothing in the class derives the int ids from the string ones or keeps
 * children consistent with parentId, so whoever builds the list fills both. The many Object-typed
 * fields accept any value and are only printed by toString.
 */
package com.alvedex.android.workflow.bean;

import com.alvedex.oatreeview.bean.TreeNodeId;
import com.alvedex.oatreeview.bean.TreeNodeLabel;
import com.alvedex.oatreeview.bean.TreeNodeLeaf;
import com.alvedex.oatreeview.bean.TreeNodePid;

import java.io.Serializable;
import java.util.List;

public class Category implements Serializable{


    /**
     * Tree节点在列表中的id，这里必须为int
     */
    @TreeNodeId
    private int nodeId;
     /** Tree父节点在列表中的id */
     @TreeNodePid
     private int notePid;
     /**
      * Set independently of isParent. Nothing checks that the two agree, so a node can be marked
      * both leaf and parent.
      */
     @TreeNodeLeaf
     private boolean isLeaf;
     /**
      * The string identifiers are never converted to nodeId or notePid anywhere in this class.
      */
     private String id;
    private String parentId;
    @TreeNodeLabel
     private String name;
    private Object title;
    private boolean open;
    private Object icon;
    /**
     * A plain flag with a matching getter and setter. Unlike CaseStep, this class does not
     * implement Checkable.
     */
    private boolean checked;
    private Object url;
    private Object click;
    private Object iconOpen;
    private Object iconClose;
    private Object iconSkin;
    private boolean isHidden;
    private boolean isParent;
    private Object searchkey;
    private AttributesEntity attributes;
    private Object object;
    /**
     * Nests child nodes of the same type, and toString prints them recursively. A node placed
     * inside its own subtree therefore makes toString recurse without end.
     */
    private List<Category> children;

    public int getNodeId() {
        return nodeId;
    }

    public void setNodeId(int nodeId) {
        this.nodeId = nodeId;
    }

    public int getNotePid() {
        return notePid;
    }

    public void setNotePid(int notePid) {
        this.notePid = notePid;
    }

    public boolean isLeaf() {
        return isLeaf;
    }

    public void setIsLeaf(boolean isLeaf) {
        this.isLeaf = isLeaf;
    }

    @Override
    public String toString() {
        // Leaves out nodeId, notePid and isLeaf, so logged output does not show the tree-view ids.
        // Children are printed in full through the list's own toString.
        return "Category{" +
                "id='" + id + '\'' +
                ", parentId='" + parentId + '\'' +
                ", name='" + name + '\'' +
                ", title=" + title +
                ", open=" + open +
                ", icon=" + icon +
                ", checked=" + checked +
                ", url=" + url +
                ", click=" + click +
                ", iconOpen=" + iconOpen +
                ", iconClose=" + iconClose +
                ", iconSkin=" + iconSkin +
                ", isHidden=" + isHidden +
                ", isParent=" + isParent +
                ", searchkey=" + searchkey +
                ", attributes=" + attributes +
                ", object=" + object +
                ", children=" + children +
                '}';
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTitle(Object title) {
        this.title = title;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public void setIcon(Object icon) {
        this.icon = icon;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setUrl(Object url) {
        this.url = url;
    }

    public void setClick(Object click) {
        this.click = click;
    }

    public void setIconOpen(Object iconOpen) {
        this.iconOpen = iconOpen;
    }

    public void setIconClose(Object iconClose) {
        this.iconClose = iconClose;
    }

    public void setIconSkin(Object iconSkin) {
        this.iconSkin = iconSkin;
    }

    public void setIsHidden(boolean isHidden) {
        this.isHidden = isHidden;
    }

    public void setIsParent(boolean isParent) {
        this.isParent = isParent;
    }

    public void setSearchkey(Object searchkey) {
        this.searchkey = searchkey;
    }

    public void setAttributes(AttributesEntity attributes) {
        this.attributes = attributes;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public void setChildren(List<Category> children) {
        this.children = children;
    }

    public String getId() {
        return id;
    }

    public String getParentId() {
        return parentId;
    }

    public String getName() {
        return name;
    }

    public Object getTitle() {
        return title;
    }

    public boolean getOpen() {
        return open;
    }

    public Object getIcon() {
        return icon;
    }

    public boolean getChecked() {
        return checked;
    }

    public Object getUrl() {
        return url;
    }

    public Object getClick() {
        return click;
    }

    public Object getIconOpen() {
        return iconOpen;
    }

    public Object getIconClose() {
        return iconClose;
    }

    public Object getIconSkin() {
        return iconSkin;
    }

    public boolean getIsHidden() {
        return isHidden;
    }

    public boolean getIsParent() {
        return isParent;
    }

    public Object getSearchkey() {
        return searchkey;
    }

    public AttributesEntity getAttributes() {
        return attributes;
    }

    public Object getObject() {
        return object;
    }

    public List<Category> getChildren() {
        return children;
    }

    /**
     * Static, so it can be created and serialized without an enclosing Category. It has to be
     * Serializable itself because Category holds it in a non-transient field.
     */
    public static class AttributesEntity  implements Serializable{
        /**
         * Typed Object, unlike the String domainId used elsewhere, so callers cast it before use.
         */
        private Object domainId;
        private String path;

        @Override
        public String toString() {
            return "AttributesEntity{" +
                    "domainId=" + domainId +
                    ", path='" + path + '\'' +
                    '}';
        }

        public void setDomainId(Object domainId) {
            this.domainId = domainId;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public Object getDomainId() {
            return domainId;
        }

        public String getPath() {
            return path;
        }
    }
}
