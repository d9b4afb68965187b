/*
 * Renders a department tree of departments and users as list rows on top of TreeListViewAdapter,
 * choosing a department or user row layout from each position's view type. The `isSelected` flag
 * switches between two modes. In browse mode, department rows show an online/total count and
 * tapping a user opens a chat or the user's own profile. In selection mode, tapping a user either
 * toggles that user in the static `GroupMemberSelectFragments` sets or, when `isSelectOne` is set,
 * offers a file or picture transfer chosen by `transferMode`. The status update methods rewrite
 * node statuses through TreeHelper, then rebuild the visible node list before redrawing.
 */
package com.brivazo.tt.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvedex.android.libs.util.ToastUtil;
import com.alvedex.treeview.bean.FileBean;
import com.alvedex.treeview.bean.Node;
import com.alvedex.treeview.bean.TreeHelper;
import com.alvedex.treeview.bean.TreeListViewAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brivazo.tt.DB.entity.UserEntity;
import com.brivazo.tt.R;
import com.brivazo.tt.imservice.manager.IMContactManager;
import com.brivazo.tt.imservice.manager.IMLoginManager;
import com.brivazo.tt.protobuf.helper.EntityChangeEngine;
import com.brivazo.tt.ui.fragment.GroupMemberSelectFragments;
import com.alvedex.android.workflow.ui.widget.CircleImageView;
import com.brivazo.tt.utils.IMUIHelper;
import com.alvedex.android.libs.util.Logger;

import java.util.List;
import java.util.Map;

public class DepartmentTreeAdapter<T> extends TreeListViewAdapter<T>{
	Logger logger = Logger.getLogger(DepartmentTreeAdapter.class);
	protected Context mContect;
	protected int mLeftPadding;
	protected IMContactManager contactManager = IMContactManager.instance();
	/**
	 * Set only by the PullToRefreshListView constructor and stays false for the ListView one;
	 * every row bind receives it to decide between browse and selection behaviour.
	 */
	protected boolean isSelected = false;
	 /**
	  * When true in selection mode, the checkbox is hidden and a tap opens a transfer dialog
	  * instead of toggling membership.
	  */
	 protected boolean isSelectOne;
	 /**
	  * Only the values 34 and 33 lead to a dialog in showTrnasferDialog; any other value opens
	  * none.
	  */
	 private int transferMode ;
	public DepartmentTreeAdapter(ListView mTree,Context mContext,List<T> datas
			,int defaultExpandLevel) throws IllegalArgumentException, IllegalAccessException{
		super(mTree, mContext, datas, defaultExpandLevel);
		mContect=mContext;
		// Indent per tree level in pixels: a row's left padding is level times this, so level 2
		// with a 16px dimension gives 32px.
		mLeftPadding=(int) mContext.getResources().getDimension(R.dimen.expand_listview_left_padding);
	}
	
	
	public DepartmentTreeAdapter(PullToRefreshListView mTree,Context mContext,List<T> datas
			,int defaultExpandLevel,boolean isSelected) throws IllegalArgumentException, IllegalAccessException{
		super(mTree, mContext, datas, defaultExpandLevel);
		mContect=mContext;
		mLeftPadding=(int) mContext.getResources().getDimension(R.dimen.expand_listview_left_padding);
		this.isSelected=isSelected;
	}
	
	
	/**
	 * 组合数据 并且刷新树
	 * */
	public void putNewData(List<FileBean>departDatas,List<FileBean>userDatas) throws IllegalArgumentException, IllegalAccessException{
		super.putData(departDatas, userDatas,false);
	}
	
	
	/**
	 * 获得每个Item的view
	 * */
	@Override
	public View getConvertView(Node node, int position, View convertView,
			ViewGroup parent, boolean isDepartLastUser) {
		// The view type is used as an index into ContactType.values(), so getItemViewType must
		// return an index within that enum or the lookup throws ArrayIndexOutOfBoundsException.
		int typeIndex = getItemViewType(position);   
		
		ContactType contactType = ContactType.values()[typeIndex];  

		View itemView = convertView;
		switch (contactType) {  
		case USER:  
			itemView  = renderUser(node, convertView, parent,isDepartLastUser,isSelected);
			break;  
		case DEPART:  
			itemView  = renderDepart(node, convertView, parent,position,isSelected);  
			break;   
		// Any other type returns the incoming convertView unchanged.
		default:
			break;
		}  
		return itemView;  
	}
	
	/**
	 * 返回部门的View
	 * */
	protected View renderDepart(Node model,View convertView,ViewGroup parent,int position,boolean isSelected){
		DepartHolder leftHolder = null;
		if (convertView==null||leftHolder==null||!convertView.getTag().equals(leftHolder)) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.department_list_item_group, parent, false);
			leftHolder=new DepartHolder(convertView);
			convertView.setTag(leftHolder);
		}else{
			leftHolder=(DepartHolder) convertView.getTag();
		}
		leftHolder.update(model,position,isSelected);
		return convertView;
	}
	
	/**
	 * 返回用户信息的View
	 * */
	protected View renderUser(final Node model,View view,ViewGroup parent,boolean isDepartLastUser,final boolean isSelected){
		UserHolder holder = null;
		if (view==null||holder==null||!view.getTag().equals(holder)) {
			view = LayoutInflater.from(mContext).inflate(R.layout.department_list_item_child, parent, false);
			holder=new UserHolder(view);
			view.setTag(holder);
		}else{
			holder=(UserHolder) view.getTag();
		}

		//更新子Item UI
		holder.update(model,isDepartLastUser,isSelected);

		return view;
	}
	
	
	/**
	 * When showNityfy is true the chosen user is the logged-in user, so a refusal toast replaces
	 * the dialog. Otherwise mode 34 opens the file dialog with the static transferFileId, and mode
	 * 33 opens the picture dialog with the static transferImageUrl.
	 */
	private void showTrnasferDialog(Context ctx,boolean showNityfy,String transferName,String sessionKey ){
		
		String notifyText = "";
		if (transferMode == 34) {
			if(showNityfy){
				notifyText = "不能把文件转发给自己！";
			}else{
				IMUIHelper.showTransferFileDialog(ctx,transferName,GroupMemberSelectFragments.transferFileId,sessionKey);
				
			}
		}else if(transferMode == 33){
			if(showNityfy){
				notifyText = "不能把图片转发给自己！";
			}else{
				IMUIHelper.showTransferPicDialog(ctx, transferName, GroupMemberSelectFragments.transferImageUrl,sessionKey);
			}
		
		}
		// The toast comes after the mode branches so it can show whichever refusal text was
		// picked.
		if(showNityfy){
			ToastUtil.show(ctx, notifyText);
		}
	}
	
	class DepartHolder{
		private LinearLayout root;
		private LinearLayout layout;
		private ImageView image;
		private TextView name;
		private TextView userStatus;
		private View divideLine;
		public DepartHolder(View v){
			root=(LinearLayout) v.findViewById(R.id.group_root);
			layout=(LinearLayout) v.findViewById(R.id.group_layout);
			image=(ImageView) v.findViewById(R.id.group_image);
			name=(TextView) v.findViewById(R.id.group_name);
			userStatus=(TextView) v.findViewById(R.id.user_status);
			divideLine=(View) v.findViewById(R.id.divide_line);
		}

		public void update(Node model,int position, boolean isSelected){
			name.setText(model.getName());
			// Selection mode hides the count; otherwise online and total users are joined with a
			// slash, e.g. 3 online out of 10 shows "3/10".
			if(isSelected){
				userStatus.setVisibility(View.GONE);
			}else{
				userStatus.setVisibility(View.VISIBLE);
				userStatus.setText(model.getOnlineLeaf()+"/"+model.getUserCunt());
			}
			

			image.setImageResource(model.getIcon());
			layout.setPadding(model.getLevel() * mLeftPadding, 0, 0, 0);

			if (model.isExpand())
				layout.setBackgroundColor(Color.parseColor("#f5f5f5"));

			// The divider is visible only on the final row of the whole list, where position
			// equals getCount() minus one.
			divideLine.setVisibility(position != getCount()-1?View.GONE:View.VISIBLE);

		}
	}

	public class UserHolder{
		private RelativeLayout layout;//用户
		private LinearLayout root;
		private CheckBox select;
		private TextView name;
		private TextView duties;
		private CircleImageView circleImageView;
		private View divideLine;

		public UserHolder(View v){
			layout=(RelativeLayout) v.findViewById(R.id.child_layout);
			root=(LinearLayout) v.findViewById(R.id.child_root);
			select=(CheckBox) v.findViewById(R.id.select);
			name=(TextView) v.findViewById(R.id.nickName);
			duties=(TextView) v.findViewById(R.id.duties);
			circleImageView=(CircleImageView) v.findViewById(R.id.user_portrait);
			divideLine=(View) v.findViewById(R.id.divide_line);
		}


		public void update(final Node model,boolean isDepartLastUser,final boolean isSelected){
			name.setText(model.getName());
			duties.setText(model.getDuty());
			layout.setPadding(model.getLevel() * mLeftPadding, 0, 0, 0);
			// A fresh listener is attached on every bind, so the captured model and isSelected
			// always belong to the node this row currently shows.
			root.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(isSelected)
					{
						if(isSelectOne){
							// Comparing the leaf id with the login id tells showTrnasferDialog to
							// toast instead of opening a dialog.
							boolean isSelf = model.getLeafId()==IMLoginManager.instance().getLoginId() ;
							showTrnasferDialog(mContect,isSelf, model.getName(), EntityChangeEngine.getSessionKey(model.getLeafId(), 1));
						}else{
							// 如果是已经存在的，不能删除的。
							if(!GroupMemberSelectFragments.alreadyListSet.contains(model.getLeafId()))
							{
								// The box is toggled first and then read back, so checkListSet
								// always receives the state the user now sees. setSelextText then
								// refreshes the selection text, and notifyDataSetChanged rebinds
								// the rows.
								select.toggle();
								boolean ischecked =select.isChecked();
								int userId = model.getLeafId();
								if(ischecked)
								{
									GroupMemberSelectFragments.checkListSet.add(userId);
								}else
								{
									GroupMemberSelectFragments.checkListSet.remove(userId);
								}
								GroupMemberSelectFragments.setSelextText();
								notifyDataSetChanged();
							}
						}

					}else 
					{
						int loginId = model.getLeafId();
						// Leaf ids below 10000 ignore the tap entirely.
						if(loginId<10000)
						{
							return;
						}
						// The user's own id opens the profile screen. Any other id must be found
						// by the contact manager, or the tap does nothing.
						if(loginId==IMLoginManager.instance().getLoginId())
						{
							IMUIHelper.openUserProfileActivity(mContext, model.getLeafId());
						}else
						{
							UserEntity user = contactManager.findContact(model.getLeafId());
							if(user ==null)
								return;
							IMUIHelper.openChatActivity(mContect, user.getSessionKey(), 1001);
						}
					}


				}
			});

			// The divider is hidden under the last user of a department.
			divideLine.setVisibility(isDepartLastUser?View.GONE:View.VISIBLE);
			circleImageView.setVisibility(View.VISIBLE);
			circleImageView.loadImage(model.getAvatar(), R.drawable.tt_default_user_portrait_corner, circleImageView);

			// Checkbox state is read back from the static sets on every bind rather than kept in
			// the view, so a recycled row shows the right tick. Ids in alreadyListSet are disabled
			// so they cannot be unticked.
			if(isSelected){
				boolean ischecked = GroupMemberSelectFragments.checkListSet.contains(model.getLeafId());
				select.setChecked(ischecked);
				boolean isEnable = GroupMemberSelectFragments.alreadyListSet.contains(model.getLeafId());
				if(isEnable){
					select.setEnabled(false);
				}else{
					select.setEnabled(true);
				}

				if(isSelectOne){
					select.setVisibility(View.GONE);
				}else{
					select.setVisibility(View.VISIBLE);
				}
			}
			/**对离线用户的处理*/
			if(model.getStatus()!=1)
			{
				ColorMatrix matrix = new ColorMatrix();
				matrix.setSaturation(0.05f);
				ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
				circleImageView.setColorFilter(filter);
				name.setTextColor(mContect.getResources().getColor(R.color.contact_jod_name_color));
			}

		}
	}
	
	/**
	 * Statuses are first written into userMap. mNodes is then recomputed from mAllNodes so the row
	 * count and the bound nodes match the new data before the redraw.
	 */
	public void updateUserStatus(Map<Integer,Integer> userStatus){
		TreeHelper.updateContactStatus(userMap,userStatus);
		mNodes=TreeHelper.filterVisibleNode(mAllNodes);
		notifyDataSetChanged();
	}
	
	
	/**
	 * Follows the same refresh order as updateUserStatus, but writes through TreeHelper's
	 * selection-screen status update.
	 */
	public void updateSeleContactStatus(Map<Integer,Integer> userStatus){
		TreeHelper.updateSeleContactStatus(userMap,userStatus);
		mNodes=TreeHelper.filterVisibleNode(mAllNodes);
		notifyDataSetChanged();
	}
	
	public boolean isSelectOne() {
		return isSelectOne;
	}

	public void setIsSelectOne(boolean isSelectOne) {
		this.isSelectOne = isSelectOne;
	}

	public int getTransferMode() {
		return transferMode;
	}

	public void setTransferMode(int transferMode) {
		this.transferMode = transferMode;
	}
	
	
	
}
