/*
 * Serializable record linking a content id to a resource name and a file path.
 */
package com.alvedex.android.mail.model;

import java.io.Serializable;

public class EmbedResource implements Serializable {
	
	private static final long serialVersionUID = 1L;

	public String cid;
	public String resourceName;
	public String path;
}
