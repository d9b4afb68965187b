/*
 * Browses, copies, deletes, searches and zips local files using java.io and java.util.zip.
 * Navigation keeps visited directories on mPathStack, whose top is the current directory.
 * setHomeDir, getNextDir and getPreviousDir each change the stack and return listCurrent's listing
 * of the new top: directories first, then files, in the order set by the sort type. The
 * hidden-file flag applies to both listing and search; select-dir mode applies only to listing.
 * Copy and delete return 0 or -1, while zip and unzip print failures and return nothing.
 */
package com.alvedex.android.libs.file.filemanager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Stack;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * The file model behind the file manager: a stack of visited directories, the listing of the
 * current one (directories first, then by the sort type), and copy, delete, search and zip jobs.
 */
public class FileManager1 {

    /**
     * SORT_NONE leaves both lists in the order File.list returns. Every other value sorts
     * directories by name, and SORT_ALPHA, SORT_TYPE and SORT_SIZE also choose the file order, so
     * an unknown value sorts only the directories.
     */
    public static final int SORT_NONE = 0;
    public static final int SORT_ALPHA = 1;
    public static final int SORT_TYPE = 2;
    public static final int SORT_SIZE = 3;

    /**
     * Buffer size in bytes that pump uses for every copy, extraction and zip entry.
     */
    private static final int BUFFER = 8192;

    /**
     * Empty only before setHomeDir is called; until then getCurrentDir reports /.
     */
    private final Stack<String> mPathStack = new Stack<String>();
    private boolean mShowHiddenFiles = false;
    private int mSortType = SORT_ALPHA;
    private boolean mIsSelectDirMode = false;

    public void setShowHiddenFiles(boolean show) {
        mShowHiddenFiles = show;
    }

    public void setSortType(int type) {
        mSortType = type;
    }

    /** In directory-select mode only directories are listed. */
    public void setIsSelectDirMode(boolean isSelectDirMode) {
        mIsSelectDirMode = isSelectDirMode;
    }

    public String getCurrentDir() {
        // For example, after setHomeDir("/sdcard") and getNextDir("Music", false), the top is
        // "/sdcard/Music" on Android, where File.separator is /.
        return mPathStack.isEmpty() ? "/" : mPathStack.peek();
    }

    /** Starts over at the given directory and lists it. */
    public ArrayList<String> setHomeDir(String name) {
        mPathStack.clear();
        mPathStack.push(name);
        return listCurrent();
    }

    /** Goes back up one level (never above the first directory) and lists it. */
    public ArrayList<String> getPreviousDir() {
        // The first directory pushed is never popped, so repeated back calls keep listing it.
        if (mPathStack.size() >= 2) {
            mPathStack.pop();
        }
        return listCurrent();
    }

    /** Enters a directory given as a full path or as a name inside the current one, and lists it. */
    public ArrayList<String> getNextDir(String path, boolean isFullPath) {
        String next = isFullPath ? path : getCurrentDir() + File.separator + path;
        // A directory already on top is not pushed twice, so going back still moves up one real
        // level.
        if (!next.equals(getCurrentDir())) {
            mPathStack.push(next);
        }
        return listCurrent();
    }

    private ArrayList<String> listCurrent() {
        ArrayList<String> dirs = new ArrayList<String>();
        ArrayList<String> files = new ArrayList<String>();
        final File dir = new File(getCurrentDir());
        // An unreadable directory, or one for which list returns null, yields an empty listing
        // rather than an error.
        String[] names = dir.canRead() ? dir.list() : null;
        if (names != null) {
            for (String name : names) {
                if (!mShowHiddenFiles && name.startsWith(".")) {
                    continue;
                }
                // Each entry is checked on disk to separate directories from files. In select-dir
                // mode, non-directories are dropped here.
                if (new File(dir, name).isDirectory()) {
                    dirs.add(name);
                } else if (!mIsSelectDirMode) {
                    files.add(name);
                }
            }
        }
        Comparator<String> alpha = new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                // Case-insensitive because both names are lower-cased, so "b.txt" sorts after
                // "A.txt".
                return a.toLowerCase().compareTo(b.toLowerCase());
            }
        };
        // Directories are ordered by name for every sort type except SORT_NONE.
        if (mSortType != SORT_NONE) {
            String[] sortedDirs = dirs.toArray(new String[dirs.size()]);
            Arrays.sort(sortedDirs, alpha);
            dirs = new ArrayList<String>(Arrays.asList(sortedDirs));
        }
        Comparator<String> fileOrder = null;
        if (mSortType == SORT_ALPHA) {
            fileOrder = alpha;
        } else if (mSortType == SORT_TYPE) {
            fileOrder = new Comparator<String>() {
                @Override
                public int compare(String a, String b) {
                    // Compares extensions first, then whole names, giving for example a.doc,
                    // z.doc, b.txt. Names without a dot have an empty extension and come first.
                    int c = ext(a).compareToIgnoreCase(ext(b));
                    return c != 0 ? c : a.compareToIgnoreCase(b);
                }
            };
        } else if (mSortType == SORT_SIZE) {
            fileOrder = new Comparator<String>() {
                @Override
                public int compare(String a, String b) {
                    // Sizes are read from disk on every comparison, and smaller files come first.
                    long la = new File(dir, a).length();
                    long lb = new File(dir, b).length();
                    return la < lb ? -1 : (la == lb ? 0 : 1);
                }
            };
        }
        if (fileOrder != null) {
            String[] sortedFiles = files.toArray(new String[files.size()]);
            Arrays.sort(sortedFiles, fileOrder);
            files = new ArrayList<String>(Arrays.asList(sortedFiles));
        }
        // The returned list holds bare names, not paths, with directories before files.
        dirs.addAll(files);
        return dirs;
    }

    private static String ext(String name) {
        // Returns the text after the last dot, so ext("a.tar.gz") is "gz" and ext(".bashrc") is
        // "bashrc".
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /** Copies a file or directory into the directory newDir; 0 on success, -1 on failure. */
    public int copyToDirectory(String old, String newDir) {
        File source = new File(old);
        File target = new File(newDir);
        // Returns -1 immediately when the source is missing or the target is not a writable
        // directory.
        if (!source.exists() || !target.isDirectory() || !target.canWrite()) {
            return -1;
        }
        try {
            File dest = new File(target, source.getName());
            String src = source.getCanonicalPath();
            String dst = dest.getCanonicalPath();
            // Refuses to copy a directory into itself or below itself. For example, copying /a
            // into /a gives dest /a/a, which starts with "/a/", and would otherwise recurse
            // without end. Copying /a/f.txt into /a fails the equality test instead.
            if (dst.equals(src) || dst.startsWith(src + File.separator)) {
                return -1;
            }
            copy(source, dest);
            return 0;
        } catch (IOException e) {
            // Any IOException, including one partway through, returns -1 and leaves whatever was
            // already copied in place.
            return -1;
        }
    }

    private static void copy(File source, File dest) throws IOException {
        if (source.isDirectory()) {
            // An existing dest directory is reused, so the copy merges into it, and
            // FileOutputStream overwrites existing files of the same name.
            if (!dest.exists() && !dest.mkdirs()) {
                throw new IOException("cannot create " + dest);
            }
            String[] children = source.list();
            if (children != null) {
                for (String child : children) {
                    // Recursion follows the tree. A directory whose list is null is copied as
                    // empty.
                    copy(new File(source, child), new File(dest, child));
                }
            }
        } else {
            InputStream in = new FileInputStream(source);
            try {
                write(in, dest);
            } finally {
                // The input is closed in finally even when write throws.
                in.close();
            }
        }
    }

    private static void write(InputStream in, File dest) throws IOException {
        // FileOutputStream creates dest or truncates it if it already exists.
        OutputStream out = new FileOutputStream(dest);
        try {
            pump(in, out);
        } finally {
            out.close();
        }
    }

    private static void pump(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[BUFFER];
        int n;
        // read returns -1 only at end of stream. A read may fill less than the buffer, so only n
        // bytes are written each time.
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
    }

    /** Deletes a file or a directory with its content; 0 on success, -1 on failure. */
    public int deleteTarget(String path) {
        File target = new File(path);
        if (!target.exists()) {
            return -1;
        }
        // A missing path returns -1. Otherwise the result reflects every delete in the tree.
        return delete(target) ? 0 : -1;
    }

    private static boolean delete(File file) {
        boolean ok = true;
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Keeps deleting the remaining children after a failure, while ok records that
                    // one failed.
                    ok &= delete(child);
                }
            }
        }
        // file.delete() runs even when a child failed. A directory with a surviving child cannot
        // be deleted, so the result is false either way.
        return file.delete() && ok;
    }

    /** Full paths under dir (searched recursively) whose names contain the text, ignoring case. */
    public ArrayList<String> searchInDirectory(String dir, String pathName) {
        ArrayList<String> found = new ArrayList<String>();
        // The search text is lower-cased once, and search lower-cases each name, so matching
        // ignores case.
        search(new File(dir), pathName.toLowerCase(), found);
        return found;
    }

    private void search(File dir, String text, ArrayList<String> found) {
        File[] children = dir.listFiles();
        // listFiles returns null for a non-directory or an unreadable one, which adds nothing.
        if (children == null) {
            return;
        }
        for (File child : children) {
            // A hidden directory is skipped together with its whole subtree, because the recursion
            // below is never reached for it.
            if (!mShowHiddenFiles && child.getName().startsWith(".")) {
                continue;
            }
            if (child.getName().toLowerCase().contains(text)) {
                // Both files and directories can match, and a matching directory is still searched
                // further. Paths are built on the dir string the caller passed.
                found.add(child.getPath());
            }
            if (child.isDirectory()) {
                search(child, text, found);
            }
        }
    }

    /** Unpacks the zip file into a folder named after it inside directory. */
    public void extractZipFiles(String zipFile, String directory) {
        String name = new File(zipFile).getName();
        int dot = name.lastIndexOf('.');
        // The folder name drops the last extension, so /sdcard/x/photos.zip with directory
        // /sdcard/out unpacks into /sdcard/out/photos. A name whose only dot is the first
        // character, such as ".zip", is kept whole.
        unzip(zipFile, new File(directory, dot > 0 ? name.substring(0, dot) : name));
    }

    /** Unpacks the zip file found in fromDir under the name zipName into toDir. */
    public void extractZipFilesFromDir(String zipName, String toDir, String fromDir) {
        // Unlike extractZipFiles, entries go straight into toDir with no added subfolder.
        unzip(new File(fromDir, zipName).getPath(), new File(toDir));
    }

    private static void unzip(String zipPath, File destDir) {
        try {
            ZipFile zip = new ZipFile(zipPath);
            try {
                // The trailing separator stops a sibling such as /out2 from passing the prefix
                // test for /out.
                String root = destDir.getCanonicalPath() + File.separator;
                Enumeration<? extends ZipEntry> entries = zip.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    File out = new File(destDir, entry.getName());
                    // Entries whose resolved path falls outside destDir, such as names containing
                    // ../, are skipped.
                    if (!out.getCanonicalPath().startsWith(root)) {
                        continue;
                    }
                    if (entry.isDirectory()) {
                        out.mkdirs();
                    } else {
                        // The parent is created first because a zip need not list a directory
                        // entry before the files inside it.
                        out.getParentFile().mkdirs();
                        InputStream in = zip.getInputStream(entry);
                        try {
                            write(in, out);
                        } finally {
                            in.close();
                        }
                    }
                }
            } finally {
                // The zip is closed in finally. An IOException ends the whole extraction, leaving
                // earlier entries already written.
                zip.close();
            }
        } catch (IOException e) {
            // Failures are printed and not rethrown, so the method returns normally in either
            // case.
            e.printStackTrace();
        }
    }

    /** Packs the file or directory at path into path + ".zip" beside it. */
    public void createZipFile(String path) {
        File source = new File(path);
        try {
            // The archive is written beside the source, so /sdcard/docs becomes /sdcard/docs.zip,
            // and an existing file of that name is truncated.
            ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(path + ".zip"));
            try {
                // Entry names start with the source's own name, so unpacking recreates the top
                // folder.
                zip(zos, source, source.getName());
            } finally {
                zos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void zip(ZipOutputStream zos, File file, String entryName) throws IOException {
        if (file.isDirectory()) {
            // Each directory gets its own entry ending in /, even when empty, so unzip's
            // isDirectory branch recreates empty folders.
            zos.putNextEntry(new ZipEntry(entryName + "/"));
            zos.closeEntry();
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Entry names always use / as the separator, whatever File.separator is.
                    zip(zos, child, entryName + "/" + child.getName());
                }
            }
            return;
        }
        zos.putNextEntry(new ZipEntry(entryName));
        InputStream in = new FileInputStream(file);
        try {
            pump(in, zos);
        } finally {
            in.close();
        }
        // If pump throws, closeEntry is skipped and the exception reaches createZipFile, whose
        // finally closes the stream.
        zos.closeEntry();
    }
}
