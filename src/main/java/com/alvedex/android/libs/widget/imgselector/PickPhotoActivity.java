/*
 * Lists the device's pictures in a grid, grouped into albums, and returns the ones the user picks.
 * onCreateBase wires the views, loadBuckets reads the media store once into mBuckets, and
 * showBucket points the grid at one bucket's list; chooseAlbum switches buckets. Taps go to
 * onImageClick, which either returns one picture at once or toggles it in mSelected. returnImages
 * then sets the result and finishes. The selected flag lives on each ImageItem, so picks survive
 * album switches.
 */
package com.alvedex.android.libs.widget.imgselector;

import aar.android.chinac.com.commlibs.R;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvedex.android.libs.util.ToastUtil;
import com.alvedex.android.libs.widget.base.BaseActivity;
import com.alvedex.android.libs.widget.imgselector.album.ImageBucket;
import com.alvedex.android.libs.widget.imgselector.album.ImageItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Picks pictures from the device's albums. Extra "select_mode": true picks one picture (a tap
 * returns it), false picks up to MAX_SELECT_IMAGE_COUNT and returns them on the top right button.
 * The result carries "selected_images", an ArrayList of ImageItem.
 */
public class PickPhotoActivity extends BaseActivity implements ImagePickerConstant {

    public static final String KEY_SELECT_MODE = "select_mode";
    public static final String KEY_SELECTED_IMAGES = "selected_images";

    private boolean mSingleMode;
    private final List<ImageBucket> mBuckets = new ArrayList<ImageBucket>();
    /**
     * Holds picks in tap order and is sent back as is; an ArrayList is needed because putExtra
     * takes it as Serializable.
     */
    private final ArrayList<ImageItem> mSelected = new ArrayList<ImageItem>();
    /**
     * This is the shown bucket's own list, not a copy; the adapter and the item click both index
     * into it.
     */
    private List<ImageItem> mShown = new ArrayList<ImageItem>();
    private PhotoAdapter mAdapter;
    private TextView mAlbumTv;

    @Override
    protected void onCreateBase(Bundle savedInstanceState) {
        super.onCreateBase(savedInstanceState);
        View view = getLayoutInflater().inflate(R.layout.lib_activity_pick_photo, topContentView);
        mSingleMode = getIntent().getBooleanExtra(KEY_SELECT_MODE, false);

        setLeftButton(R.drawable.lib_top_back);
        topLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // In single mode the right title gets neither a listener nor count text.
        if (!mSingleMode) {
            rightTitleTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSelected.isEmpty()) {
                        ToastUtil.show(mContext, R.string.lib_pick_photo_none_selected);
                    } else {
                        returnImages(mSelected);
                    }
                }
            });
            updateSelectedCount();
        }

        GridView gridView = (GridView) view.findViewById(R.id.gv_pick_photo);
        mAlbumTv = (TextView) view.findViewById(R.id.tv_pick_photo_album);
        mAdapter = new PhotoAdapter();
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // position indexes the bucket currently shown, which showBucket may have swapped.
                onImageClick(mShown.get(position));
            }
        });
        mAlbumTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseAlbum();
            }
        });

        // loadBuckets adds the all-pictures bucket first, even when the query fails or finds
        // nothing, so index 0 exists. This runs after mAdapter and mAlbumTv are set because
        // showBucket uses both.
        loadBuckets();
        showBucket(mBuckets.get(0));
    }

    private void onImageClick(ImageItem item) {
        // Single mode returns the tapped picture at once, leaving the flags and mSelected
        // untouched.
        if (mSingleMode) {
            ArrayList<ImageItem> one = new ArrayList<ImageItem>();
            one.add(item);
            returnImages(one);
            return;
        }
        // Unselecting is allowed at the limit; only adding is refused there. The same ImageItem
        // sits in the all-pictures bucket and in its album, so its check shows in both.
        if (item.isSelected()) {
            item.setSelected(false);
            // ImageItem doesn't override equals, so this removes the very instance that was added.
            mSelected.remove(item);
        } else if (mSelected.size() >= MAX_SELECT_IMAGE_COUNT) {
            ToastUtil.show(mContext, getString(R.string.lib_pick_photo_max_count, MAX_SELECT_IMAGE_COUNT));
            return;
        } else {
            item.setSelected(true);
            mSelected.add(item);
        }
        updateSelectedCount();
        mAdapter.notifyDataSetChanged();
    }

    private void updateSelectedCount() {
        setRightText(getString(R.string.lib_pick_photo_done, mSelected.size(), MAX_SELECT_IMAGE_COUNT));
    }

    private void returnImages(ArrayList<ImageItem> images) {
        Intent data = new Intent();
        data.putExtra(KEY_SELECTED_IMAGES, images);
        setResult(RESULT_OK, data);
        finish();
    }

    /** Bucket 0 holds every picture, newest first; the others are the device's albums. */
    private void loadBuckets() {
        ImageBucket all = new ImageBucket();
        all.bucketName = getString(R.string.lib_pick_photo_all);
        all.imageList = new ArrayList<ImageItem>();
        mBuckets.add(all);
        Map<String, ImageBucket> byName = new LinkedHashMap<String, ImageBucket>();
        // These are read by index below: 0 is the id, 1 the file path, 2 the album name.
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                    null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(1);
                // Rows without a path, or whose file is gone, are left out of every list and
                // count.
                if (path == null || !new File(path).exists()) {
                    continue;
                }
                ImageItem item = new ImageItem(cursor.getString(0), path);
                String name = cursor.getString(2);
                // LinkedHashMap keeps albums in the order their newest picture appears. Rows
                // sharing a name, a null name included, share one bucket.
                ImageBucket bucket = byName.get(name);
                if (bucket == null) {
                    bucket = new ImageBucket();
                    bucket.bucketName = name;
                    bucket.imageList = new ArrayList<ImageItem>();
                    byName.put(name, bucket);
                }
                bucket.imageList.add(item);
                // count is kept beside the list and is what the labels show, e.g. "Camera (12)".
                bucket.count++;
                all.imageList.add(item);
                all.count++;
            }
        } catch (RuntimeException e) {
            logger.e("query images failed: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Albums follow the all-pictures bucket, so dialog row indexes match mBuckets.
        mBuckets.addAll(byName.values());
    }

    private void showBucket(ImageBucket bucket) {
        mShown = bucket.imageList;
        setTitle(bucket.bucketName);
        mAlbumTv.setText(bucket.bucketName + " (" + bucket.count + ")");
        mAdapter.notifyDataSetChanged();
    }

    private void chooseAlbum() {
        String[] names = new String[mBuckets.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = mBuckets.get(i).bucketName + " (" + mBuckets.get(i).count + ")";
        }
        // which is the tapped row; names was built in mBuckets order, so it maps straight to a
        // bucket.
        new AlertDialog.Builder(this).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showBucket(mBuckets.get(which));
            }
        }).show();
    }

    private class PhotoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mShown.size();
        }

        @Override
        public Object getItem(int position) {
            return mShown.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row views are inflated once and reused through convertView, and each call rebinds
            // the image and the check state.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.lib_item_pick_photo, parent, false);
            }
            ImageView image = (ImageView) convertView.findViewById(R.id.iv_pick_photo_image);
            ImageView check = (ImageView) convertView.findViewById(R.id.iv_pick_photo_check);
            ImageItem item = mShown.get(position);
            ImageLoader.getInstance().displayImage("file://" + item.getImagePath(), image, mOptions);
            // The check shows the item's flag through its selected state. It is hidden in single
            // mode, where a tap returns at once.
            check.setVisibility(mSingleMode ? View.GONE : View.VISIBLE);
            check.setSelected(item.isSelected());
            return convertView;
        }
    }
}
