/*
 * Gives fragments a shared top bar with left and right buttons, a title, and a search box that can
 * take the title's place. The bar layout is inflated and its views are found in onCreate, before
 * any view is created, so every protected field is usable from onCreateView onwards. The helpers
 * only change text, icons, backgrounds and visibility. showTopSearchBar and hideTopSearchBar swap
 * the search box with the title and the left container.
 */
package com.brivazo.tt.ui.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvedex.android.libs.util.Logger;
import com.brivazo.tt.R;

/**
 * 带顶部标题栏的Fragment基类：onCreate中建好topContentView，子类在onCreateView里把布局inflate进去
 */
public abstract class TTBaseFragment extends Fragment {
    /**
     * Static, so all subclasses share one logger tagged with this base class.
     */
    protected static Logger logger = Logger.getLogger(TTBaseFragment.class);

    protected ViewGroup topContentView;
    protected ViewGroup topBar;
    protected ViewGroup topLeftContainerLayout;
    protected ImageView topLeftBtn;
    protected TextView topLetTitleTxt;
    protected TextView topTitleTxt;
    protected ImageView topRightBtn;
    protected TextView topRightTitleTxt;
    protected EditText topSearchEdt;
    protected View searchFrameLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the host activity as context, which is attached by the time onCreate runs.
        topContentView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.tt_fragment_base, null);
        topBar = (ViewGroup) topContentView.findViewById(R.id.topbar);
        topLeftContainerLayout = (ViewGroup) topContentView.findViewById(R.id.top_left_container);
        topLeftBtn = (ImageView) topContentView.findViewById(R.id.left_btn);
        topLetTitleTxt = (TextView) topContentView.findViewById(R.id.left_txt);
        topTitleTxt = (TextView) topContentView.findViewById(R.id.base_fragment_title);
        topRightBtn = (ImageView) topContentView.findViewById(R.id.right_btn);
        topRightTitleTxt = (TextView) topContentView.findViewById(R.id.right_txt);
        topSearchEdt = (EditText) topContentView.findViewById(R.id.top_search_edt);
        searchFrameLayout = topContentView.findViewById(R.id.search_frame);
    }

    /**
     * Each subclass supplies its own handler setup and decides when it runs.
     */
    protected abstract void initHandler();

    protected void setTopTitle(String title) {
        // A null title is ignored, leaving the current text and visibility.
        if (title == null) {
            return;
        }
        topTitleTxt.setText(title);
        topTitleTxt.setVisibility(View.VISIBLE);
    }

    protected void hideTopTitle() {
        topTitleTxt.setVisibility(View.GONE);
    }

    protected void setTopLeftButton(int resID) {
        topLeftBtn.setImageResource(resID);
        topLeftBtn.setVisibility(View.VISIBLE);
    }

    protected void setTopLeftText(String text) {
        topLetTitleTxt.setText(text);
        topLetTitleTxt.setVisibility(View.VISIBLE);
    }

    protected void setTopRightButton(int resID) {
        topRightBtn.setImageResource(resID);
        topRightBtn.setVisibility(View.VISIBLE);
    }

    protected void hideTopRightButton() {
        topRightBtn.setVisibility(View.GONE);
    }

    /** An empty text hides the right text button. */
    protected void setTopRightText(String text) {
        topRightTitleTxt.setText(text);
        // Null is treated like empty and also hides the button; any other text shows it.
        topRightTitleTxt.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
    }

    /** Background drawable of the top bar. */
    protected void setTopBar(int resID) {
        topBar.setBackgroundResource(resID);
    }

    /** Background colour of the top bar, given as a colour resource. */
    protected void setTopBarBg(int colorRes) {
        // The argument is a resource id, resolved here to a colour value; a raw colour value
        // passed in would be looked up as an id.
        topBar.setBackgroundColor(getResources().getColor(colorRes));
    }

    /** The search box replaces the title and the left buttons. */
    protected void showTopSearchBar() {
        topLeftContainerLayout.setVisibility(View.GONE);
        topTitleTxt.setVisibility(View.GONE);
        topSearchEdt.setVisibility(View.VISIBLE);
    }

    protected void hideTopSearchBar() {
        // Restores the title and the left container to visible even if they were hidden before the
        // search opened.
        topSearchEdt.setVisibility(View.GONE);
        topLeftContainerLayout.setVisibility(View.VISIBLE);
        topTitleTxt.setVisibility(View.VISIBLE);
    }
}
