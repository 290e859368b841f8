/*
 * Binds each album of the list to a row with a cover thumbnail, the album name and the number of
 * real pictures, and reports a row tap to the listener as the album's position. The list is held
 * by reference, so a caller that changes it must call notifyDataSetChanged before the rows reflect
 * it. Cover and count both come from one pass over the album's picture items in getView.
 */
package com.evlerix.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlerix.im.R;
import com.evlerix.im.model.PictureAlbum;
import com.evlerix.im.model.PictureItem;
import com.evlerix.im.sdk.util.ImageLoader;

import java.util.ArrayList;

/**
 * The album list of the picture-pick screen: cover, name and picture count per album; a tap
 * chooses the album.
 */
public class AlbumListAdapter extends BaseAdapter {

    public interface OnAlbumSelectListener {
        void onAlbumSelected(int position);
    }

    final LayoutInflater inflater;
    final ArrayList<PictureAlbum> albums;
    /**
     * Width and height in pixels for decoding cover thumbnails, read once from the 52dp dimension.
     */
    final int coverSize;
    OnAlbumSelectListener listener;

    public AlbumListAdapter(Context context, ArrayList<PictureAlbum> albums) {
        this.inflater = LayoutInflater.from(context);
        this.albums = albums;
        this.coverSize = context.getResources().getDimensionPixelSize(R.dimen.size_52dp);
    }

    public void setOnAlbumSelectListener(OnAlbumSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null album list yields no rows instead of an exception.
        return albums == null ? 0 : albums.size();
    }

    @Override
    public Object getItem(int position) {
        return albums.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.album_list_item, parent, false);
        }
        PictureAlbum album = albums.get(position);
        ImageView cover = (ImageView) convertView.findViewById(R.id.album_cover);
        TextView name = (TextView) convertView.findViewById(R.id.album_name);
        TextView count = (TextView) convertView.findViewById(R.id.album_count);
        ArrayList<PictureItem> pictures = album.getPictureItems();
        // The cover is the album's first real picture (type 2); camera cells are skipped.
        PictureItem first = null;
        // Only TYPE_PICTURE items are counted, so an album holding two pictures and one item of
        // another type shows 2张.
        int pictureCount = 0;
        if (pictures != null) {
            for (PictureItem item : pictures) {
                if (item.getType() == PictureItem.TYPE_PICTURE) {
                    if (first == null) {
                        first = item;
                    }
                    pictureCount++;
                }
            }
        }
        if (first != null) {
            ImageLoader.displayLocalImage(first.getPhotoUri(), cover, coverSize, coverSize, R.drawable.icon_photo_default);
        } else {
            // Setting the default icon here also clears a cover that a recycled row kept from its
            // previous album.
            cover.setImageResource(R.drawable.icon_photo_default);
        }
        name.setText(album.getAlbumName());
        count.setText(pictureCount + "张");
        // Replaced on every bind so a recycled row reports the position it now shows; the listener
        // field is read at tap time, so a listener set after binding still gets the tap.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAlbumSelected(position);
                }
            }
        });
        return convertView;
    }
}
