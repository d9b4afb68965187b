/*
 * Turns raw file data into display values. A byte count becomes a two-decimal string in the
 * largest binary unit it reaches, and a file name's extension, matched case-insensitively, picks a
 * drawable resource for its icon. Both methods are static and keep no state.
 */
package com.alvedex.android.clouddisk.helper;

import android.text.TextUtils;

import com.alvedex.android.clouddisk.R;

public class FileHelper {
    /**
     * Units are powers of 1024. GB is 1,073,741,824, which still fits in an int, so the
     * comparisons against the long size do not overflow.
     */
    private static final int KB = 1024;
    private static final int MG = 1024 * KB;
    private static final int GB = 1024 * MG;

    /**
     * Checks run from the largest unit down, and the first threshold met wins: 1536 gives
     * 1536/1024 = 1.5, so "1.50KB", while 1023 gives "1023.00B". Negative sizes fall through to
     * the byte branch. String.format uses the default locale, so the decimal separator can differ
     * by device.
     */
    public static String getFileSizeStr(long fileSize) {

        if (fileSize >= GB) {
            return String.format("%.2fGB", (double) fileSize / GB);
        } else if (fileSize >= MG) {
            return String.format("%.2fMB", (double) fileSize / MG);
        } else if (fileSize >= KB) {
            return String.format("%.2fKB", (double) fileSize / KB);
        } else {
            return String.format("%.2fB", (double) fileSize);
        }
    }
    public static int getFileIconResId(String fileName) {
        // Null or empty names get the unknown icon before any string work.
        if (TextUtils.isEmpty(fileName)) {
            return R.drawable.lib_file_unknown;
        }
        int resId;
        // With no dot, lastIndexOf returns -1 and the whole name becomes the suffix, so a bare
        // "pdf" still maps to the PDF icon. For "a.tar.gz" only "gz" is kept, which maps to the
        // compress icon.
        String suffix = fileName.substring(fileName.lastIndexOf(".") + 1);
        if (suffix.equalsIgnoreCase("pdf")) {
            resId = R.drawable.lib_file_pdf;
        } else if (suffix.equalsIgnoreCase("mp3") || suffix.equalsIgnoreCase
                ("wma")
                || suffix.equalsIgnoreCase("m4a") || suffix.equalsIgnoreCase
                ("m4p")) {
            resId = R.drawable.lib_file_music;
        } else if (suffix.equalsIgnoreCase("png") || suffix
                .equalsIgnoreCase
                ("jpg") || suffix.equalsIgnoreCase("jpeg") || suffix
                .equalsIgnoreCase("gif") || suffix.equalsIgnoreCase("tiff")) {
            resId = R.drawable.lib_file_pic;
        } else if (suffix.equalsIgnoreCase("zip") || suffix.equalsIgnoreCase
                ("gzip") || suffix.equalsIgnoreCase("gz")) {
            resId = R.drawable.lib_file_compress;
        } else if (suffix.equalsIgnoreCase("m4v") || suffix.equalsIgnoreCase
                ("wmv") || suffix.equalsIgnoreCase("3gp") || suffix
                .equalsIgnoreCase("mp4")) {
            resId = R.drawable.lib_file_video;
        } else if (suffix.equalsIgnoreCase("doc") || suffix.equalsIgnoreCase
                ("docx")) {
            resId = R.drawable.lib_file_word;
        } else if (suffix.equalsIgnoreCase("xls") || suffix.equalsIgnoreCase
                ("xlsx")) {
            resId = R.drawable.lib_file_excel;
        } else if (suffix.equalsIgnoreCase("ppt") || suffix.equalsIgnoreCase
                ("pptx")) {
            resId = R.drawable.lib_file_ppt;
        } else if (suffix.equalsIgnoreCase("html")) {
            resId = R.drawable.lib_file_html;
        } else if (suffix.equalsIgnoreCase("xml")) {
            resId = R.drawable.lib_file_html;
        } else if (suffix.equalsIgnoreCase("apk")) {
            resId = R.drawable.lib_file_apk;
        } else if (suffix.equalsIgnoreCase("txt")) {
            resId = R.drawable.lib_file_txt;
        } else {
            resId = R.drawable.lib_file_unknown;
        }
        return resId;
    }
}
