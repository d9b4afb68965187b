/*
 * Renders the organisation tree for the contact picker through the TreeListView base adapter,
 * which supplies the visible nodes. Leaf nodes become selectable person rows and other nodes
 * become expandable department headers. Each kind keeps its own holder in the view tag, and a
 * recycled view tagged with the other holder type is inflated again, because the two kinds use
 * different layouts. Rows are indented by tree level times a dimension, except person rows in
 * search mode. Person selection reads and writes the same static selection state on ContactsModel
 * and TreeNodeModel that the contacts adapter uses.
 */
package com.alvedex.android.mail.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alvedex.android.mail.R;
import com.alvedex.android.mail.activity.AlvedexSelectContactActivity;
import com.alvedex.android.mail.fragment.DepartNode;
import com.alvedex.android.mail.model.ContactsModel;
import com.alvedex.android.mail.model.TreeNodeModel;
import com.torrivia.android.basic.plugin.widget.TreeListView.Node;
import com.torrivia.android.basic.plugin.widget.TreeListView.TreeListViewAdapter;

import java.util.List;

public class AlvedexDepartmentAdapter extends TreeListViewAdapter<DepartNode>{
    private Context mContext;
    private LayoutInflater mInflater;
    private int mGroupHeight;
    private int mChildHeight;
    private int mLeftPadding;
    boolean isSearchMode=false;

    public AlvedexDepartmentAdapter(Context context, ListView mTree, List<Node> datas, int defaultExpandLevel)
            throws IllegalArgumentException, IllegalAccessException {
        super(context, mTree, datas, defaultExpandLevel);
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        // getDimension returns pixels as a float, which is truncated to int here.
        this.mGroupHeight = (int) context.getResources().getDimension(R.dimen.mail_expand_listview_group_height);
        this.mChildHeight = (int) context.getResources().getDimension(R.dimen.mail_expand_listview_child_height);
        this.mLeftPadding = (int) context.getResources().getDimension(R.dimen.mail_expand_listview_left_padding);
    }

    @Override
    public View getConvertView(Node node, int position, View convertView, ViewGroup parent) {
        // The base adapter asks for one view per visible node: leaves are people, all other nodes
        // are departments.
        if (node.isLeaf()) {
            return getChildView(node, position, convertView, parent);
        } else {
            return getGroupView(node, position, convertView, parent);
        }
    }

    /**
     * Takes effect on the next bind only. Visible rows keep their indentation until the list is
     * refreshed.
     */
    public void setSearchMode(boolean isSearchMode) {
    	this.isSearchMode = isSearchMode;
    }
    
    public View getChildView(Node node, int position, View convertView, ViewGroup parent) {
        boolean needCreateView = false;
        ChildHolder holder = null;
        // A convertView is reused only if it carries a ChildHolder. A department row's view has a
        // GroupHolder tag and the wrong layout.
        if (convertView == null) {
            needCreateView = true;
        } else {
            Object tag = convertView.getTag();
            if(tag instanceof ChildHolder){
                holder = (ChildHolder) tag;
            } else {
                needCreateView = true;
            }
        }
        if (needCreateView){
            convertView = mInflater.inflate(R.layout.alvedex_fragment_department_list_item_child, null);
            holder = new ChildHolder(convertView);
            convertView.setTag(holder);
        }
        holder.update((DepartNode)node);
        return convertView;
    }

    class ChildHolder{
        private LinearLayout layout;
        private ImageView select;
        private TextView name;
        private TextView email;

        public ChildHolder(View v){
            layout=(LinearLayout)v.findViewById(R.id.child_layout);
            select=(ImageView)v.findViewById(R.id.select);
            name=(TextView)v.findViewById(R.id.fullname);
            email=(TextView)v.findViewById(R.id.email);
        }

        public void update(final DepartNode node){
            // The DepartNode wraps the TreeNodeModel.TreeNode that carries the person's name and
            // attributes.
            final TreeNodeModel.TreeNode model = node.getTreeNode();

            if (isSearchMode) {
                layout.setPadding(0, 0, 0, 0);
            } else {
                // Example: with mLeftPadding at 20px, a level-2 leaf is indented 40px. A negative
                // level leaves whatever padding the recycled view already had.
                int level = node.getLevel();
                if (level >= 0) {
                	int paddingLeft=level * mLeftPadding;
                    layout.setPadding(paddingLeft, 0, 0, 0);
                }
            }

            name.setText(model.text);
            if (model.attributes != null && !TextUtils.isEmpty(model.attributes.email)) {
                email.setText(model.attributes.email);
            } else {
                email.setText("");
            }

            //判断当前用户是否已经选择，如果选择则不需要再选择了
            String emailAddr=model.attributes.email;
            // Star contacts get a disabled check. Unlike in the contacts adapter, star status
            // alone does not mark them selected here.
            if(ContactsModel.isStarContats(emailAddr)){
                select.setEnabled(false);
            }else{
                select.setEnabled(true);
            }
            if(ContactsModel.getContainContacts(emailAddr)!=null||
                    TreeNodeModel.getContainTreeNode(emailAddr)!=null||
                    ContactsModel.getContainTreeNode(emailAddr)!=null){
                select.setSelected(true);
            }else{
                select.setSelected(false);
            }

            layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(!ContactsModel.isStarContats(model.attributes.email)){
                        String email=model.attributes.email;
                        // An unselected person is added through TreeNodeModel.addSelectedTreeNode.
                        // A person already held in any of the three selections is removed from all
                        // of them by email.
                        if(ContactsModel.getContainContacts(email)==null&&
                                TreeNodeModel.getContainTreeNode(email)==null&&
                                ContactsModel.getContainTreeNode(email)==null){
                            TreeNodeModel.addSelectedTreeNode(model);
                        }else{
                            ContactsModel.removeSelectedContacts(email);
                            TreeNodeModel.removeSelectedTreeNode(email);
                            ContactsModel.removeSelectedTreeNode(email);
                        }
                        // Redraws all rows so the new check state shows, then refreshes the picker
                        // title when the context is AlvedexSelectContactActivity.
                        notifyDataSetChanged();
                        if(mContext instanceof AlvedexSelectContactActivity){
                            ((AlvedexSelectContactActivity)mContext).updateTitleName();
                        }
                    }
                }
            });
        }
    }

    class GroupHolder{
        private LinearLayout root;
        private LinearLayout layout;
        private ImageView image;
        private TextView name;
        
        public GroupHolder(View v){
            root=(LinearLayout)v.findViewById(R.id.group_root);
            layout=(LinearLayout)v.findViewById(R.id.group_layout);
            image=(ImageView)v.findViewById(R.id.group_image);
            name=(TextView)v.findViewById(R.id.group_name);
        }

        public void update(DepartNode node){
            int level = node.getLevel();
            if (level >= 0) {
            	int paddingLeft=level * mLeftPadding;
                layout.setPadding(paddingLeft, 0, 0, 0);
            }

            // An expanded department gets a gray background and a selected arrow image; a
            // collapsed one gets a white background.
            if (node.isExpand()) {
                root.setBackgroundResource(R.color.mail_gray);
            } else {
                root.setBackgroundResource(R.color.mail_white);
            }


            image.setSelected(node.isExpand());
            String text=node.getTreeNode().text;
            // A department named noAllocationDepartment is shown with the localised label from
            // mail_no_allocation_department instead. text must be non-null, because equals is
            // called on it.
            if(text.equals("noAllocationDepartment"))
            {
            	text=mContext.getString(R.string.mail_no_allocation_department);
            }
            name.setText(text);
            name.setTextColor(mContext.getResources().getColor(R.color.base_text_color));
            
        }
    }

    public View getGroupView(Node node, int position, View convertView, ViewGroup parent) {
        boolean needCreateView = false;
        GroupHolder holder = null;
        if (convertView == null) {
            needCreateView = true;
        } else {
            Object tag = convertView.getTag();
            if (tag instanceof GroupHolder) {
                holder = (GroupHolder) tag;
            } else {
                needCreateView = true;
            }
        }
        if (needCreateView){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.alvedex_fragment_department_list_item_group, null);
            holder=new GroupHolder(convertView);
            convertView.setTag(holder);
        }
        holder.update((DepartNode)node);
        return convertView;
    }
}
