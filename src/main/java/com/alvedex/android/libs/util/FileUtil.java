/*
 * Static helpers around java.io.File: folder creation and recursive delete, size queries and their
 * text forms, name and suffix parsing, and stream-based reading, writing and copying. Suffix work
 * goes from getFileName to getFileSuffix to the private suffix normaliser, which drives the image,
 * GIF and icon checks. The copy loop is shared by getFileContent and copyFile. saveLoaderImage
 * combines naming, CommonUtil.getSavePath and copyFile. Most methods treat a null or empty path as
 * absent, returning 0, false, "" or null instead of throwing.
 */
package com.alvedex.android.libs.util;

import aar.android.chinac.com.commlibs.R;

import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.alvedex.android.ioa.config.LibConstant;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * File helpers shared by every module: sizes, names, icons, reading and writing.
 */
public class FileUtil {

    /**
     * Binary units: 1 KB is 1024 bytes, and MB and GB are each 1024 times the unit below.
     */
    private static final long KB = 1024;
    private static final long MB = KB * 1024;
    private static final long GB = MB * 1024;

    public static void createDir(String dir) {
        if (TextUtils.isEmpty(dir)) {
            return;
        }
        File file = new File(dir);
        if (!file.exists()) {
            // mkdirs also creates missing parent folders, e.g. a/b/c when only a exists.
            file.mkdirs();
        }
    }

    /** Deletes a file, or a directory with everything in it. */
    public static void delete(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            // Children are deleted first because File.delete removes only empty directories;
            // listFiles gives null when the directory cannot be listed, and then only the
            // directory itself is tried.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        file.delete();
    }

    public static boolean isFileExist(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /** The file is there with exactly the expected size. */
    public static boolean isFileDownloaded(String localPath, long size) {
        // A missing file has length 0, so without the isFile check a missing path would count as
        // downloaded when size is 0; a directory fails that check too.
        return !TextUtils.isEmpty(localPath) && getFileLen(new File(localPath)) == size && new File(localPath).isFile();
    }

    public static long getFileLen(File file) {
        // Returns 0 for null or missing files, so an existing empty file looks the same here.
        return file != null && file.exists() ? file.length() : 0;
    }

    public static long getFileSize(String path) {
        return TextUtils.isEmpty(path) ? 0 : getFileLen(new File(path));
    }

    /** The size of a file, or of a directory with everything in it. */
    public static long getFileAllSize(String path) {
        return TextUtils.isEmpty(path) ? 0 : allSize(new File(path));
    }

    private static long allSize(File file) {
        // Recurses through subfolders summing file lengths; folders add nothing themselves, and
        // unlistable ones count as 0.
        if (!file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += allSize(child);
            }
        }
        return size;
    }

    /** Free bytes on external storage when mounted, else on the data partition. */
    public static long getAvaliableSize() {
        File dir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? Environment.getExternalStorageDirectory() : Environment.getDataDirectory();
        try {
            StatFs stat = new StatFs(dir.getPath());
            // Free blocks times block size, using the long getters so large volumes do not
            // overflow; if StatFs fails, File.getUsableSpace supplies the figure instead.
            return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
        } catch (Exception e) {
            return dir.getUsableSpace();
        }
    }

    /** e.g. 1536 gives "1.50KB". */
    public static String formetFileSize(long size) {
        // The largest unit is tested first, so each size gets the biggest unit it reaches, e.g.
        // 1048576 gives "1.00MB", not "1024.00KB"; below 1024 it stays in whole bytes, like
        // "512B".
        if (size >= GB) {
            return String.format(Locale.US, "%.2fGB", (double) size / GB);
        } else if (size >= MB) {
            return String.format(Locale.US, "%.2fMB", (double) size / MB);
        } else if (size >= KB) {
            return String.format(Locale.US, "%.2fKB", (double) size / KB);
        }
        return size + "B";
    }

    /** e.g. 1536 gives "1.5K". */
    public static String getMemorySizeString(long size) {
        // Same thresholds as formetFileSize, but with one decimal and one-letter units, e.g.
        // 1048576 gives "1.0M".
        if (size >= GB) {
            return String.format(Locale.US, "%.1fG", (double) size / GB);
        } else if (size >= MB) {
            return String.format(Locale.US, "%.1fM", (double) size / MB);
        } else if (size >= KB) {
            return String.format(Locale.US, "%.1fK", (double) size / KB);
        }
        return size + "B";
    }

    /** The last path segment. */
    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        // lastIndexOf gives -1 when there is no separator, so +1 keeps the whole string; a
        // trailing separator gives "".
        return path.substring(path.lastIndexOf(File.separatorChar) + 1);
    }

    /** The suffix with its dot and case, e.g. ".png"; "" when the name has none. */
    public static String getFileSuffix(String name) {
        if (name == null) {
            return "";
        }
        // Only the last segment is searched, so a dot in a folder, as in /a.b/readme, gives ""; a
        // name like .nomedia counts wholly as suffix.
        String fileName = getFileName(name);
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot);
    }

    private static String suffix(String name) {
        // Drops the dot and lower-cases, so checks compare against plain names, e.g. "IMG.JPG"
        // gives "jpg".
        return getFileSuffix(name).replace(".", "").toLowerCase(Locale.US);
    }

    public static boolean isImage(String name) {
        String s = suffix(name);
        return s.equals("png") || s.equals("jpg") || s.equals("jpeg") || s.equals("gif")
                || s.equals("bmp") || s.equals("webp") || s.equals("tiff");
    }

    /** The URL names a GIF image. */
    public static boolean gifCheck(String url) {
        if (url == null) {
            return false;
        }
        int q = url.indexOf('?');
        return suffix(q < 0 ? url : url.substring(0, q)).equals("gif");
    }

    /** The drawable of a file's type, chosen by its suffix. */
    public static int getFileIcon(String name) {
        String s = suffix(name);
        // Tested in order and the first match wins. Images go through isImage, so adding a type
        // there changes its icon too. Anything unmatched, including a name with no suffix, gets
        // the unknown icon.
        if (s.equals("pdf")) {
            return R.drawable.lib_file_pdf;
        } else if (s.equals("mp3") || s.equals("wma") || s.equals("m4a") || s.equals("m4p") || s.equals("wav") || s.equals("amr")) {
            return R.drawable.lib_file_music;
        } else if (isImage(name)) {
            return R.drawable.lib_file_pic;
        } else if (s.equals("zip") || s.equals("rar") || s.equals("7z") || s.equals("gzip") || s.equals("gz")) {
            return R.drawable.lib_file_compress;
        } else if (s.equals("m4v") || s.equals("wmv") || s.equals("3gp") || s.equals("mp4") || s.equals("avi") || s.equals("mov")) {
            return R.drawable.lib_file_video;
        } else if (s.equals("doc") || s.equals("docx")) {
            return R.drawable.lib_file_word;
        } else if (s.equals("xls") || s.equals("xlsx")) {
            return R.drawable.lib_file_excel;
        } else if (s.equals("ppt") || s.equals("pptx")) {
            return R.drawable.lib_file_ppt;
        } else if (s.equals("html") || s.equals("htm") || s.equals("xml")) {
            return R.drawable.lib_file_html;
        } else if (s.equals("apk")) {
            return R.drawable.lib_file_apk;
        } else if (s.equals("txt")) {
            return R.drawable.lib_file_txt;
        }
        return R.drawable.lib_file_unknown;
    }

    /** Replaces the characters a file system refuses in a name. */
    public static String replaceFileName(String name) {
        if (name == null) {
            return null;
        }
        // Backslash, slash, colon, star, question mark, quote, angle brackets, pipe, CR, LF and
        // tab each become "_", e.g. "a/b:c" gives "a_b_c".
        return name.replaceAll("[\\\\/:*?\"<>|\\r\\n\\t]", "_");
    }

    public static byte[] getFileContent(String path) throws IOException {
        // Reads the whole file into memory; a missing file throws FileNotFoundException to the
        // caller.
        InputStream in = new FileInputStream(path);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toByteArray();
        } finally {
            // Closed in finally, so a failed read still releases the file descriptor.
            in.close();
        }
    }

    /** The file's text (UTF-8), or null when it cannot be read. */
    public static String readFileContent(String path) {
        try {
            // Any IOException, including a missing file, becomes null.
            return new String(getFileContent(path), "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    public static void save2File(String dir, String name, String content) {
        // The folder is created first so opening the stream does not fail on a missing parent. An
        // existing file is overwritten, null content writes an empty file, and failures are only
        // printed.
        createDir(dir);
        try {
            OutputStream out = new FileOutputStream(new File(dir, name));
            try {
                out.write((content == null ? "" : content).getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Copies an image from the image loader's disk cache into the photo folder. */
    public static boolean saveLoaderImage(File cached, String url) {
        if (cached == null || !cached.exists()) {
            return false;
        }
        String name = getFileName(url == null ? cached.getName() : url.split("\\?")[0]);
        if (TextUtils.isEmpty(getFileSuffix(name))) {
            name = name + ".jpg";
        }
        // The name is cleaned by replaceFileName, and a file of the same name in the photo folder
        // is overwritten.
        return copyFile(cached, new File(CommonUtil.getSavePath(LibConstant.FILE_SAVE_TYPE_PHOTO), replaceFileName(name)));
    }

    static boolean copyFile(File from, File to) {
        try {
            // The nested try blocks close the output before the input, each even when the copy
            // throws; any IOException is printed and reported as false.
            InputStream in = new FileInputStream(from);
            try {
                OutputStream out = new FileOutputStream(to);
                try {
                    copy(in, out);
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    static void copy(InputStream in, OutputStream out) throws IOException {
        // Copies in 8 KB chunks until read returns -1; neither stream is closed here, so callers
        // own closing.
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
    }

    /** A deep copy of a Serializable object graph. */
    public static Object copyBySerialize(Object src) throws IOException, ClassNotFoundException {
        // Serializes into memory and reads back, so every reachable object must be Serializable,
        // or writeObject throws NotSerializableException; callers cast the result.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(src);
        // Closing flushes the object stream, so the byte array holds the whole graph before it is
        // read back.
        out.close();
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        try {
            return in.readObject();
        } finally {
            in.close();
        }
    }
}
