/*
 * Feeds a contact list view for picking group members or a forward target, and handles taps on it.
 * The rows shown are held in allUserList, while backupList keeps the full list set by
 * setAllUserList; onSearch filters that full list and recover swaps it back. Each bind reads tick
 * state from two static sets on GroupMemberSelectFragments, one for existing members and one for
 * newly checked contacts, and onItemClick writes the checked set and redraws. In single-pick mode
 * the check boxes are hidden and a tap forwards to the contact instead. Online state comes from
 * the peer status map, and offline rows are drawn desaturated.
 */
package com.brivazo.tt.ui.adapter;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.alvedex.android.libs.util.ImageLoaderUtil;
import com.brivazo.tt.DB.entity.DutyInfo;
import com.brivazo.tt.DB.entity.UserEntity;
import com.brivazo.tt.R;
import com.brivazo.tt.ui.fragment.GroupMemberSelectFragments;
import com.brivazo.tt.utils.DeptTreeHelper;
import com.brivazo.tt.utils.IMUIHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 选择群成员页的联系人列表：按拼音首字母分段，勾选结果记在GroupMemberSelectFragments的静态集合里；
 * 单选（转发）模式下点一个联系人即转发
 */
public class GroupSelectAdapter extends BaseAdapter implements SectionIndexer,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Context used to inflate rows, read colours and start forwarding.
     */
    protected Context ctx;
    /**
     * The rows currently shown; it points either at the full list or at the latest search result.
     */
    protected List<UserEntity> allUserList = new ArrayList<UserEntity>();
    /**
     * The full list as last set, which every search filters and recover restores.
     */
    private List<UserEntity> backupList = new ArrayList<UserEntity>();
    /**
     * Maps peer id to status, and is passed to DeptTreeHelper.isOnline for each row.
     */
    protected Map<Integer, Integer> userStatus = new ConcurrentHashMap<Integer, Integer>();
    /**
     * While true, names are highlighted and section headers are hidden.
     */
    protected boolean isSearchMode = false;
    protected boolean isSelectOne = false;
    /**
     * Forward mode passed through to IMUIHelper.transferToContact in single-pick mode; it is -1
     * until set.
     */
    protected int transferMode = -1;

    public GroupSelectAdapter(Context ctx) {
        this.ctx = ctx;
    }

    public void setAllUserList(List<UserEntity> allUser) {
        // A null list becomes an empty one. Both fields then refer to the same list, so leaving
        // search shows this list again.
        allUserList = allUser == null ? new ArrayList<UserEntity>() : allUser;
        backupList = allUserList;
    }

    /**
     * Replaces the map without a redraw, so the new statuses apply from the next bind.
     */
    public void putUserStatusList(Map<Integer, Integer> userStatus) {
        this.userStatus = userStatus;
    }

    public void setIsSelectOne(boolean isSelectOne) {
        this.isSelectOne = isSelectOne;
    }

    public void setTransferMode(int transferMode) {
        this.transferMode = transferMode;
    }

    /** Filters the full list by name or pinyin. */
    public void onSearch(String key) {
        // Filtering always starts from backupList, not from the current results, so each key is
        // matched against every contact. No match leaves an empty list, not null.
        isSearchMode = true;
        List<UserEntity> searchList = new ArrayList<UserEntity>();
        for (UserEntity user : backupList) {
            if (IMUIHelper.handleContactSearch(key, user)) {
                searchList.add(user);
            }
        }
        allUserList = searchList;
        notifyDataSetChanged();
    }

    public void recover() {
        isSearchMode = false;
        allUserList = backupList;
        notifyDataSetChanged();
    }

    /**
     * No section objects are offered; positions are found by letter through getPositionForSection
     * instead.
     */
    @Override
    public Object[] getSections() {
        return new Object[0];
    }

    /** Index of the first contact whose section letter is the given char, or -1. */
    @Override
    public int getPositionForSection(int section) {
        // Linear scan in list order. The section is compared as a character code, so 65 finds the
        // first contact whose section name starts with 'A'. Contacts with an empty section name
        // never match.
        for (int i = 0; i < allUserList.size(); i++) {
            String sectionName = allUserList.get(i).getSectionName();
            if (!TextUtils.isEmpty(sectionName) && sectionName.charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Every position reports section 0.
        return 0;
    }

    @Override
    public int getCount() {
        return allUserList == null ? 0 : allUserList.size();
    }

    @Override
    public Object getItem(int position) {
        return allUserList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserEntity user = (UserEntity) getItem(position);
        UserHolder holder;
        // Rows are recycled: the holder caches the child views, so a reused row only gets rebound.
        if (convertView == null) {
            convertView = LayoutInflater.from(ctx).inflate(R.layout.tt_item_contact, parent, false);
            holder = new UserHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.contact_item_title);
            holder.realNameView = (TextView) convertView.findViewById(R.id.contact_jod_name_title);
            holder.sectionView = (TextView) convertView.findViewById(R.id.contact_category_title);
            holder.avatar = (ImageView) convertView.findViewById(R.id.contact_portrait);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
            holder.divider = convertView.findViewById(R.id.contact_divider);
            convertView.setTag(holder);
        } else {
            holder = (UserHolder) convertView.getTag();
        }
        // The name colour is reset on every bind because the offline branch below changes it, and
        // a recycled row would otherwise keep it.
        holder.nameView.setTextColor(ctx.getResources().getColor(R.color.contact_title_color));
        if (isSearchMode) {
            IMUIHelper.setTextHilighted(holder.nameView, user.getMainName(), user.getSearchElement());
            holder.sectionView.setVisibility(View.GONE);
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.nameView.setText(user.getMainName());
            String section = user.getSectionName();
            // A header shows only where the section changes from the row above. For sections A, A,
            // B the header appears on rows 0 and 2 and the divider on row 1 only. The first row
            // always gets a header.
            String preSection = position > 0 ? ((UserEntity) getItem(position - 1)).getSectionName() : null;
            boolean newSection = preSection == null || !preSection.equals(section);
            holder.sectionView.setVisibility(newSection ? View.VISIBLE : View.GONE);
            holder.sectionView.setText(section);
            holder.divider.setVisibility(newSection ? View.GONE : View.VISIBLE);
        }
        holder.realNameView.setText(getPositionInfo(user));
        ImageLoaderUtil.displayImage(holder.avatar, user.getAvatar(), R.drawable.tt_default_user_portrait_corner);

        // In single-pick mode a tap forwards at once, so no check box is drawn.
        if (isSelectOne) {
            holder.checkBox.setVisibility(View.GONE);
        } else {
            holder.checkBox.setVisibility(View.VISIBLE);
            // A null set counts as empty here. Existing members are shown ticked and disabled, so
            // they cannot be unticked.
            boolean already = GroupMemberSelectFragments.alreadyListSet != null
                    && GroupMemberSelectFragments.alreadyListSet.contains(user.getPeerId());
            boolean checked = GroupMemberSelectFragments.checkListSet != null
                    && GroupMemberSelectFragments.checkListSet.contains(user.getPeerId());
            holder.checkBox.setChecked(already || checked);
            holder.checkBox.setEnabled(!already);
        }

        // A fresh filter is set on every bind so a recycled avatar never keeps another row's look.
        // Saturation 1 keeps full colour; 0.05 leaves the picture almost grey.
        ColorMatrix matrix = new ColorMatrix();
        if (DeptTreeHelper.isOnline(user, userStatus)) {
            matrix.setSaturation(1F);
        } else {
            // offline contacts are greyed out
            matrix.setSaturation(0.05F);
            holder.nameView.setTextColor(ctx.getResources().getColor(R.color.contact_jod_name_color));
        }
        holder.avatar.setColorFilter(new ColorMatrixColorFilter(matrix));
        return convertView;
    }

    /** Ticks or unticks a contact, or forwards to it in single-pick mode. Members already in the group stay. */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        UserEntity user = (UserEntity) getItem(position);
        if (isSelectOne) {
            // The file id and image url to forward are read from static fields of
            // GroupMemberSelectFragments at tap time, and no tick state changes.
            IMUIHelper.transferToContact(ctx, transferMode, user, GroupMemberSelectFragments.transferFileId,
                    GroupMemberSelectFragments.transferImageUrl);
            return;
        }
        int userId = user.getPeerId();
        if (GroupMemberSelectFragments.alreadyListSet.contains(userId)) {
            return;
        }
        // Toggles the id, so a second tap on the same contact removes it again.
        if (GroupMemberSelectFragments.checkListSet.contains(userId)) {
            GroupMemberSelectFragments.checkListSet.remove(userId);
        } else {
            GroupMemberSelectFragments.checkListSet.add(userId);
        }
        // Updates the selection text, then redraws so every visible check box reflects the changed
        // set.
        GroupMemberSelectFragments.setSelextText();
        notifyDataSetChanged();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        IMUIHelper.handleContactItemLongClick((UserEntity) getItem(position), ctx);
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }

    /** "department-position" of each duty, joined with " | ". */
    private String getPositionInfo(UserEntity user) {
        // For duties ("Sales", "Manager") and ("HR", "Lead") this gives "Sales-Manager | HR-Lead".
        // A contact with no duties gets an empty line.
        StringBuilder duties = new StringBuilder();
        for (DutyInfo duty : user.getlistUserDuties()) {
            if (duties.length() > 0) {
                duties.append(" | ");
            }
            duties.append(duty.getDepart_name()).append("-").append(duty.getUserPosition());
        }
        return duties.toString();
    }

    /**
     * Child views of one row, kept in the row's tag.
     */
    static class UserHolder {
        ImageView avatar;
        TextView nameView;
        TextView realNameView;
        TextView sectionView;
        View divider;
        CheckBox checkBox;
    }
}
