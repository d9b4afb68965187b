/*
 * Adapts a caller-owned list of FileInfo to rows showing a folder or attachment icon, the name and
 * the modification time. The list is held by reference, so the caller changes it and then notifies
 * the adapter.
 */
package com.alvedex.android.mail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvedex.android.mail.R;
import com.alvedex.android.mail.model.FileInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Rows of the folder chooser: name and last-modified time of each FileInfo in the shared list.
 */
public class AlvedexFileChooserAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<FileInfo> mFileList;
    /**
     * One formatter per adapter, at minute precision in the device's locale.
     */
    private final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    public AlvedexFileChooserAdapter(Context context, List<FileInfo> fileList) {
        mContext = context;
        mFileList = fileList;
    }

    @Override
    public int getCount() {
        // A null list shows as zero rows instead of throwing.
        return mFileList == null ? 0 : mFileList.size();
    }

    @Override
    public FileInfo getItem(int position) {
        return mFileList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // On a row view's first use, its children are found once and stored in the tag; recycled
        // views reuse that holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.alvedex_adapter_file_chooser, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.file_chooser_icon);
            holder.name = (TextView) convertView.findViewById(R.id.file_chooser_name);
            holder.time = (TextView) convertView.findViewById(R.id.file_chooser_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FileInfo info = getItem(position);
        holder.icon.setImageResource(info.isDir() ? R.drawable.ml_icon_folder : R.drawable.ml_icon_affix);
        holder.name.setText(info.getFileName());
        // fileTime is read as milliseconds since the epoch, which is what Date expects.
        holder.time.setText(mDateFormat.format(new Date(info.getFileTime())));
        return convertView;
    }

    static class ViewHolder {
        ImageView icon;
        TextView name;
        TextView time;
    }
}
