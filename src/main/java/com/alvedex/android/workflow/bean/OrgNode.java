/*
 * Holds one node of an organization tree that also acts as a selectable executor. Tree placement
 * lives in the int nodeId and nodePid, the leaf flag, the string id and parentId, and the children
 * list; person data lives in the nested AttributesEntity. Every IExecutor getter that reads person
 * data returns null when attributes is null, so a node without attributes yields null names,
 * avatar and positions instead of throwing. None of the tree fields are derived from one another
 * here, so callers must set them consistently.
 */
package com.alvedex.android.workflow.bean;

import com.alvedex.android.workflow.interfaces.IExecutor;
import com.alvedex.oatreeview.bean.TreeNodeId;
import com.alvedex.oatreeview.bean.TreeNodeLeaf;
import com.alvedex.oatreeview.bean.TreeNodePid;
import com.utils.entity.SearchElement;
import com.utils.pinyin.PinYin;

import java.io.Serializable;
import java.util.List;

/**
 * 组织机构树
 */
public class OrgNode implements IExecutor {
    /**
     * Integer node key with the tree library's id annotation; it is set separately from the string
     * id, and nothing here keeps the two in step.
     */
    private @TreeNodeId int nodeId;

    /**
     * Integer parent key with the tree library's parent-id annotation, set independently of the
     * string parentId.
     */
    private @TreeNodePid int nodePid;

    /**
     * Leaf flag with the tree library's leaf annotation; it is stored as set and not computed from
     * children or isParent.
     */
    private @TreeNodeLeaf boolean isLeaf;

    /**
     * May be null until set; toString prints children recursively, so the tree must have no cycles
     * for toString to return.
     */
    private List<OrgNode> children;

    private String id;

    private String parentId;

    private String name;

    /**
     * title, url, click, searchkey, object and the icon fields are typed Object, so callers must
     * cast them before use.
     */
    private Object title;

    private boolean open;

    // 节点上显示的小图标
    private Object icon;

    /**
     * Checked state behind setChecked, isChecked and toggle; it is false until set.
     */
    private boolean localChecked;

    private Object url;

    private Object click;

    // 自定义 用于展开后的节点
    private Object iconOpen;

    // 自定义 用于关闭的节点
    private Object iconClose;

    // 自定义 用于叶子节点
    private Object iconSkin;

    // 是否隐藏节点
    private boolean isHidden;

    // 节点是否是parent类型
    private boolean isParent;

    private Object searchkey;

    // 用户基本资料
    private AttributesEntity attributes;

    private Object object;

    /**
     * Created with the node and never replaced in this class, so getPinYinElement returns the same
     * non-null instance on each call, and anything stored in it stays with this node.
     */
    private PinYin.PinYinElement pinYinElement = new PinYin.PinYinElement();

    /**
     * Same lifetime as pinYinElement: one SearchElement per node, returned unchanged by
     * getSearchElement.
     */
    private SearchElement searchElement = new SearchElement();

    /**
     * Prints every field including both helper elements; children print through their own
     * toString, so the output grows with the size of the subtree.
     */
    @Override
    public String toString() {
        return "OrgNode{" +
                "nodeId=" + nodeId +
                ", nodePid=" + nodePid +
                ", isLeaf=" + isLeaf +
                ", id='" + id + '\'' +
                ", parentId='" + parentId + '\'' +
                ", name='" + name + '\'' +
                ", title=" + title +
                ", open=" + open +
                ", icon=" + icon +
                ", localChecked=" + localChecked +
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
                ", pinYinElement=" + pinYinElement +
                ", searchElement=" + searchElement +
                '}';
    }

    /**
     * Returns null both when attributes is missing and when the entity holds no avatar.
     */
    @Override
    public String getHeadPortrait() {
        return attributes == null ? null:attributes.getHeadPortrait();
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

    public boolean isLeaf() {
        return isLeaf;
    }

    public void setIsLeaf(boolean isLeaf) {
        this.isLeaf = isLeaf;
    }

    public List<OrgNode> getChildren() {
        return children;
    }

    public void setChildren(List<OrgNode> children) {
        this.children = children;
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

    public boolean isOpen() {
        return open;
    }

    public Object getIcon() {
        return icon;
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

    public boolean isHidden() {
        return isHidden;
    }

    public boolean isParent() {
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

    /**
     * Not an IExecutor override; returns the login name from attributes, or null when there are no
     * attributes.
     */
    public String getUserName() {
        return attributes == null ? null:attributes.getUsername();
    }

    @Override
    public String getFullName() {
        return attributes == null ? null:attributes.getFullName();
    }

    @Override
    public void setChecked(boolean checked) {
        this.localChecked = checked;
    }

    @Override
    public boolean isChecked() {
        return localChecked;
    }

    /**
     * Flips the state through setChecked rather than writing the field, so any change to
     * setChecked also applies here; two calls restore the original state.
     */
    @Override
    public void toggle() {
        setChecked(!localChecked);
    }

    /**
     * Returns the same value as getFullName, since both read attributes.getFullName(), and null
     * when attributes is null.
     */
    @Override
    public String getOrigName() {
        return attributes == null ? null:attributes.getFullName();
    }

    @Override
    public PinYin.PinYinElement getPinYinElement() {
        return pinYinElement;
    }

    @Override
    public SearchElement getSearchElement() {
        return searchElement;
    }

    /**
     * Returns the entity's own list, not a copy, so changes a caller makes show on this node; null
     * when there are no attributes.
     */
    @Override
    public List<Position> getPositions() {
        return attributes == null ? null:attributes.getPositions();
    }

    /**
     * Person data attached to a node; it is serializable on its own, and its toString labels
     * username as userName and positions as positionList.
     */
    public static class AttributesEntity implements Serializable {
        private String username;

        private String fullName;

        private String headPortrait;

        private List<Position> positions; // 职位

        @Override
        public String toString() {
            return "AttributesEntity{" +
                    "userName='" + username + '\'' +
                    ", fullName='" + fullName + '\'' +
                    ", headPortrait='" + headPortrait + '\'' +
                    ", positionList=" + positions +
                    '}';
        }

        public String getHeadPortrait() {
            return headPortrait;
        }

        public void setHeadPortrait(String headPortrait) {
            this.headPortrait = headPortrait;
        }

        public List<Position> getPositions() {
            return positions;
        }

        public void setPositions(List<Position> positions) {
            this.positions = positions;
        }

        public String getFullName() {
            return fullName;
        }

        public void setFullName(String fullName) {
            this.fullName = fullName;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getUsername() {
            return username;
        }
    }

}
