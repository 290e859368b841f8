/*
 * Thin subclass of PictureAdapter that only adds two public redraw calls, both of which rebind
 * every cell through notifyDataSetChanged.
 */
package com.evlerix.im.adapter;

import android.app.Activity;
import android.content.Context;

import com.evlerix.im.model.PictureAlbum;

import java.util.ArrayList;

/**
 * The picture-pick screen's grid: the album grid of {@link PictureAdapter} (its select, click and
 * camera listeners), redrawn on demand after the album or the selection changed.
 */
public class PictureGridAdapter extends PictureAdapter {

    /**
     * All state (context, albums, activity) is handed to PictureAdapter, and this class keeps none
     * of its own.
     */
    public PictureGridAdapter(Context context, ArrayList<PictureAlbum> albums, Activity activity) {
        super(context, albums, activity);
    }

    /**
     * Call after the album list or the selection changed, and every visible cell is bound again.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    /** Redraws the grid after one picture's selection was undone. */
    public void refreshItem(int position) {
        notifyDataSetChanged();
    }
}
