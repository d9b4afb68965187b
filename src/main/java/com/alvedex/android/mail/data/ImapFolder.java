package com.alvedex.android.mail.data;

import javax.mail.Folder;

/**
 * AlvedexFolder subtype created from a javax.mail Folder argument.
 */
public class ImapFolder extends AlvedexFolder {
	public ImapFolder(Folder folder){

	}
}
