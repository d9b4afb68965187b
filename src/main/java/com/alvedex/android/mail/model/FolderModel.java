/*
 * Maps a server response whose "data" key holds a list of user folders (via fastjson), and joins
 * the ids of the folders the user has ticked into one string.
 */
package com.alvedex.android.mail.model;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

public class FolderModel extends BaseModel implements Serializable {

	private static final long serialVersionUID = 1L;

	@JSONField(name = "data")
	public List<UserFolder> folderList;

	public static class UserFolder implements Serializable {

		private static final long serialVersionUID = 1L;

		public String folderId;
		public String folderName;
		public String type;
		public String unreadCount;
		public String totalCount;
		public String usedSpace;
		public String color;
		public String sort;
		public String account_id;
		
		/**
		 * Starts false; getFolderIds keeps only folders where this is true.
		 */
		public boolean isSelected = false;
	}

	/**
	 * Selected ids "3" and "7" build "3,7,", then the trailing comma is cut to give "3,7"; a null
	 * or empty list, or no selection, gives "".
	 */
	public static String getFolderIds(List<UserFolder> folders) {
		String ids = "";
		if (folders != null && folders.size() > 0) {
			for (UserFolder folder : folders) {
				if (folder.isSelected) {
					ids += folder.folderId + ",";
				}
			}
			if (!TextUtils.isEmpty(ids)) {
				ids = ids.substring(0, ids.length() - 1);
			}
		}
		return ids;
	}
}
