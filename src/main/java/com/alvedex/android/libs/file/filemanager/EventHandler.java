/*
 * Drives a file browser list. The constructor loads the listing of a start directory from
 * FileManager1 into mDataSource, and that same list backs the inner TableRow adapter, which draws
 * each row by resolving the entry name against the manager's current directory. Copy, delete,
 * search, zip and unzip requests each start a BackgroundWork task: it shows a progress dialog,
 * calls the matching FileManager1 method off the main thread, and then either reloads the list
 * through updateDirectory or reports with a toast. Selected paths live in mMultiSelectData, which
 * the adapter's select methods fill and the copy and delete tasks clear. setListAdapter must be
 * called before any refresh, and setUpdateLabels before a copy or delete finishes, because both
 * are used without null checks.
 */
package com.alvedex.android.libs.file.filemanager;

import aar.android.chinac.com.commlibs.R;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvedex.android.libs.util.DensityUtil;
import com.alvedex.android.libs.util.FileUtil;
import com.alvedex.android.libs.util.ImageLoaderUtil;
import com.alvedex.android.libs.util.Logger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 文件点击事件处理类
 *
 */
public class EventHandler implements View.OnClickListener  {
    private static Logger logger = Logger.getLogger(EventHandler.class);

    private final Context mContext;

    private final FileManager1 mFileMang;

    /* 多选状态 */
    private boolean multi_select_flag = false;
    /**
     * Absolute paths of the selected entries. add_multiSelect_file creates the list lazily, so it
     * stays null until the first selection.
     */
    private ArrayList<String> mMultiSelectData;
    /**
     * Only TableRow.addMultiPosition enforces this cap. It is public and not final, so other code
     * can change it.
     */
    public static int MAX_SELECT_FILE_COUNT=20;//最多选择文件数

    private TableRow mDelegate;

    /**
     * Read by the copy task: when true, each source whose copy returned 0 is deleted afterwards,
     * so the copy acts as a move. The task resets it to false, so it applies to one copy only.
     */
    private boolean delete_after_copy = false;
    private boolean thumbnail_flag = true;

    //搜索,复制,解压缩,打包,删除
    private static final int SEARCH_TYPE = 0;
    /**
     * These type codes choose the branch that BackgroundWork takes in each of its three phases.
     */
    private static final int COPY_TYPE = 1;
    private static final int UNZIP_TYPE = 2;
    private static final int UNZIPTO_TYPE = 3;
    private static final int ZIP_TYPE = 4;
    private static final int DELETE_TYPE = 5;

    /**
     * Holds entry names relative to the manager's current directory, not full paths. The same list
     * object backs TableRow, so it must be changed in place.
     */
    private ArrayList<String> mDataSource;
    private TextView mPathLabel;
    private TextView mInfoLabel;

    /**
     * 处理点击事件的类
     * @param context
     * @param fManager
     * @param home_path
     */
    public EventHandler(Context context, FileManager1 fManager, String home_path) {
        mContext = context;
        mFileMang = fManager;
        // With no start path, the listing begins at the external storage root through setHomeDir;
        // otherwise getNextDir opens home_path. Either way the result is copied into a new list.
        if (TextUtils.isEmpty(home_path)){//可以有初始默认路径
            mDataSource =  new ArrayList<String>(mFileMang.setHomeDir(Environment.getExternalStorageDirectory().getPath()));
        } else {
            mDataSource =  new ArrayList<String>(mFileMang.getNextDir(home_path, true));
        }
    }

    public EventHandler(Context context, FileManager1 fManager) {
        this(context, fManager, null);
    }

    /**
     * Get the View object that is responsible for updating the List
     * @param tableRow
     */
    public void setListAdapter(TableRow tableRow) {
        // updateDirectory calls notifyDataSetChanged on this adapter, so it must be set before any
        // refresh runs.
        this.mDelegate= tableRow;
    }

    /**
     * mInfoLabel is cleared when a copy or delete finishes, so it must be set before those are
     * started.
     */
    public void setUpdateLabels(TextView pathLabel, TextView infoLabel) {
        this.mPathLabel = pathLabel;
        this.mInfoLabel = infoLabel;
    }

    public void setTextColor(int colorId) {

    }

    public void setShowThumbnails(boolean showThumbs) {
        this.thumbnail_flag = showThumbs;
    }

    public void setDeleteAfterCopy(boolean delete_flag) {
        this.delete_after_copy  = delete_flag;
    }

    public boolean isMultiSelected() {
        return this.multi_select_flag;
    }

    public void setMultiSelected(boolean selected) {
        this.multi_select_flag = selected;
    }

    /**
     * Returns false both when nothing was ever selected (the list is still null) and when the
     * selection has been emptied.
     */
    public boolean hasMultiSelectData() {
        return this.mMultiSelectData!=null&&this.mMultiSelectData.size()>0;
    }

    /**
     * 按照文件名搜索文件
     * @param file_name
     */
    public void searchForFile(String file_name) {
        // Searches from the manager's current directory; onPostExecute shows the matches in a
        // dialog.
        new BackgroundWork(SEARCH_TYPE).execute(file_name);
    }

    public void deleteFile(String target_add) {
        // Passes a single path, although the DELETE_TYPE branch loops over every parameter it
        // receives.
        new BackgroundWork(DELETE_TYPE).execute(target_add);
    }

    /**
     *
     * 复制文件
     * @param old_location 旧的位置
     * @param new_location 新的位置
     */
    public void copyFile(String old_location, String new_location) {
        // Packed as (source, destination). multi_copy stays false, so BackgroundWork reads the
        // parameters in this order.
        String[] data = new String[2];
        data[0] = old_location;
        data[1] = new_location;

        new BackgroundWork(COPY_TYPE).execute(data);
    }
    /**
     * mMultiSelectData must already exist, since its size is read without a null check. Slot 0
     * holds the destination directory and slots 1..n hold the selected sources. BackgroundWork
     * relies on this order for a copy started here.
     */
    public void copyFileMultiSelect(String mainAddress){
        // An empty selection starts no task.
        if (mMultiSelectData.size() > 0) {
            final String[] list_data = new String[mMultiSelectData.size()+1];
            int x = 1;
            list_data[0] = mainAddress;
            for (String data : mMultiSelectData) {
                list_data[x++] = data;
            }
            BackgroundWork work = new BackgroundWork(COPY_TYPE);
            // Must be set before execute, because doInBackground reads it to choose the parameter
            // layout.
            work.multi_copy = true;
            work.execute(list_data);
        }
    }
    /**
     * 解压缩zip文件
     * @param file_path zip 路径
     * @param fileName 文件名
     */
    public void unZipFile(String file_path, String fileName) {
        // Passes (zip path, fileName) to extractZipFiles; afterwards the current directory is
        // reloaded.
        new BackgroundWork(UNZIP_TYPE).execute(file_path, fileName);
    }

    /**
     * Used to unpack a zip file to the specified directory.

     * @param zipFilePath path of zip file
     * @param fileName path for unzip to
     * @param oldAdd
     */
    public void unZipFileToDir(String zipFilePath, String fileName, String oldAdd) {
        // The three values reach extractZipFilesFromDir in this order, and the current directory
        // is reloaded afterwards.
        new BackgroundWork(UNZIPTO_TYPE).execute(zipFilePath, fileName,oldAdd);
    }

    /**
     * 按照路径压缩文件夹
     * @param zipFullAddress zip 完整路径
     */
    public void zipFile(String zipFullAddress) {
        // Zips the given path through createZipFile, then reloads the current directory so the new
        // archive appears.
        new BackgroundWork(ZIP_TYPE).execute(zipFullAddress);
    }

    public void stopThumbnailThread() {
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    public String getData(int position) {
        // Returns null instead of throwing for any position outside 0..size-1. For example, with 3
        // entries, positions 0 to 2 return names, while 3 or -1 return null.
        if (position <= mDataSource.size() - 1 && position >= 0) {
            return mDataSource.get(position).toString();
        }
        return null;
    }

    /**
     * Refreshing the data directory shown
     *
     * @param fill 文件列表数据源
     */
    public void updateDirectory(ArrayList<String> fill) {
        // Clearing and refilling the same list keeps the adapter pointing at the data it shows,
        // because ArrayAdapter keeps a reference to the list it was built with. Assigning a new
        // list here would leave TableRow drawing the old entries.
        if (!mDataSource.isEmpty()) {
            mDataSource.clear();
        }
        for (String data : fill) {
            mDataSource.add(data);
        }
        mDelegate.notifyDataSetChanged();
    }

    public static String getTimeFormat(long time){
        Date currentTime = new Date(time);
        // Formats epoch milliseconds in the device's default time zone as year-month-day and
        // hour:minute:second on a 24-hour clock. Each call builds its own formatter, so no
        // SimpleDateFormat instance is shared between threads.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateString = formatter.format(currentTime);
        return dateString;
    }

    /**
     * Caches the child views of one inflated row. It is stored as the row's tag, so findViewById
     * runs only when a row is first created.
     */
    private static class ViewHolder{
        TextView topView;
        TextView bottomView;
        ImageView icon;
        ImageView mSelect;
    }

    /**
     * 文件列表的适配器
     */
    public class TableRow extends ArrayAdapter<String> {
        /**
         * Binary units: KB = 1024, MG = 1048576 and GB = 1073741824. GB still fits in an int.
         */
        private final int KB = 1024;
        private final int MG = KB * KB;
        private final int GB = MG * KB;

        private String display_size;
        private LinearLayout hidden_layout;

        /**
         * When true, file rows show the select box; directory rows also need select-dir mode.
         */
        private boolean mShowCheckIcon = false;
        private boolean mIsSelectDirMode = false;
        /**
         * Called with the row position when a row's select icon is tapped in select-dir mode.
         */
        private OnDirSelectedListener mOnDirSelectedListener;

        public void setShowCheckIcon(boolean show) {
            mShowCheckIcon = show;
            // Redraws the visible rows so the check boxes appear or disappear at once.
            notifyDataSetChanged();
        }

        public void setIsSelectDirMode(boolean isSelectDirMode) {
            this.mIsSelectDirMode = isSelectDirMode;
        }

        public void setOnDirSelectedListener(OnDirSelectedListener listener) {
            mOnDirSelectedListener = listener;
        }

        public TableRow() {
            // The backing list is mDataSource itself, so updateDirectory's in-place changes show
            // up after notifyDataSetChanged.
            super(mContext, R.layout.lib_file_manager_tablerow, mDataSource);
        }
        /**
         * Toggles a path. It removes the path if it is present; otherwise it adds it, unless
         * MAX_SELECT_FILE_COUNT paths are already held. In that case it returns false without
         * changing or redrawing anything. For example, with 20 selected, a new path returns false,
         * but tapping a selected one still removes it.
         */
        public boolean addMultiPosition(String path) {
            if (mMultiSelectData == null) {
                add_multiSelect_file(path);
            } else {
                if (mMultiSelectData.contains(path)) {
                    mMultiSelectData.remove(path);
                } else {//超出上限
                    if (mMultiSelectData.size()>=MAX_SELECT_FILE_COUNT) return false;
                    add_multiSelect_file(path);
                }
            }
            this.notifyDataSetChanged();
            return true;
        }

        /**
         * Tapping the selected path removes it. Any other path clears the whole selection and
         * becomes its only entry. No cap applies here.
         */
        public void addSinglePosition(String path) {
            if (mMultiSelectData == null) {
                add_multiSelect_file(path);
            } else {
                if (mMultiSelectData.contains(path)) {
                    mMultiSelectData.remove(path);
                } else {
                    mMultiSelectData.clear();
                    add_multiSelect_file(path);
                }
            }
            this.notifyDataSetChanged();
        }


        private void add_multiSelect_file(String id) {
            if (mMultiSelectData == null)
                mMultiSelectData = new ArrayList<String>();
            mMultiSelectData.add(id);
        }

        /**
         * The multi-select flag is always cleared, but the paths are kept unless clearData is
         * true, so callers can leave the mode and still read getMultiSelectData.
         */
        public void killMultiSelect(boolean clearData) {
            multi_select_flag = false;
            if (clearData && mMultiSelectData != null && !mMultiSelectData.isEmpty()) {
                mMultiSelectData.clear();
            }
            this.notifyDataSetChanged();
        }

        /**
         * @return 返回多选的文件个数
         */
        public int getMultiSelectedCount(){
            return mMultiSelectData==null?0:mMultiSelectData.size();
        }

        /**
         * @return 返回多选的文件地址
         */
        public ArrayList<String> getMultiSelectData() {
            // Returns the live list, which may be null. Changes made through it change the
            // selection itself.
            return mMultiSelectData;
        }

        /**
         * Builds a short marker: a leading "-", then "d" for a directory, "r" if readable and "w"
         * if writable. For example, a readable, writable directory gives "-drw".
         */
        public String getFilePermissions(File file) {
            String per = "-";
            if (file.isDirectory()) per += "d";

            if (file.canRead()) per += "r";
            if (file.canWrite()) per += "w";

            return per;
        }

        /**
         * 得到列表中的每一项数据,并且在图片异步加载过程中利用ImageLoader
         * @param position
         * @param convertView
         * @param parent
         * @return
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            File file;
            int num_items;
            String[] list;

            // Each name is resolved against the current directory at draw time, so mDataSource
            // must hold the listing of that same directory.
            String currentDir = mFileMang.getCurrentDir();     //获取当前路径

            file = new File(currentDir + "/" + mDataSource.get(position));   //获取路径的文件
            // list() returns null for a regular file or an unreadable directory, which gives a
            // count of 0. The count is shown only for hidden directories.
            list = file.list(); // 得到列表
            num_items = (list == null? 0 : list.length); //数组的长度，如果数组为null，则返回为0

            ViewHolder mViewHolder = null;
            // A fresh row is inflated only when there is no recycled view; otherwise the cached
            // holder is reused.
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.lib_file_manager_tablerow, parent, false);

                mViewHolder = new ViewHolder();
                mViewHolder.topView = (TextView) convertView.findViewById(R.id.top_view);
                mViewHolder.bottomView = (TextView) convertView.findViewById(R.id.bottom_view);
                mViewHolder.icon = (ImageView) convertView.findViewById(R.id.row_image);
                mViewHolder.mSelect = (ImageView) convertView.findViewById(R.id.multiselect_icon);

                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }




            long  lastModDate = file.lastModified(); // 最后修改日期

            // Selection is matched by absolute path, so only paths stored in that form make a row
            // show as checked.
            if (mMultiSelectData != null && mMultiSelectData.contains(file.getAbsolutePath())) {
                mViewHolder.mSelect.setSelected(true);
            } else {
                mViewHolder.mSelect.setSelected(false);
            }

            // In this mode the listener is reassigned on every bind, so a recycled row reports its
            // new position rather than an old one.
            if (mIsSelectDirMode) {
                //当前模式为选择目录模式

                mViewHolder.mSelect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnDirSelectedListener != null) {
                            mOnDirSelectedListener.onDirSelected(position);
                        }
                    }
                });
            }

            int extraLeftPaddingPx = 0;
            boolean showSelect = false;
            if(file.isFile()){
                int imgRes = FileUtil.getFileIcon(file.getName());
                // Pictures are loaded asynchronously from a file URI, with the picture icon as
                // placeholder. Setting resource 0 first clears any image left in a recycled row.
                if (imgRes == R.drawable.lib_file_pic) {
                    mViewHolder.icon.setImageResource(0);
                    ImageLoaderUtil.displayImage(mViewHolder.icon, "file://" + file.getPath(), R.drawable.lib_file_pic);
                } else {
                    mViewHolder.icon.setImageResource(imgRes);
                }
                showSelect = mShowCheckIcon;
            } else if(file.isDirectory()){
                mViewHolder.icon.setImageResource(R.drawable.lib_file_folder);
                if (mShowCheckIcon&&mIsSelectDirMode) {//文件夹只有在MODE_SELECT_DIR模式下才显示勾选框
                    showSelect = true;
                } else {
                    showSelect = false;
                }
            }

            // When the box is hidden, the icon gets 8dp of left padding instead. The padding is
            // set on every bind, so a recycled row never keeps the other case's value.
            if (!showSelect) {
                mViewHolder.mSelect.setVisibility(View.GONE);
                extraLeftPaddingPx = DensityUtil.dp2px(mContext, 8);
            } else {
                mViewHolder.mSelect.setVisibility(View.VISIBLE);
            }
            mViewHolder.icon.setPadding(extraLeftPaddingPx,
                    mViewHolder.icon.getPaddingTop(),
                    mViewHolder.icon.getPaddingRight(),
                    mViewHolder.icon.getPaddingBottom());

            if(file.isFile()){
                double size = file.length();

                // A file's size picks the largest unit it reaches. For example, 1536 bytes is over
                // KB and under MG, so it shows "1.50 Kb ".
                if(size >= GB){
                    display_size = String.format("%.2f Gb ", size/GB);
                } else if(size < GB && size >= MG){
                    display_size = String.format("%.2f Mb ", size/MG);
                } else if(size < MG && size >= KB){
                    display_size = String.format("%.2f Kb ", size/KB);
                } else{
                    display_size = String.format("%.2f bytes ", size);
                }
                // Hidden files show "(hidden) | " plus the size and no date; other files show the
                // modification time, then the size.
                if(file.isHidden()){
                    mViewHolder.bottomView.setText("(hidden) | " + display_size);
                } else{
                    mViewHolder.bottomView.setText(getTimeFormat(lastModDate) + "      " + display_size);
                }
            } else if(file.isHidden()){
                // Hidden directories show their item count, for example "(hidden) | 3 items";
                // visible directories show only the modification time.
                mViewHolder.bottomView.setText("(hidden) | " + num_items + " items");
            } else{
                mViewHolder.bottomView.setText(getTimeFormat(lastModDate));
            }

            mViewHolder.topView.setText(file.getName());  // 设置文件显示名字
            return convertView;
        }

    }

    /*
     * Uses AsyncTask to do work off of the main thread.
     */
    private class BackgroundWork extends AsyncTask<String, Void, ArrayList<String>> {
        /**
         * type picks the branch in onPreExecute, doInBackground and onPostExecute. file_name is
         * kept for the not-found toast.
         */
        private int type;
        private String file_name;
        /**
         * Holds the latest copyToDirectory result, where 0 means success. In a multi-copy, each
         * source overwrites it, so the final toast reflects the last source copied.
         */
        private int copy_rtn; //Variable used for copy return flag
        private boolean multi_copy; //set by copyFileMultiSelect
        private ProgressDialog pr_dialog;

        /**
         * 构造器
         * @param id
         */
        private BackgroundWork(int id) {
           this.type = id;
        }

        /*
         * 在线程执行之前创建progress dialog
         */
        @Override
        protected void onPreExecute() {
            // Every type opens an indeterminate dialog, and the matching branch of onPostExecute
            // dismisses it. Only the search dialog can be cancelled by the user.
            switch (type) {
                case SEARCH_TYPE:
                    pr_dialog = ProgressDialog.show(mContext, "Searching",
                            "Searching current file system...", true, true);
                    break;
                case COPY_TYPE:
                    pr_dialog = ProgressDialog.show(mContext, "Copying",
                            "Copying file...", true, false);
                    break;
                case UNZIP_TYPE:
                    pr_dialog = ProgressDialog.show(mContext, "Unzipping",
                            "Unpacking zip file please wait...", true, false);
                    break;
                case UNZIPTO_TYPE:
                    pr_dialog = ProgressDialog.show(mContext, "Unzipping", 
                        "Unpacking zip file please wait...", true, false);
                    break;
                case ZIP_TYPE:
                    pr_dialog = ProgressDialog.show(mContext, "Zipping",
                            "Zipping folder...", true, false);
                    break;
                case DELETE_TYPE:
                    pr_dialog = ProgressDialog.show(mContext, "Deleting",
                            "Deleting files...", true, false);
                    break;
            }
        }

        @Override
        protected ArrayList<String> doInBackground(String... params) {
            // Only a search returns data; every other type returns null, which onPostExecute
            // treats as a count of 0.
            ArrayList<String> return_data = null;
            switch (type) {
                case SEARCH_TYPE:
                    file_name = params[0];

                    return_data = mFileMang.searchInDirectory(mFileMang.getCurrentDir(), file_name);
                    break;
                case COPY_TYPE:
                    final int size = params.length;
                    // The parameter layout depends on the call that started the copy. From
                    // copyFile, params is (source, destination). From copyFileMultiSelect, params[0]
                    // is the destination and the rest are sources.
                    if (!multi_copy) {
                        copy_rtn = mFileMang.copyToDirectory(params[0], params[1]);
                        // A source is deleted only when its copy returned 0, so a failed copy
                        // never removes the original.
                        if (delete_after_copy && copy_rtn == 0) {
                            mFileMang.deleteTarget(params[0]);
                        }
                    } else {
                        for (int i = 1; i < size; i++) {
                            copy_rtn = mFileMang.copyToDirectory(params[i], params[0]);
                            if (delete_after_copy && copy_rtn == 0) {
                                mFileMang.deleteTarget(params[i]);
                            }
                        }
                    }
                    // Reset here so that the move setting applies only to this copy.
                    delete_after_copy = false;
                    break;
                case UNZIP_TYPE:
                    mFileMang.extractZipFiles(params[0], params[1]);
                    break;
                case UNZIPTO_TYPE:
                    mFileMang.extractZipFilesFromDir(params[0], params[1], params[2]);
                    break;
                case ZIP_TYPE:
                    mFileMang.createZipFile(params[0]);
                    break;
                case DELETE_TYPE:
                    int len = params.length;
                    // Deletes each parameter in order, one path at a time.
                    for (int i = 0; i < len; i++) {
                        mFileMang.deleteTarget(params[i]);
                    }
                    break;
            }
            return return_data;
        }

        @Override
        protected void onPostExecute(final ArrayList<String> file) {
            // A null result gives a count of 0, so a search that returns null shows the not-found
            // toast.
            int count = file == null ? 0 : file.size();
            switch (type) {
                case SEARCH_TYPE:
                if (count == 0) {
                    Toast.makeText(mContext, "Couldn't find " + file_name, Toast.LENGTH_SHORT).show();
                } else {
                    //show the search results
                    final CharSequence[] names = new CharSequence[count];
                    for (int i = 0; i < count; i++) {
                        String fullPath = file.get(i);
                        // Shows only the last path segment; for example, "/sdcard/a/b.txt" is
                        // listed as "b.txt".
                        names[i] = fullPath.substring(fullPath.lastIndexOf("/") + 1,fullPath.length());
                    }

                    AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                    dialog.setTitle("Found " + count + " file(s)");
                    // Picking a result opens the file's parent directory through getNextDir and
                    // refreshes the list with it.
                    dialog.setItems(names, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            //changing sdcard location to the directory containing the file
                            String path = file.get(which);
                            //updates the views

                            updateDirectory(mFileMang.getNextDir(path.substring(0, path.lastIndexOf("/")),true));
                        }
                    });
                    AlertDialog alert = dialog.create();
                    alert.show();
                }
                pr_dialog.dismiss();
                break;
                case COPY_TYPE:
                    // A finished copy clears the selection and leaves multi-select mode.
                    if (mMultiSelectData != null && !mMultiSelectData.isEmpty()) {
                        multi_select_flag = false;
                        mMultiSelectData.clear();
                    }
                    if (copy_rtn == 0) {
                        Toast.makeText(mContext, "File successfully copied and pasted", Toast.LENGTH_SHORT).show();
                    } else {

                        Toast.makeText(mContext, "Copy pasted failed", Toast.LENGTH_SHORT).show();
                    }
                    pr_dialog.dismiss();

                    // The info label is emptied after every copy, so setUpdateLabels must have run
                    // before it.
                    mInfoLabel.setText("");

                    break;
                case UNZIP_TYPE:

                    // Reloads the current directory so the extracted files appear.
                    updateDirectory(mFileMang.getNextDir(mFileMang.getCurrentDir(),true));

                    pr_dialog.dismiss();
                    break;
                case UNZIPTO_TYPE:

                    updateDirectory(mFileMang.getNextDir(mFileMang.getCurrentDir(),true));

                    pr_dialog.dismiss();
                    break;
                case ZIP_TYPE:

                    updateDirectory(mFileMang.getNextDir(mFileMang.getCurrentDir(),true));

                    pr_dialog.dismiss();
                    break;
                case DELETE_TYPE:
                    // A finished delete clears the selection and leaves multi-select mode, then
                    // reloads the directory so the removed entries disappear.
                    if (mMultiSelectData != null && !mMultiSelectData.isEmpty()) {
                        mMultiSelectData.clear();
                        multi_select_flag = false;
                    }

                    updateDirectory(mFileMang.getNextDir(mFileMang.getCurrentDir(),true));

                    pr_dialog.dismiss();

                    mInfoLabel.setText("");
                    break;
            }
        }
    }//end bkground class

    /**
     * Receives the adapter position of a directory row whose select icon was tapped.
     */
    public interface OnDirSelectedListener {
        public void onDirSelected(int position);
    }

}
