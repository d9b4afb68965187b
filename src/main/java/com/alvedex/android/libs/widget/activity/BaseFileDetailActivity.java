/*
 * Pages through a list of files with a ViewPager, one AlvedexFileDetailFragment per file, starting
 * at the index passed in the intent. Subclasses supply each page's buttons and handle their
 * clicks, since the activity is every page's listener. The adapter caches its fragments by
 * position so that onDestroy can stop each one's downloader. When the activity is recreated,
 * onAttachFragment rewires restored pages before the adapter exists, by reading their position
 * from the fragment arguments.
 */
package com.alvedex.android.libs.widget.activity;

import aar.android.chinac.com.commlibs.R;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alvedex.android.libs.file.filetransfer.FileModel;
import com.alvedex.android.libs.widget.base.BaseActivity;
import com.alvedex.android.libs.widget.fragment.AlvedexFileDetailFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 多文件详情预览
 */
public abstract class BaseFileDetailActivity extends BaseActivity implements View.OnClickListener,AlvedexFileDetailFragment.IOnButtonClickListener
{

	/**
	 * Intent extra holding a serializable ArrayList of FileModel; the cast in initData requires
	 * that exact type.
	 */
	public static final String	KEY_FILE_LIST		= "file_list";
	/** intent传入fileModel数据key */
	public static final String	KEY_FILE_MODEL		= "fileModel";
	/**
	 * Intent extra for the starting page; also stored in each page's arguments as its position.
	 */
	public static final String KEY_INDEX = "index";
	private ImageView			ivLeft;

	private int mIndex;

	@Override
	protected void onCreateBase(Bundle savedInstanceState)
	{
		super.onCreateBase(savedInstanceState);
		getLayoutInflater().inflate(R.layout.lib_activity_file_detail2, topContentView);
		setTitle(R.string.lib_activity_file_detail_title);
		// initData must run before initView, because the adapter and setCurrentItem use the list
		// and index it reads.
		initData();
		initView();
		initListener();
	}

	private List<FileModel> mMailAttachList;
	ViewPager mViewPager;
	FilePagerAdapter mPagerAdapter;

	private void initData()
	{
		// If the extra is missing this is null, and getCount then reports zero pages.
		mMailAttachList = (ArrayList<FileModel>) getIntent().getSerializableExtra(KEY_FILE_LIST);
		// These are written onto this activity's own intent, so any later getIntent() read sees
		// them.
		getIntent().putExtra("isStopWhenExit", false);
		getIntent().putExtra("isAutoPreview", true);
		// Defaults to the first page when no index is passed.
		mIndex = getIntent().getIntExtra(KEY_INDEX, 0);
	}

	private void initView()
	{
		mViewPager = (ViewPager) findViewById(R.id.file_viewPager);
		mPagerAdapter = new FilePagerAdapter(getSupportFragmentManager(), mMailAttachList);
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setCurrentItem(mIndex);
		setLeftButton(R.drawable.lib_top_back);
		ivLeft = getLeftButton();
	}

	private void initListener()
	{
		ivLeft.setOnClickListener(this);
	}

	/**
	 * Buttons for each page's fragment; called once per position, when that page's fragment is
	 * first created or restored.
	 */
	public abstract int[] getButtons();

	@Override
	public void onClick(View v)
	{
		if (v.equals(ivLeft))
		{
			onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The adapter is null if the activity is destroyed before initView ran.
		if (mPagerAdapter != null)
			mPagerAdapter.stop();
	}

	@Override
	public abstract void onClick(int btnId, View v, FileModel file);

	/**
	 * A page restored after recreation is attached before the adapter exists and builds its view
	 * without going through getItem, so it gets its file, listener and buttons here from its saved
	 * position.
	 */
	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		Bundle args = fragment.getArguments();
		// A null adapter means this attach happens while the superclass restores state, before
		// initView. Fragments without arguments were not built by getItem and are skipped.
		if (mPagerAdapter == null && fragment instanceof AlvedexFileDetailFragment && args != null) {
			// mMailAttachList is not set yet at this point, so the list is read from the intent
			// again; the saved position selects the file.
			List<FileModel> fileList =
					(ArrayList<FileModel>) getIntent().getSerializableExtra(KEY_FILE_LIST);
			AlvedexFileDetailFragment page = (AlvedexFileDetailFragment) fragment;
			page.setFileModel(fileList.get(args.getInt(KEY_INDEX)));
			page.setOnButtonClickListener(this);
			page.setButtons(getButtons());
		}
	}

	private class FilePagerAdapter extends FragmentStatePagerAdapter
	{
		public List<FileModel> fileList;

		public FilePagerAdapter(FragmentManager fm, List<FileModel> fileList)
		{
			super(fm);
			this.fileList = fileList;
		}

		/**
		 * Position-to-fragment cache; entries are added but never removed, so stop also reaches
		 * pages the pager has since destroyed.
		 */
		SparseArray<AlvedexFileDetailFragment> fragments = new SparseArray<>();

		@Override
		public int getCount() {
			return fileList == null ? 0 : fileList.size();
		}

		@Override
		public Fragment getItem(int position) {
			// Example: asking for position 2 twice builds the fragment once and returns the cached
			// instance the second time.
			AlvedexFileDetailFragment fragment = fragments.get(position);
			if (fragment == null) {
				FileModel file = fileList.get(position);
				fragment = AlvedexFileDetailFragment.newInstance();
				Bundle args = new Bundle();
				args.putInt(KEY_INDEX, position);
				fragment.setArguments(args);
				fragment.setFileModel(file);
				fragment.setOnButtonClickListener(BaseFileDetailActivity.this);
				fragment.setButtons(getButtons());
				fragments.put(position, fragment);
			}
			return fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The superclass either reuses a fragment restored by the FragmentManager or calls
			// getItem.
			AlvedexFileDetailFragment fragment = (AlvedexFileDetailFragment) super.instantiateItem(container, position);
			// A page restored from saved state did not go through getItem, so it is cached here.
			fragments.put(position, fragment);
			return fragment;
		}

		void stop() {
			int nsize = fragments.size();
			for (int i = 0; i < nsize; i++) {
				AlvedexFileDetailFragment obj = fragments.valueAt(i);
				obj.stopDownloader();
			}
		}
	}
}
