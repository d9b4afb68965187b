/*
 * Two-value enum that tells a file entry from a directory entry.
 */
package com.alvedex.android.mail.model;

public enum FileType {
	FILE, DIRECTORY
}
