/*
 * Bottom bar for the file picker that sets its button label and selected count from the current
 * mode. In directory mode the button shows the confirm text. In file mode it shows the send text
 * when nothing is chosen and a count format otherwise, and the selection's total size is shown
 * with its number highlighted. setMode only stores the mode, so notifySelectChange must be called
 * afterwards to redraw.
 */
package com.alvedex.android.libs.file.filemanager;

import aar.android.chinac.com.commlibs.R;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import com.alvedex.android.libs.util.FileUtil;
import com.alvedex.android.libs.widget.BottomSelectBar;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileBottomSelectBar extends BottomSelectBar {
    /** 选择文件模式,可以全部选择 */
    public static final int MODE_SELECT_FILE = 1;
    /** 选择目录模式 */
    public static final int MODE_SELECT_DIR = 2;

    private Context mContext;

    private int mMode;/* 当前模式 */

    public FileBottomSelectBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public FileBottomSelectBar(Context context) {
        this(context, null);
    }

    public FileBottomSelectBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(Context context) {
        mMode = MODE_SELECT_FILE;
        mContext = context;
        // init runs from the three-argument constructor, which the others call, so every bar
        // starts in file mode showing zero selected.
        notifySelectChange(0, 0);
    }

    /**
     * 只是选择文件/选择目录模式
     * @param mode
     */
    public void setMode(int mode) {
        this.mMode = mode;
    }

    public void notifySelectChange(int selectCount, long fileSizeSum) {
        String bottomSelectText = null;
        // Only file mode updates the size text; directory mode leaves the display text as it was.
        if (mMode == MODE_SELECT_DIR) {//MODE_SELECT_DIR
            //directory mode
            bottomSelectText = mContext.getString(R.string.lib_album_ok);
        } else if (mMode == MODE_SELECT_FILE) {
            if (selectCount == 0) {
                bottomSelectText = mContext.getString(R.string.lib_send);
            } else {
                String formatBottomSelectedCount = mContext.getString(R.string.lib_format_bottom_select_bar_selected_count2);
                bottomSelectText = String.format(formatBottomSelectedCount, selectCount);
            }
            updateSelectedFileSize(fileSizeSum);
        }
        setButtonText(bottomSelectText);
        setSelectedCount(selectCount);
    }

    /**
     * 更新显示当前选择文件文件大小
     * @param totalFileSize
     */
    private void updateSelectedFileSize(long totalFileSize) {
        String formatSelectedFileSize = mContext.getString(R.string.lib_format_bottom_select_bar_selected_file_size);
        String selectedFileSizeText = String.format(formatSelectedFileSize, FileUtil.formetFileSize(totalFileSize));

        // Finds the first run of digits with an optional decimal part, such as "1.5" in "1.5MB",
        // and colors it blue. If no digits are found, the display text is not updated.
        Pattern p = Pattern.compile("\\d+(\\.\\d+)?");
        Matcher matcher = p.matcher(selectedFileSizeText);
        if (matcher.find()) {
            SpannableString ss = new SpannableString(selectedFileSizeText);
            ForegroundColorSpan blueSpan = new ForegroundColorSpan(getResources().getColor(R.color.lib_blue_text_color));
            ss.setSpan(blueSpan, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            setDisplayText(ss);
        }
    }
}
