/*
 * Pager adapter over a fixed fragment list that also gives the tab strip each page's title and
 * icon. Titles and icons are optional: a missing entry gives a null title or icon 0.
 */
package com.torrivia.android.basic.common;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.alvedex.widget.tabpag.PagerSlidingTabStrip;

import java.util.List;

/**
 * 带标题和图标的Fragment分页适配器。pageRes每页两个图标：选中图标在2i，未选中图标在2i+1
 */
public class PagertabAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.IconTabProvider {

	private List<? extends Fragment> fragments;
	private List<String> titles;
	private List<Integer> pageRes;

	public PagertabAdapter(FragmentManager fm, List<? extends Fragment> fragments, List<String> titles, List<Integer> pageRes) {
		super(fm);
		this.fragments = fragments;
		this.titles = titles;
		this.pageRes = pageRes;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments == null ? 0 : fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles != null && position < titles.size() ? titles.get(position) : null;
	}

	@Override
	public int getPageIconResId(int position, boolean selected) {
		// Example: page 2 gives index 4 when selected and 5 when not. With only five icons, the
		// unselected page 2 is out of range and gets 0.
		int index = position * 2 + (selected ? 0 : 1);
		return pageRes != null && index < pageRes.size() ? pageRes.get(index) : 0;
	}
}
