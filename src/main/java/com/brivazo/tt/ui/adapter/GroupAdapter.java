/*
 * Shows a flat list of groups, each row with a name, a type-based icon, an optional no-disturb
 * marker and a section header. putGroupList replaces the adapter's own list and redraws. getView
 * binds each row through renderGroup, which compares a row's section name with the previous row's
 * to decide whether a header appears. The login id taken from the service at construction is
 * passed to every section name lookup. Taps open the chat session of the tapped group.
 */
package com.brivazo.tt.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivazo.tt.DB.entity.GroupEntity;
import com.brivazo.tt.R;
import com.brivazo.tt.config.DBConstant;
import com.brivazo.tt.imservice.service.IMService;
import com.alvedex.android.workflow.ui.widget.CircleImageView;
import com.brivazo.tt.ui.widget.IMGroupAvatar;
import com.brivazo.tt.utils.IMUIHelper;
import com.alvedex.android.libs.util.Logger;
import com.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class GroupAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{
	private Logger logger = Logger.getLogger(ContactAdapter.class);

	private Context ctx;
	private List<GroupEntity> groupList = new ArrayList<GroupEntity>();
	/**
	 * Stays -1 when no service is given, and is still passed to getSectionName.
	 */
	private int loginId = -1;

	public GroupAdapter(Context context,IMService imService)
	{
		this.ctx = context;
		if(imService!=null)
		{
			loginId = imService.getLoginManager().getLoginId();
		}
	}
	
	public void putGroupList(List<GroupEntity> pGroupList)
	{
		// A null list leaves the current contents in place but still triggers a redraw.
		if(pGroupList ==null)
		{
			notifyDataSetChanged();
		}
		else
		{
			// The adapter keeps a copy, so the caller's list is never emptied here.
			groupList.clear();
			groupList.addAll(pGroupList);
			notifyDataSetChanged();
		}
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
		// Position 0 is only logged; other positions are shifted down by one, so a tap at position
		// 3 opens group index 2.
		if(pos<=0){
			logger.e("click the first item !!");
		}else{
			Object object = getItem(pos - 1);

			if (object instanceof GroupEntity) {
				GroupEntity groupEntity = (GroupEntity) object;
				IMUIHelper.openChatActivity(ctx, groupEntity.getSessionKey(),1001);
			}

			logger.e("click group item !");
		}
	}

	@Override
	public int getCount() {
		return groupList == null ? 0 : groupList.size();
	}

	@Override
	public Object getItem(int i) {
		int groupSize = groupList == null ?0:groupList.size();
		// Indices above the list size raise IllegalArgumentException instead of reaching the list.
		if(i > groupSize){
			throw new IllegalArgumentException("ContactAdapter#getItem#group类型判断错误");
		}else{
			return groupList.get(i);
		}
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View curView = null;
		curView = renderGroup(position, convertView, parent);
		return curView;
	}

	public View renderGroup(int position, View convertView,ViewGroup parent) {
		View curView = convertView;
		GroupEntity entity = (GroupEntity) getItem(position);
		if(entity == null){
			logger.e("ContactAdapter#renderGroup#groupEntity is null!position:%d",position);
			return null;
		}
		GroupHolder holder = null;
		// The holder is built once when the row is inflated and stored as its tag, so recycled
		// rows skip the child view lookups.
		if (curView == null) {
			holder = new GroupHolder();
			curView = LayoutInflater.from(ctx).inflate(R.layout.tt_item_contact_group,parent, false);
			holder.nameView = (TextView) curView.findViewById(R.id.contact_item_title);
			holder.sectionView = (TextView) curView.findViewById(R.id.contact_category_title);
			holder.avatar = (CircleImageView) curView.findViewById(R.id.contact_portrait);
			holder.divider = (View) curView.findViewById(R.id.contact_divider);
			holder.noDisturb = (ImageView)curView.findViewById(R.id.message_time_no_disturb_view);
			curView.setTag(holder);
		} else {
			holder = (GroupHolder) curView.getTag();
		}
	
		holder.nameView.setText(entity.getMainName());
		// Each bind first resets the header to hidden and the divider to visible, so state left
		// over from a recycled row is cleared before the section rules apply.
		holder.sectionView.setVisibility(View.GONE);
		holder.divider.setVisibility(View.VISIBLE);
		if (position == 0) {
			holder.divider.setVisibility(View.GONE);
		}
		// For section names A, A, B: row 0 shows header A without a divider, row 1 hides its
		// header and shows the divider, and row 2 shows header B and hides its divider.
		String curSection = entity.getSectionName(loginId);
		if (position == 0) {
			holder.sectionView.setVisibility(View.VISIBLE);
			holder.sectionView.setText(curSection);
			holder.divider.setVisibility(View.GONE);
		} else {
			GroupEntity preUser = (GroupEntity) getItem(position - 1);
			String preSection = preUser.getSectionName(loginId);
			// An empty previous section never counts as a match, so the current row shows its own
			// header.
			if (!TextUtils.isEmpty(preSection) && preSection.equals(curSection)) {
				holder.sectionView.setVisibility(View.GONE);
			} else {
				holder.sectionView.setVisibility(View.VISIBLE);
				holder.sectionView.setText(curSection);
				holder.divider.setVisibility(View.GONE);
			}
		}
		// The no-disturb icon shows only for a shielded group.
		holder.noDisturb.setVisibility(entity.getShieldStatus() ==DBConstant.GROUP_STATUS_SHIELD?View.VISIBLE:View.GONE);
		// 头像显示
		holder.avatar.setVisibility(View.VISIBLE);
		// 默认头像
		int resId = R.drawable.tt_group_icon;
		// Email groups get their own icon; every other type uses the default.
		if(entity.getGroupType() == DBConstant.GROUP_TYPE_EMAIL)
		{
		   resId = R.drawable.tt_email_group_icon;
		}
		holder.avatar.setImageResource(resId);
		
		return curView;
	}

	/**
	 * Sets the avatar size to 38dp converted to pixels, adds a suffix to each avatar URL and
	 * applies the list. Any exception, including a failed cast when the list is not an ArrayList,
	 * is logged instead of thrown.
	 */
	private void setGroupAvatar(IMGroupAvatar groupAvatar,List<String> avatarList) {
		try {
			groupAvatar.setViewSize(ScreenUtil.instance(ctx).dip2px(38));
			groupAvatar.setChildCorner(2);
			groupAvatar.setAvatarUrlAppend("_32x32.jpg");
			groupAvatar.setParentPadding(3);
			groupAvatar.setAvatarUrls((ArrayList<String>) avatarList);
		} catch (Exception e) {
			logger.e(e.toString());
		}
	}

	public static class GroupHolder{

		TextView nameView;
		CircleImageView avatar;
		TextView sectionView;
		View divider;
		ImageView noDisturb;
	}
}
