package com.brivazo.tt.ui.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alvedex.android.libs.helper.JumpHelper;
import com.brivazo.tt.R;
import com.brivazo.tt.imservice.event.LoginEvent;
import com.brivazo.tt.imservice.manager.IMLoginManager;
import com.brivazo.tt.ui.activity.AboutActivity;
import com.brivazo.tt.ui.activity.GestureSettingActivity;
import com.brivazo.tt.ui.activity.GroupMemberSelectActivity;
import com.brivazo.tt.ui.base.TTBaseFragment;
import com.brivazo.tt.ui.widget.CustomerListSelectDialog;

import de.greenrobot.event.EventBus;

/**
 * 主页各页签的Fragment基类：进度条、搜索入口和右上角下拉菜单
 */
public abstract class MainFragment extends TTBaseFragment {
    private ProgressBar progressbar;
    private PopupWindow pullDownWindow;
    /** Set by the pages that search; they pass it on to their search adapter. */
    protected int searchMode = 0;

    /** Finds the page's progress bar in the inflated view. */
    public void init(View curView) {
        progressbar = (ProgressBar) curView.findViewById(R.id.progress_bar);
    }

    public void showProgressBar() {
        progressbar.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        progressbar.setVisibility(View.GONE);
    }

    /** Shows the search entry under the top bar; a tap opens the page's search view. */
    public void showSearchFrameLayout() {
        searchFrameLayout.setVisibility(View.VISIBLE);
        searchFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectMemberSearchView();
            }
        });
    }

    public void hideSearchFrameLayout() {
        searchFrameLayout.setVisibility(View.GONE);
    }

    /** Shows the search entry again when the page leaves its search view. */
    public void showSearchFrameLayoutAgain() {
        searchFrameLayout.setVisibility(View.VISIBLE);
    }

    /** The search view of the member pickers; other pages open the member picker to search contacts. */
    public void showSelectMemberSearchView() {
        openCreateGroup();
    }

    protected void setTextColor(TextView textView, int color) {
        textView.setTextColor(color);
    }

    protected void showToast(int resId) {
        Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
    }

    /** The menu under the top right button: start a group chat, gesture password, about, quit. */
    public void showPullDownPopWindow() {
        if (pullDownWindow == null) {
            View menu = LayoutInflater.from(getActivity()).inflate(R.layout.tt_pull_down_menu, null);
            pullDownWindow = new PopupWindow(menu, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            pullDownWindow.setBackgroundDrawable(new ColorDrawable(0));
            pullDownWindow.setOutsideTouchable(true);
            menu.findViewById(R.id.pull_down_create_group).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pullDownWindow.dismiss();
                    openCreateGroup();
                }
            });
            menu.findViewById(R.id.pull_down_gesture).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pullDownWindow.dismiss();
                    startActivity(new Intent(getActivity(), GestureSettingActivity.class));
                }
            });
            menu.findViewById(R.id.pull_down_about).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pullDownWindow.dismiss();
                    startActivity(new Intent(getActivity(), AboutActivity.class));
                }
            });
            menu.findViewById(R.id.pull_down_logout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pullDownWindow.dismiss();
                    showQuitDialog();
                }
            });
        }
        pullDownWindow.showAsDropDown(topRightBtn);
    }

    /** Quit the account (logout, back to the login form) or the app (stays logged in for the next start). */
    private void showQuitDialog() {
        CustomerListSelectDialog dialog = new CustomerListSelectDialog(getActivity(), R.style.imDialog);
        dialog.setOnButtonClickListener(new CustomerListSelectDialog.OnButtonClickListener() {
            @Override
            public void onQuitAccountButtonClick() {
                IMLoginManager.instance().logOut();
                JumpHelper.jumpToLogin(getActivity());
                getActivity().finish();
            }

            @Override
            public void onQuitAppButtonClick() {
                EventBus.getDefault().post(new LoginEvent(LoginEvent.Event.LOGIN_EXIT_APP));
                getActivity().finish();
            }
        });
        dialog.show();
    }

    /** The member picker with no chat behind it: the picked members form a new group. */
    private void openCreateGroup() {
        Intent intent = new Intent(getActivity(), GroupMemberSelectActivity.class);
        intent.putExtra("key_none_person", true);
        startActivity(intent);
    }
}
