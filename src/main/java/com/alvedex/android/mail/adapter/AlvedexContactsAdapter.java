/*
 * Binds a mixed, letter-sorted list of contacts and organisation tree nodes into selectable rows
 * for the contact picker, with a letter header above the first row of each group. Selection state
 * is not held here; it lives in static selections on ContactsModel and TreeNodeModel, and a row
 * counts as chosen when its email matches any of them. Tapping a row adds or removes the entry
 * there, redraws the list, and asks AlvedexSelectContactActivity to refresh its title when that
 * activity is the context. Star contacts get a disabled check and ignore taps.
 */
package com.alvedex.android.mail.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.alvedex.android.mail.R;
import com.alvedex.android.mail.activity.AlvedexSelectContactActivity;
import com.alvedex.android.mail.model.ContactsModel;
import com.alvedex.android.mail.model.TreeNodeModel;
import com.torrivia.android.basic.common.CommonAdapter;
import com.torrivia.android.basic.common.CommonViewHolder;

import java.util.List;

@SuppressLint("DefaultLocale")
public class AlvedexContactsAdapter extends CommonAdapter<Object> implements SectionIndexer{
	private Context context;
    public AlvedexContactsAdapter(Context context, List<Object> dataSource) {
        super(context, R.layout.mail_view_pinyin_item, dataSource);
        this.context = context;
    }

    @Override
    protected void fillItemData(CommonViewHolder viewHolder, Object itemData, int position) {
    	TextView tvLetter = (TextView) viewHolder.findViewById(R.id.catalog);
    	LinearLayout layout=(LinearLayout) viewHolder.findViewById(R.id.child_layout);
    	
    	ImageView check_img=(ImageView)viewHolder.findViewById(R.id.select);
    	
    	TextView fullname=(TextView)viewHolder.findViewById(R.id.fullname);
    	TextView email=(TextView)viewHolder.findViewById(R.id.email);
    	
    	
    	if(itemData instanceof ContactsModel.Contacts)
    	{
    		final ContactsModel.Contacts c = (ContactsModel.Contacts) itemData;
    		// Star contacts are disabled in the picker. The check below still marks them selected,
    		// so they look chosen but cannot be toggled.
    		if(ContactsModel.isStarContats(((ContactsModel.Contacts)itemData).email)){
				//是星标联系人
    			check_img.setEnabled(false);
			}else{
				check_img.setEnabled(true);
			}
    		// A contact counts as chosen if it is a star contact, is in the selected contacts, or
    		// has its email among the selected tree nodes of either model.
    		if(ContactsModel.isStarContats(c.email)||
        			ContactsModel.getContainContacts(c)!=null||
        			TreeNodeModel.getContainTreeNode(c.email)!=null||
        			ContactsModel.getContainTreeNode(c.email)!=null){
    			check_img.setSelected(true);
    		}else{
    			check_img.setSelected(false);
    		}
    		
            //获得当前位置的首字母  
            int section = getSectionForPosition(position);  
            //判断是否要显示字母
            if(position==getPositionForSection(section))  
            {  
                // The header letter shows only on the row that getPositionForSection reports as
                // the first of its section. For example, in rows Anna, Ben, Bob the B header
                // appears above Ben only.
                tvLetter.setVisibility(View.VISIBLE);  
                //设置首字母  
                tvLetter.setText(c.sortLetters);  
            }else  
            {  
                tvLetter.setVisibility(View.GONE);  
            }  
            
            fullname.setText(c.fullName);
            email.setText(c.email);
            layout.setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				// Taps on star contacts do nothing. Otherwise an unselected contact is added,
    				// and a selected one is removed from all three selections, because a match in
    				// any of them made it count as selected.
    				if(!ContactsModel.isStarContats(c.email)){
    					if(ContactsModel.getContainContacts(c)==null&&
    		        			TreeNodeModel.getContainTreeNode(c.email)==null&&
    		        			ContactsModel.getContainTreeNode(c.email)==null){
    						ContactsModel.addSelectedContacts(c);
    					}else{
    						ContactsModel.removeSelectedContacts(c);
    						TreeNodeModel.removeSelectedTreeNode(c.email);
    						ContactsModel.removeSelectedTreeNode(c.email);
    					}
    					// Redraws every row so the check marks reflect the shared selection, then
    					// updates the picker's title.
    					notifyDataSetChanged();
    					if(context instanceof AlvedexSelectContactActivity){
        					((AlvedexSelectContactActivity)context).updateTitleName();
        				}
    				}
    				
    			}
    		});
            
    	}else if(itemData instanceof TreeNodeModel.TreeNode)
    	{
    		final TreeNodeModel.TreeNode node = (TreeNodeModel.TreeNode) itemData;
    		// A node without attributes yields a null email, and its click handler then ignores
    		// taps.
    		String emailAddr=node.attributes!=null?node.attributes.email:null;
    		if(ContactsModel.isStarContats(emailAddr)){
				//是星标联系人
    			check_img.setEnabled(false);
			}else{
				check_img.setEnabled(true);
			}
    		//判断当前用户是否已经选择，如果选择则不需要再选择了
    		if(ContactsModel.isStarContats(emailAddr)||
    				ContactsModel.getContainContacts(emailAddr)!=null||
    				TreeNodeModel.getContainTreeNode(emailAddr)!=null||
    				ContactsModel.getContainTreeNode(emailAddr)!=null){
    			check_img.setSelected(true);
    		}else{
    			check_img.setSelected(false);
    		}
    		
    		//获得当前位置的首字母  
    		int section = getSectionForPosition(position);  
    		//判断是否要显示字母 
            if(position==getPositionForSection(section))  
    		{  
    			tvLetter.setVisibility(View.VISIBLE);  
                //设置首字母  
                tvLetter.setText(node.sortLetters);  
            }else  
			{  
				tvLetter.setVisibility(View.GONE);  
            }
            
            fullname.setText(node.text);
            if(node.attributes!=null && node.attributes.email != null)
            	email.setText(node.attributes.email);
            else
            	email.setText("");
            
            layout.setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				if(emailAddr!=null && !ContactsModel.isStarContats(emailAddr)){
    					String email=emailAddr;
    					if(ContactsModel.getContainContacts(email)==null&&
    		        			TreeNodeModel.getContainTreeNode(email)==null&&
    		        			ContactsModel.getContainTreeNode(email)==null){
    						// New picks from this list go through
    						// ContactsModel.addSelectedTreeNode, while the department adapter uses
    						// TreeNodeModel.addSelectedTreeNode. The lookups and removals check
    						// both, so either store marks the row as chosen.
    						ContactsModel.addSelectedTreeNode(node);
    					}else{
    						ContactsModel.removeSelectedContacts(email);
    						TreeNodeModel.removeSelectedTreeNode(email);
    						ContactsModel.removeSelectedTreeNode(email);
    					}
    					notifyDataSetChanged();
    					if(context instanceof AlvedexSelectContactActivity){
        					((AlvedexSelectContactActivity)context).updateTitleName();
        				}
    				}
    			}
    		});
			
            
    	}
    }
    
    /**
     * 当ListView数据发生变化时,调用此方法来更新ListView
     */
    public void updateListView(List<Object> list)
    {
    	// Replaces the backing list reference rather than copying it, so the adapter from now on
    	// reads the caller's list.
    	mData = list;
        notifyDataSetChanged();  
    }
    
	/**
     * 根据ListView的当前位置获取分类的首字母的Char ascii值
     */
    public int getSectionForPosition(int position) {  
    	// Returns the first character of the row's sortLetters as an int. Rows that are neither
    	// contacts nor tree nodes use '#'. sortLetters must be non-empty for charAt(0).
    	Object obj=mData.get(position);
    	String catalog="#";
    	if(obj instanceof ContactsModel.Contacts){
    		catalog=((ContactsModel.Contacts)obj).sortLetters;
    	}else if(obj instanceof TreeNodeModel.TreeNode){
    		catalog=((TreeNodeModel.TreeNode)obj).sortLetters;
    	}
        return catalog.charAt(0);  
    }
  
    /**
     * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
     */
    public int getPositionForSection(int section) {  
    	// Scans linearly for the first row whose uppercased first sort letter equals section, and
    	// returns -1 when no row matches. Example: section 'B' (66) over rows #, A, B, B returns
    	// 2.
    	for (int i = 0, l = getCount(); i < l; i++) {
    		Object obj=mData.get(i);
        	String catalog="#";
        	if(obj instanceof ContactsModel.Contacts){
        		catalog=((ContactsModel.Contacts)obj).sortLetters;
        	}else if(obj instanceof TreeNodeModel.TreeNode){
        		catalog=((TreeNodeModel.TreeNode)obj).sortLetters;
        	}
            char firstChar = catalog.toUpperCase().charAt(0);  
            if (firstChar == section) {  
                return i;  
            }  
        }
        return -1;  
    }
    
  
    /**
     * 提取英文的首字母，非英文字母用#代替。
     */
    @SuppressLint("DefaultLocale")
	public String getAlpha(String str) {  
        // Takes the first character after trimming, uppercases it, and keeps it only if it is A to
        // Z. So "alice" gives A, while "1abc" or a Chinese name gives #. An empty or all-space
        // string throws, because substring(0,1) needs one character.
        String  sortStr = str.trim().substring(0,1).toUpperCase();
        // 正则表达式，判断首字母是否是英文字母  
        if (sortStr.matches("[A-Z]")) {  
            return sortStr;  
        } else {  
            return "#";  
        }  
    }

    @Override
    public Object[] getSections() {
        return null;
    }
    
}
