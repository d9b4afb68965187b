/*
 * Queries the device's external image store for file paths, newest first. If the host activity's
 * "name" intent extra is set, only that album is queried. The paths are shown in a three-column
 * grid built in code. A tap toggles a path in a separate selection list that is capped at
 * MediaChooserConstants.MAX_MEDIA_LIMIT. Selected cells get a tinted colour filter, and a host
 * activity that implements OnImageSelectedListener is told the new count. addItem lets the host
 * put a new path at the front and select it, and getSelectedImageList hands out the selection.
 */
package com.torrivia.android.basic.plugin.mediachooser.fragment;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.torrivia.android.basic.common.BaseApplication;
import com.torrivia.android.basic.plugin.mediachooser.MediaChooserConstants;
import com.torrivia.android.basic.util.ImageUtil;
import com.torrivia.android.basic.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * 图片网格：列出媒体库中的图片（Activity传入相册名"name"时只列该相册），点击选中或取消
 */
public class MediaFragment extends Fragment implements AdapterView.OnItemClickListener {

	/**
	 * 选中数量变化时回调
	 */
	public interface OnImageSelectedListener {
		/**
		 * Receives the size of the selection after each change made by a tap or by addItem.
		 */
		void onImageSelected(int count);
	}

	/**
	 * All paths shown, in grid order. The adapter reads this list directly, so every change must
	 * be followed by notifyDataSetChanged.
	 */
	private final ArrayList<String> imageList = new ArrayList<String>();
	/**
	 * Selected paths in the order chosen, kept within MAX_MEDIA_LIMIT by this class's own methods.
	 * contains and remove compare paths by string equality.
	 */
	private final ArrayList<String> selectedList = new ArrayList<String>();
	private OnImageSelectedListener listener;
	private ImageAdapter adapter;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Only a host that implements the interface is remembered; with any other host, count
		// changes go unreported.
		if (activity instanceof OnImageSelectedListener) {
			listener = (OnImageSelectedListener) activity;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The query is skipped when paths are already held, so a view rebuilt after the fragment
		// comes back neither reloads nor duplicates them. An empty result is queried again on the
		// next call.
		if (imageList.isEmpty()) {
			loadImages();
		}
		GridView gridView = new GridView(getActivity());
		gridView.setNumColumns(3);
		// 4 dp in pixels, used for the gaps and the padding alike.
		int spacing = dp(4);
		gridView.setHorizontalSpacing(spacing);
		gridView.setVerticalSpacing(spacing);
		gridView.setPadding(spacing, spacing, spacing, spacing);
		adapter = new ImageAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		return gridView;
	}

	private int dp(int value) {
		// Rounds to the nearest pixel: at density 2.625, 4 dp gives 10.5 + 0.5 = 11.
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	private void loadImages() {
		String bucket = getActivity().getIntent().getStringExtra("name");
		String selection = null;
		String[] args = null;
		// With no album name every image is listed; otherwise the name is bound as a query
		// argument.
		if (!TextUtils.isEmpty(bucket)) {
			selection = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ?";
			args = new String[]{bucket};
		}
		Cursor cursor = null;
		try {
			// Only the DATA column is projected, which is why the loop reads column 0.
			cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[]{MediaStore.Images.Media.DATA}, selection, args,
					MediaStore.Images.Media.DATE_ADDED + " DESC");
			while (cursor != null && cursor.moveToNext()) {
				String path = cursor.getString(0);
				// Rows with an empty path, or whose file no longer exists on disk, are dropped.
				if (!TextUtils.isEmpty(path) && new File(path).exists()) {
					imageList.add(path);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String path = imageList.get(position);
		// Three cases. A selected path is removed. When the selection is full, a toast refuses the
		// new path and the method returns before any refresh or callback. Otherwise the path is
		// added.
		if (selectedList.contains(path)) {
			selectedList.remove(path);
		} else if (selectedList.size() >= MediaChooserConstants.MAX_MEDIA_LIMIT) {
			ToastUtil.showToast("最多只能选择" + MediaChooserConstants.MAX_MEDIA_LIMIT + "张图片");
			return;
		} else {
			selectedList.add(path);
		}
		adapter.notifyDataSetChanged();
		if (listener != null) {
			listener.onImageSelected(selectedList.size());
		}
	}

	/**
	 * 加入一张新图片（如刚拍的照片），放在最前面并选中
	 */
	public void addItem(String path) {
		// Removing first keeps each path in the list once, so adding a path that is already shown
		// only moves it to the front.
		imageList.remove(path);
		imageList.add(0, path);
		// The path is selected only if it is not already selected and there is room. At the limit
		// the image is still shown but left unselected.
		if (!selectedList.contains(path) && selectedList.size() < MediaChooserConstants.MAX_MEDIA_LIMIT) {
			selectedList.add(path);
		}
		// addItem may run before onCreateView has built the adapter.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		if (listener != null) {
			listener.onImageSelected(selectedList.size());
		}
	}

	/**
	 * Returns the fragment's own list, so changes made by the caller show up in the grid and in
	 * the limit check.
	 */
	public ArrayList<String> getSelectedImageList() {
		return selectedList;
	}

	private class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return imageList.size();
		}

		@Override
		public String getItem(int position) {
			return imageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled cell is reused as is; size and scale type are set only when a new cell is
			// made.
			ImageView imageView = (ImageView) convertView;
			if (imageView == null) {
				imageView = new ImageView(getActivity());
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// Cell height is a third of the grid's width, or 100 dp before the grid has been
				// laid out. For a 1080-pixel-wide grid it is 360.
				int width = parent.getWidth() > 0 ? parent.getWidth() / 3 : dp(100);
				imageView.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, width));
			}
			String path = getItem(position);
			// Uses the app's image loader when one is set; otherwise the image is decoded straight
			// from the file.
			if (BaseApplication.imageLoader != null) {
				ImageUtil.loadSdCardImage(path, imageView);
			} else {
				imageView.setImageURI(Uri.fromFile(new File(path)));
			}
			// The filter is cleared explicitly because a recycled cell may still carry the tint
			// left by a selected path.
			if (selectedList.contains(path)) {
				imageView.setColorFilter(Color.argb(120, 30, 143, 232));
			} else {
				imageView.clearColorFilter();
			}
			return imageView;
		}
	}
}
