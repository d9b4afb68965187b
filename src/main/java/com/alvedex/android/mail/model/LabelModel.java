/*
 * Maps a fastjson list of user labels and builds comma-joined strings from it: ids from selected
 * labels only, names and colors from every label. Each joiner adds a comma only before items after
 * the first, so there is never a trailing comma to strip.
 */
package com.alvedex.android.mail.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class LabelModel extends BaseModel {

	@JSONField(name = "data")
	public List<UserLabel> labelList;

	public class UserLabel {
		public String labelId;
		public String labelName;
		public String type;
		public String unreadCount;
		public String totalCount;
		public String usedSpace;
		public String colorLabel;
		public String bgColor;
		public String sort;

		public int backgroundResId;
		public int leftDrawableResId;
		public int rightDrawableResId;

		/**
		 * Starts false; only getlabelIds filters on it.
		 */
		public boolean isSelected = false;

	}

	/**
	 * Selected labels with ids "a" and "b" give "a,b"; a null or empty list, or no selection,
	 * gives "".
	 */
	public static String getlabelIds(List<LabelModel.UserLabel> labels) {
		StringBuffer buffer = new StringBuffer();

		if (labels != null && labels.size() > 0) {
			for (LabelModel.UserLabel label : labels) {
				if (label.isSelected) {
					if (buffer.length() == 0) {
						buffer.append(label.labelId);
					} else {
						buffer.append("," + label.labelId);
					}
				}
			}
		}
		return buffer.toString();
	}

	/**
	 * Unlike getlabelIds, this ignores isSelected; a null labelName is appended as the text
	 * "null".
	 */
	public static String getlabelNames(List<LabelModel.UserLabel> labels) {
		StringBuffer buffer = new StringBuffer();

		if (labels != null && labels.size() > 0) {
			for (LabelModel.UserLabel label : labels) {
				if (buffer.length() == 0) {
					buffer.append(label.labelName);
				} else {
					buffer.append("," + label.labelName);
				}
			}
		}
		return buffer.toString();
	}

	public static String getLabelColor(List<LabelModel.UserLabel> labels) {
		StringBuffer buffer = new StringBuffer();

		if (labels != null && labels.size() > 0) {
			for (LabelModel.UserLabel label : labels) {
				if (buffer.length() == 0) {
					buffer.append(label.colorLabel);
				} else {
					buffer.append("," + label.colorLabel);
				}
			}
		}
		return buffer.toString();
	}

}
