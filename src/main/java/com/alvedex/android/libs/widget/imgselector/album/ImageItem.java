/*
 * Holds one picture's media id and file path plus a mutable selected flag. It is Serializable so
 * picked lists travel in an Intent extra, and with no equals override, lists compare it by
 * identity.
 */
package com.alvedex.android.libs.widget.imgselector.album;

import java.io.Serializable;

/**
 * One picture of an album.
 */
public class ImageItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String imageId;
    private String imagePath;
    private boolean isSelected = false;

    public ImageItem(String imageId, String imagePath) {
        this.imageId = imageId;
        this.imagePath = imagePath;
    }

    public String getImagePath() {
        return imagePath;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
