/*
 * Full-screen pager of images. It takes the URLs from EXTRA_IMAGE_URLS and starts at
 * EXTRA_IMAGE_INDEX. The adapter turns each URL into a gif or photo page and keeps live pages in a
 * SparseArray by position. All pages share one load listener. The detail button mDetail is shown
 * only while the current page has loaded; clicking it opens a single ImagePullUpPop with that
 * page's URL and cache type. The current position is saved when the activity is recreated.
 */
package com.alvedex.android.libs.widget.imagepreview;

import aar.android.chinac.com.commlibs.R;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvedex.android.libs.util.FileUtil;
import com.alvedex.android.libs.widget.ImagePullUpPop;
import com.alvedex.android.libs.widget.base.BaseFragmentActivity;

public class ImagePagerActivity extends BaseFragmentActivity {
    public static final String EXTRA_IMAGE_INDEX = "image_index";
    public static final String EXTRA_IMAGE_URLS = "image_urls";
    private static final String STATE_POSITION = "STATE_POSITION";
    private HackyViewPager mPager;
    private int pagerPosition;
    private TextView indicator;
    private ImageView mDetail;

    private ImagePullUpPop pullUpPop;
    private ImagePagerAdapter mAdapter;

    private Context mContext;


    /**
     * Shared by every page. Success goes to loadImageSuccess; failure does nothing here, so the
     * button keeps its current state.
     */
    private BaseDetailFragment.IOnImageLoadListener mOnImageLoadListener = new BaseDetailFragment.IOnImageLoadListener() {
        @Override
        public void onLoadSuccess(BaseDetailFragment fragment, String url) {
            loadImageSuccess(fragment, url);
        }

        @Override
        public void onLoadFail(BaseDetailFragment fragment, String url) {

        }
    };

    @Override
    public void onCreateBase(Bundle savedInstanceState) {
        super.onCreateBase(savedInstanceState);
        setContentView(R.layout.image_detail_pager);
        mContext = this;
        // Without the extra, the pager starts at index 0.
        pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
        String[] urls = getIntent().getStringArrayExtra(EXTRA_IMAGE_URLS);

        mPager = (HackyViewPager) findViewById(R.id.pager);
        mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), urls);
        mPager.setAdapter(mAdapter);
        indicator = (TextView) findViewById(R.id.indicator);
        mDetail = (ImageView) findViewById(R.id.lib_detail);
        // The indicator always starts at 1. With urls of length 5 and index 2, it first reads
        // "1/5"; setCurrentItem(2) then fires onPageSelected(2), which changes it to "3/5".
        CharSequence text = getString(R.string.viewpager_indicator, 1, mPager.getAdapter().getCount());
        indicator.setText(text);

        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                CharSequence text = getString(R.string.viewpager_indicator, arg0 + 1, mPager.getAdapter().getCount());
                indicator.setText(text);

                // This is null when the page has not been created yet. The button stays hidden
                // until loadImageSuccess reports that page as loaded.
                final BaseDetailFragment fragment = ((BaseDetailFragment) mAdapter.getFragment(arg0));

                if (fragment != null && fragment.isSuccessLoaded()) {
                    mDetail.setVisibility(View.VISIBLE);
                    mDetail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showPullDownPopWindow(fragment, fragment.getImageUrl());
                        }
                    });
                } else {
                    mDetail.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        // After recreation, the saved position replaces the intent's index.
        if (savedInstanceState != null) {
            pagerPosition = savedInstanceState.getInt(STATE_POSITION);
        }
        mPager.setCurrentItem(pagerPosition);


    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_POSITION, mPager.getCurrentItem());
    }

    private void loadImageSuccess(BaseDetailFragment fragment, String url) {
        // Only the current page affects the button; a neighbouring page that the ViewPager loads
        // off screen is ignored here.
        Fragment curFragment = mAdapter.getFragment(mPager.getCurrentItem());
        // Fragment.equals compares identity, so only the same instance matches.
        if (fragment.equals(curFragment)) {
            mDetail.setVisibility(View.VISIBLE);
            mDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPullDownPopWindow(fragment, url);
                }
            });
        }
    }

    private void showPullDownPopWindow(BaseDetailFragment fragment, String imageUrl) {

        // The pop-up is created once, anchored to mDetail. The URL and cache type are reset on
        // every call because each page has its own.
        if (pullUpPop == null) {
            pullUpPop = new ImagePullUpPop(mContext, mDetail);
        }
        pullUpPop.setImageUrl(imageUrl);
        pullUpPop.setCacheFileType(fragment.getCacheFileType());
        pullUpPop.showAtLocation(mDetail, Gravity.CENTER, 0, 0);
        pullUpPop.update();
    }

    private class ImagePagerAdapter extends FragmentStatePagerAdapter {
        public String[] fileList;
        /**
         * Holds the fragments that currently exist, keyed by position. destroyItem removes
         * entries, so getFragment returns null for pages the adapter has dropped.
         */
        private SparseArray<Fragment> fragments;

        public ImagePagerAdapter(FragmentManager fm, String[] fileList) {
            super(fm);
            this.fileList = fileList;
            fragments = new SparseArray<>(getCount());
        }

        @Override
        public int getCount() {
            // A missing URL array gives zero pages.
            return fileList == null ? 0 : fileList.length;
        }

        @Override
        public Fragment getItem(int position) {
            String url = fileList[position];
            BaseDetailFragment fragment;
            // FileUtil.gifCheck picks a gif page; any other URL gets a photo page.
            if (FileUtil.gifCheck(url)) {
                final ImageDetailGifFragment f = ImageDetailGifFragment.newInstance(url);
                f.setOnComplementListener(ImagePagerActivity.this.mOnImageLoadListener);
                fragment = f;
            } else {
                final ImageDetailPhotoFragment f = ImageDetailPhotoFragment.newInstance(url);
                f.setOnComplementListener(ImagePagerActivity.this.mOnImageLoadListener);
                fragment = f;
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.append(position, fragment);
            // A page restored after recreation did not pass through getItem, so it gets the
            // listener here, and a load it already finished is reported now.
            BaseDetailFragment page = (BaseDetailFragment) fragment;
            page.setOnComplementListener(mOnImageLoadListener);
            if (page.isSuccessLoaded()) {
                loadImageSuccess(page, page.getImageUrl());
            }
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Removing the entry stops getFragment from returning a destroyed page.
            fragments.remove(position);
        }

        public Fragment getFragment(int position) {
            return fragments.get(position);
        }
    }
}
