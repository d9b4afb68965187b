/*
 * Describes a file-chooser entry through final-by-use fields set once in the constructor; only the
 * path takes part in identity.
 */
package com.alvedex.android.mail.model;

/**
 * A local file or folder shown by the file chooser; equal when the paths are equal.
 */
public class FileInfo {
    private String filePath;
    private String fileName;
    private long fileTime;
    private boolean isDir;

    public FileInfo(String filePath, String fileName, long fileTime, boolean isDir) {
        this.filePath = filePath;
        this.fileName = fileName;
        this.fileTime = fileTime;
        this.isDir = isDir;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public long getFileTime() {
        return fileTime;
    }

    public boolean isDir() {
        return isDir;
    }

    @Override
    public boolean equals(Object o) {
        // Name, time and the folder flag are ignored; a null path makes this return false for any
        // argument.
        return o instanceof FileInfo && filePath != null && filePath.equals(((FileInfo) o).filePath);
    }

    @Override
    public int hashCode() {
        // Hashes the path only, matching equals, so FileInfo can serve as a set or map key.
        return filePath == null ? 0 : filePath.hashCode();
    }
}
