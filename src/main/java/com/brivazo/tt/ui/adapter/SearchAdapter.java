/*
 * Shows contact search results, reusing the parent's rows with highlighting on and no section
 * headers. Results are handed in whole through putUserList rather than filtered here. A tap either
 * goes through the parent's pick-or-forward handling or opens a chat or a profile.
 */
package com.brivazo.tt.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.brivazo.tt.DB.entity.UserEntity;
import com.brivazo.tt.config.DBConstant;
import com.brivazo.tt.imservice.service.IMService;
import com.brivazo.tt.utils.IMUIHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人搜索结果：命中的字高亮。searchMode为1时在选择成员页里勾选（或转发），否则点击打开聊天
 */
public class SearchAdapter extends GroupSelectAdapter {
    private IMService imService;
    private int searchMode = 0;
    private String searchKey = "";

    public SearchAdapter(Context ctx, IMService imService) {
        super(ctx);
        this.imService = imService;
        // Set from the start so every row is highlighted and headers stay hidden.
        this.isSearchMode = true;
    }

    public void setSearchMode(int searchMode) {
        this.searchMode = searchMode;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    public void putUserList(List<UserEntity> userList) {
        // Only replaces the shown list; the view is not redrawn until notifyDataSetChanged is
        // called.
        allUserList = userList == null ? new ArrayList<UserEntity>() : userList;
    }

    public void clear() {
        allUserList = new ArrayList<UserEntity>();
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // the match of the current key, so the highlighted range fits the text shown
        IMUIHelper.handleContactSearch(searchKey, (UserEntity) getItem(position));
        return super.getView(position, convertView, parent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In the member picker the parent's handling ticks the contact, or forwards to it in
        // single-pick mode.
        if (searchMode == DBConstant.SELECT_MEMBER_SEARCH_MODE) {
            super.onItemClick(parent, view, position, id);
            return;
        }
        UserEntity user = (UserEntity) getItem(position);
        // Tapping one's own entry opens the profile; any other contact opens a chat by its session
        // key.
        if (user.getPeerId() == imService.getLoginManager().getLoginId()) {
            IMUIHelper.openUserProfileActivity(ctx, user.getPeerId());
        } else {
            IMUIHelper.openChatActivity(ctx, user.getSessionKey(), 1001);
        }
    }
}
