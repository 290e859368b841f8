/*
 * Describes one cell of the picture picker, either the camera cell or a local picture file, with
 * its selected state.
 */
package com.evlerix.im.model;

import android.net.Uri;

import java.io.File;

/**
 * 选图界面的一格：拍照项(1) 或一张本地图片(2)
 */
public class PictureItem {
    public static final int TYPE_CAMERA = 1;
    public static final int TYPE_PICTURE = 2;

    private int type = TYPE_PICTURE;
    private String path;
    private boolean selected;

    public PictureItem() {
    }

    public PictureItem(int type, String path) {
        this.type = type;
        this.path = path;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Builds a new file Uri from path on each call, and returns null when path is null, as for a
     * cell made by the no-argument constructor.
     */
    public Uri getPhotoUri() {
        if (path == null) {
            return null;
        }
        return Uri.fromFile(new File(path));
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
