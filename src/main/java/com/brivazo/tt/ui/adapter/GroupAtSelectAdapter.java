/*
 * Backs the list where a group member is picked for an @-mention, and handles its taps. Rows form
 * three blocks in a fixed order: group entries, then recent users, then the full or filtered user
 * list. getCount, getItemViewType and getItem each work out the block edges from the current list
 * sizes. Search fills the user block by filtering a backup copy, and recover puts the backup back.
 * Picking a user or group row puts its peer id and name into a result Intent on the host activity
 * and closes it.
 */
package com.brivazo.tt.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.alvedex.android.libs.util.ListUtil;
import com.brivazo.tt.DB.entity.DutyInfo;
import com.brivazo.tt.DB.entity.GroupEntity;
import com.brivazo.tt.DB.entity.UserEntity;
import com.brivazo.tt.R;
import com.brivazo.tt.ui.activity.GroupAtSelectActivity;
import com.alvedex.android.workflow.ui.widget.CircleImageView;
import com.brivazo.tt.utils.DeptTreeHelper;
import com.brivazo.tt.utils.IMUIHelper;
import com.alvedex.android.libs.util.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The adapter is also the click and long-click listener, so one object can be set as the
 * ListView's adapter and both listeners; of the section-indexer methods, only
 * getPositionForSection does real work.
 */
public class GroupAtSelectAdapter extends BaseAdapter implements
        SectionIndexer,
        AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {
    private Logger logger = Logger.getLogger(GroupAtSelectAdapter.class);
    /**
     * Third block of rows; it is replaced by onSearch results, by backupList in recover, or by
     * updateListView.
     */
    private List<UserEntity> allUserList = new ArrayList<>();
    /**
     * Unfiltered user list: onSearch always filters from this list, and recover puts it back into
     * allUserList.
     */
    private List<UserEntity> backupList = new ArrayList<UserEntity>();
    /**
     * Second block of rows, all shown under one shared recent header.
     */
    private List<UserEntity> recentList = new ArrayList<>();
    /**
     * First block of rows; set by setAllUser, which stores the caller's list as given.
     */
    private List<GroupEntity> groupList = new ArrayList<>();//群列表

    private boolean isSearchMode = false;
    private String searchKey;
    /**
     * Stays -1 until setGroupEntity; any user whose peer id matches gets the tag and the admin
     * header in renderUser.
     */
    private int groupCreatorId = -1;
    /**
     * Passed to DeptTreeHelper.isOnline for each user row; putUserStatusList swaps in the caller's
     * map in place of this one.
     */
    private Map<Integer, Integer> userStatus = new ConcurrentHashMap<>();

    /**
     * Must be set before a user row is clicked, because onItemClick calls updateFreqList on it.
     */
    private GroupEntity groupEntity = null;
    private Context ctx;

    public GroupAtSelectAdapter(Context ctx) {
        super();
        this.ctx = ctx;
    }

    /**
     * The entity must not be null, since its creator id is read right away.
     */
    public void setGroupEntity(GroupEntity entity) {
        this.groupEntity = entity;
        groupCreatorId = entity.getCreatorId();
    }

    public void setAllUser(List<GroupEntity> list) {
        groupList = list;
    }

    /**
     * Makes two separate serialized copies, so a search on allUserList never touches backupList;
     * if a copy throws, the error is only printed, and any field not yet assigned keeps its old
     * value.
     */
    public void setAllUserList(List<UserEntity> allUser) {
        try {
            this.allUserList = copyBySerialize(allUser);
            this.backupList = copyBySerialize(allUser);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Serialized copy, so the adapter does not share the caller's list; on failure recentList
     * keeps its old value.
     */
    public void setRecentList(List<UserEntity> recentList) {
        try {
            this.recentList = copyBySerialize(recentList);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void putUserStatusList(Map<Integer, Integer> userUserMap) {
        this.userStatus = userUserMap;
    }

    /**
     * Points allUserList at backupList and leaves the group and recent blocks as they are.
     */
    public void recover() {
        isSearchMode = false;
        allUserList = backupList;
        notifyDataSetChanged();
    }

    /**
     * Each key is matched against the full backup, not the last result, so a shorter key can widen
     * the result again; the group and recent blocks still count in getCount during a search.
     */
    public void onSearch(String key) {
        isSearchMode = true;

        searchKey = key;
        List<UserEntity> searchList = new ArrayList<>();
        for (UserEntity user:backupList) {
            if (IMUIHelper.handleContactSearch(searchKey, user)) {
                searchList.add(user);
            }
        }
        allUserList = searchList;
        notifyDataSetChanged();
    }

    /**
     * Only the user block changes; backupList stays the same, so a later recover drops this list.
     */
    public void updateListView(List<UserEntity> result) {
        allUserList = result;
        notifyDataSetChanged();
    }

    @Override
    public Object[] getSections() {
        return new Object[0];
    }

    @Override
    public int getPositionForSection(int secton) {
        logger.d("pinyin#getPositionForSection secton:%d", secton);
        // User rows come after the group and recent blocks, so the count starts past both.
        // Example: 2 groups and 3 recent, with the first match at user index 4, returns 5+4=9.
        int count = (groupList == null ? 0 : groupList.size()) + (recentList == null ? 0 : recentList.size());
        // Returns the adapter position of the first user whose section name starts with
        // the char code given by secton, or -1 if none does.
        for (UserEntity en : allUserList) {
            // The first char is widened to an int, so section is compared as a char code.
            int firstCharactor = en.getSectionName().charAt(0);
            if (firstCharactor == secton) {
                logger.d("pinyin#find sectionName");
                return count;
            } else {
                count++;
            }
        }
        logger.d("pinyin#can't find such section:%d", secton);
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Every position maps to section 0.
        return 0;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItem turns the flat position into an entry from the right block.
        Object item = getItem(position);
        if (item instanceof UserEntity) {
            UserEntity contact = (UserEntity) item;
            logger.d("onItemClick contact : %s", contact.toString());
            // Only user picks update the group's frequent list; group entries skip this.
            groupEntity.updateFreqList(contact.getPeerId());
            setSelectResult(contact.getPeerId(), contact.getMainName());
        } else if (item instanceof GroupEntity) {
            GroupEntity allUser = (GroupEntity) item;
            logger.d("onItemClick contact : %s", allUser.toString());
            setSelectResult(allUser.getPeerId(), allUser.getMainName());
        }
    }

    /**
     * Casts ctx to GroupAtSelectActivity, so the adapter must be built with that activity or a
     * click throws ClassCastException.
     */
    private void setSelectResult(int peerId, String recipient) {
        Intent intent = new Intent();
        intent.putExtra("key_at_member_id",peerId);
        intent.putExtra("key_at_member_name",recipient);
        ((GroupAtSelectActivity)ctx).setResult(Activity.RESULT_OK, intent);
        ((GroupAtSelectActivity)ctx).finish();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Only user rows get long-click handling.
        Object item = getItem(position);
        if (item instanceof UserEntity) {
            UserEntity contact = (UserEntity) item;
            logger.d("onItemClick contact : %s", contact.toString());
            IMUIHelper.handleContactItemLongClick(contact, ctx);
        } else if (item instanceof GroupEntity) {
            GroupEntity allUser = (GroupEntity) item;
            logger.d("onItemClick contact : %s", allUser.toString());

        }
        // Returns true in every case, which marks the long press as handled.
        return true;
    }

    /**
     * The ordinals serve as view type ids; SEARCH is never returned by getItemViewType but still
     * counts in getViewTypeCount.
     */
    private enum MemberType {
        USER,
        RECENT,
        GROUP,
        SEARCH //搜索的人员
    }

    @Override
    public int getItemViewType(int position) {
        int groupSize = groupList == null ? 0 : groupList.size();
        int recentSize = recentList == null ? 0 : recentList.size();
        int userSize = allUserList == null ? 0 : allUserList.size();
        // Example: 1 group and 2 recent give position 0 GROUP, positions 1–2 RECENT, and 3 and up
        // USER.
        return position < groupSize ? MemberType.GROUP.ordinal() :
                position < groupSize + recentSize ? MemberType.RECENT.ordinal() : MemberType.USER.ordinal();
    }

    @Override
    public int getViewTypeCount() {
        // Four types, one for each enum constant.
        return MemberType.values().length;
    }

    @Override
    public int getCount() {
        int groupSize = groupList == null ? 0 : groupList.size();
        int recentSize = recentList == null ? 0 : recentList.size();
        int userSize = allUserList == null ? 0 : allUserList.size();

        return groupSize + recentSize + userSize;
    }

    @Override
    public Object getItem(int position) {
        int typeIndex = getItemViewType(position);
        MemberType renderType = MemberType.values()[typeIndex];

        Object object;
        int realIndex;
        // The group block starts at 0, so the position is already its index.
        switch (renderType) {
            case GROUP:
                object = groupList.get(position);
                break;
            case RECENT:
                int groupSize1 = groupList == null ? 0 : groupList.size();
                realIndex = position - groupSize1;
                object = recentList.get(realIndex);
                break;
            case USER:
                int groupSize2 = groupList == null ? 0 : groupList.size();
                int recentSize = recentList == null ? 0 : recentList.size();

                // Example: 1 group and 2 recent, so position 5 maps to user index 2.
                realIndex = position - groupSize2 - recentSize;
                object = allUserList.get(realIndex);
                break;
            default:
                // Only SEARCH could reach here, and getItemViewType never returns it.
                throw new IllegalArgumentException("SearchAdapter#getItem#不存在的类型" + renderType.name());
        }
        return object;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int typeIndex = getItemViewType(position);
        MemberType renderType = MemberType.values()[typeIndex];

        View view = null;
        // RECENT and USER share one layout; renderType decides the header text.
        switch (renderType) {
            case GROUP:
                view = renderGroup(position, convertView, parent);
                break;
            case RECENT:
                view = renderUser(position, convertView, parent, renderType);
                break;
            case USER:
                view = renderUser(position, convertView, parent, renderType);
                break;
        }
        return view;
    }

    private View renderUser(int position,
                            View convertView,
                            ViewGroup parent,
                            MemberType renderType) {
        UserEntity userEntity = (UserEntity) getItem(position);
        if (userEntity == null) {
            logger.e("GroupSelectAdapter#getView#userEntity is null!position:%d",
                    position);
            return null;
        }
        // Recycled views come from the same view type, so the tag read below is always a
        // UserHolder.
        if (convertView == null) {
            UserHolder userHolder = new UserHolder();
            convertView = LayoutInflater.from(ctx).inflate(R.layout.tt_item_contact, parent,
                    false);
            userHolder.nameView = (TextView) convertView.findViewById(R.id.contact_item_title);
            userHolder.realNameView = (TextView) convertView.findViewById(R.id.contact_jod_name_title);
            userHolder.sectionView = (TextView) convertView.findViewById(R.id.contact_category_title);
            userHolder.avatar = (CircleImageView) convertView.findViewById(R.id.contact_portrait);
            userHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
            userHolder.userTag = (TextView) convertView.findViewById(R.id.contact_tag);
            userHolder.divider = convertView.findViewById(R.id.contact_divider);
            convertView.setTag(userHolder);
        }
        UserHolder userHolder = (UserHolder) convertView.getTag();
        // Reset on every bind because recycled rows may still show the tag from a previous user.
        userHolder.checkBox.setVisibility(View.GONE);//不做批量操作,不显示checkbox
        userHolder.userTag.setVisibility(View.GONE);//默认不显示
        if (isSearchMode) {
            IMUIHelper.setTextHilighted(
                    userHolder.nameView,
                    userEntity.getMainName(),
                    userEntity.getSearchElement());
        } else {
            userHolder.nameView.setText(userEntity.getMainName());
            // The colour is reset here because an offline bind may have greyed this recycled
            // TextView.
            userHolder.nameView.setTextColor(ctx.getResources().getColor(R.color.contact_title_color));
        }
        userHolder.divider.setVisibility(View.VISIBLE);

        if (userEntity.getPeerId() == groupCreatorId) {
            userHolder.userTag.setVisibility(View.VISIBLE);
        }

        // Headers are hidden in search mode because filtered rows no longer follow section order.
        if (isSearchMode) {
            userHolder.sectionView.setVisibility(View.GONE);
        } else {
            String sectionName;
            if (renderType == MemberType.RECENT) {
                sectionName = "常用@的人";
            } else {
                sectionName = userEntity.getPeerId() == groupCreatorId ? "群组管理员" : userEntity.getSectionName();
            }

            // A header shows only when this row's label differs from the previous row's, so rows
            // with the same label form one run under a single header.
            String preSectionName = null;
            int groupSize = ListUtil.isEmptyList(groupList) ? 0 : groupList.size();
            // The first non-group row (position == groupSize) has no user row before it, so its
            // label stays null and its header always shows. Example: 2 groups, position 2 is the
            // first recent row. Earlier positions would hold GroupEntity, which the cast below
            // cannot take.
            if (position > groupSize) {
                UserEntity pre = (UserEntity) getItem(position - 1);

                int typeIndex = getItemViewType(position - 1);
                MemberType preRenderType = MemberType.values()[typeIndex];
                if (preRenderType == MemberType.RECENT) {
                    preSectionName = "常用@的人";
                } else {
                    preSectionName = pre.getPeerId() == groupCreatorId ? "群组管理员" : pre.getSectionName();
                }
            }
            // A new section shows its header and hides the divider above it.
            if (!TextUtils.isEmpty(preSectionName) && preSectionName.equals(sectionName)) {
                userHolder.sectionView.setVisibility(View.GONE);
            } else {
                userHolder.sectionView.setVisibility(View.VISIBLE);
                userHolder.sectionView.setText(sectionName);
                userHolder.divider.setVisibility(View.GONE);
            }
        }

        userHolder.avatar.setVisibility(View.VISIBLE);
        userHolder.avatar.loadImage(userEntity.getAvatar(), R.drawable.tt_default_user_portrait_corner, userHolder.avatar);
        // Shows the user's duties as text built by getPositionInfo.
        userHolder.realNameView.setText(getPositionInfo(userEntity));
        userHolder.realNameView.setVisibility(View.VISIBLE);

        // grey out offline users
        if (!DeptTreeHelper.isOnline(userEntity, userStatus)) {
            // Saturation 0.05 gives a near-greyscale avatar.
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0.05F);
            ColorMatrixColorFilter cmcf = new ColorMatrixColorFilter(matrix);
            userHolder.avatar.setColorFilter(cmcf);
            userHolder.nameView.setTextColor(ctx.getResources().getColor(R.color.contact_jod_name_color));
        } else {
            // Saturation 1 resets the avatar filter, which a recycled row may still carry from an
            // offline user.
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(1F);
            ColorMatrixColorFilter cmcf = new ColorMatrixColorFilter(matrix);
            userHolder.avatar.setColorFilter(cmcf);
        }

        return convertView;
    }
    /*
    *   群组item
    */
    public View renderGroup(int position,
                            View convertView,
                            ViewGroup parent) {
        // Group rows only come from the first block, so the cast matches getItemViewType.
        GroupEntity allUser = (GroupEntity) getItem(position);
        if (allUser == null) {
            logger.e("SearchAdapter#renderGroup#allUser is null!position:%d",
                    position);
            return null;
        }
        if (convertView == null) {
            GroupHolder groupHolder = new GroupHolder();
            convertView = LayoutInflater.from(ctx).inflate(R.layout.tt_item_contact_group, parent, false);
            groupHolder.nameView = (TextView) convertView.findViewById(R.id.contact_item_title);
            groupHolder.sectionView = (TextView) convertView.findViewById(R.id.contact_category_title);
            groupHolder.avatar = (CircleImageView) convertView.findViewById(R.id.contact_portrait);
            groupHolder.divider = convertView.findViewById(R.id.contact_divider);
            convertView.setTag(groupHolder);
        }
        GroupHolder groupHolder = (GroupHolder) convertView.getTag();

        groupHolder.nameView.setText(allUser.getMainName());

        groupHolder.divider.setVisibility(View.VISIBLE);
        // Group rows never show a section header.
        groupHolder.sectionView.setVisibility(View.GONE);
        groupHolder.avatar.setVisibility(View.VISIBLE);
        //设置群组默认头像,分人员头像和群组头像
        groupHolder.avatar.setImageResource(R.drawable.tt_group_icon);

        return convertView;
    }

    /**
     * Stored as the view tag so recycled user rows skip the findViewById lookups.
     */
    public static class UserHolder {
        /*头像*/
        CircleImageView avatar;
        /*正常item下的user名字*/
        TextView nameView;
        /*联系人岗位名字*/
        TextView realNameView;
        /*拼音索引，可见或gone*/
        TextView sectionView;
        /*分割线*/
        View divider;
        /**
         * renderUser hides this on every bind.
         */
        CheckBox checkBox;
        //群组管理员标签
        TextView userTag;
    }

    /**
     * Tag holder for group rows, used in the same way as UserHolder.
     */
    public static class GroupHolder {
        /*群组头像*/
        CircleImageView avatar;
        /*群组名字*/
        TextView nameView;
        /*拼音索引，可见或gone*/
        TextView sectionView;
        /*分割线*/
        View divider;
    }

    /**
     * Joins each duty as "department-position" with " | " between them. Example: two duties give
     * "A-X | B-Y", and no duties give "".
     */
    private String getPositionInfo(UserEntity userEntity) {
        List<DutyInfo> dutyList = userEntity.getlistUserDuties();
        StringBuilder dutyLists = new StringBuilder();
        for (DutyInfo duty : dutyList) {
            if (dutyLists.length() > 0) {
                dutyLists.append(" | ");
            }
            dutyLists.append(duty.getDepart_name() + "-" + duty.getUserPosition());
        }
        return dutyLists.toString();
    }

    /**
     * Deep copy by Java serialization: the list and every element must be Serializable, or
     * writeObject throws NotSerializableException, which is an IOException. A null src writes null
     * and returns null.
     */
    public List<UserEntity> copyBySerialize(List<UserEntity> src) throws IOException, ClassNotFoundException {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(byteOut);
        out.writeObject(src);

        ByteArrayInputStream byteIn = new ByteArrayInputStream(byteOut.toByteArray());
        ObjectInputStream in = new ObjectInputStream(byteIn);
        List<UserEntity> dest = (List<UserEntity>) in.readObject();
        return dest;
    }

    public boolean isSearchMode() {
        return isSearchMode;
    }

    /**
     * Only flips the flag; it neither changes allUserList nor calls notifyDataSetChanged.
     */
    public void setSearchMode(boolean searchMode) {
        isSearchMode = searchMode;
    }

}
