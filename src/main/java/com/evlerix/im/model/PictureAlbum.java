/*
 * Groups the pictures of one local album under its name, with a selected flag for the album list.
 */
package com.evlerix.im.model;

import java.util.ArrayList;

/**
 * 本地相册
 */
public class PictureAlbum {
    private String albumName;
    /**
     * Starts as an empty list, so getPictureItems returns null only if setPictureItems was given
     * null. The getter hands out this same list, so callers add to it in place.
     */
    private ArrayList<PictureItem> pictureItems = new ArrayList<PictureItem>();
    private boolean isSelected;

    public PictureAlbum() {
    }

    public PictureAlbum(String albumName) {
        this.albumName = albumName;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public ArrayList<PictureItem> getPictureItems() {
        return pictureItems;
    }

    public void setPictureItems(ArrayList<PictureItem> pictureItems) {
        this.pictureItems = pictureItems;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
