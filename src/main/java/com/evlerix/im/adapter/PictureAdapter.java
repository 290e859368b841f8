/*
 * Grid adapter for picking pictures from an album. Each entry is a PictureItem whose type makes it
 * either a camera cell or a picture cell, and every cell is sized to a quarter of the screen
 * width. The album list and the chosen album index are static, so they are shared by every
 * instance and reset by each new adapter. Taps are passed out through three optional listeners:
 * one for the camera, one for viewing a picture and one for toggling selection.
 */
package com.evlerix.im.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evlerix.im.R;
import com.evlerix.im.model.PictureAlbum;
import com.evlerix.im.model.PictureItem;
import com.evlerix.im.sdk.util.DeviceInfo;
import com.evlerix.im.sdk.util.ImageLoader;

import java.util.ArrayList;

public class PictureAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    Activity activity;
    LayoutInflater inflater;
    ArrayList<PictureItem> pictures;
    /**
     * Static: constructing a new PictureAdapter replaces the albums seen by any older instance.
     */
    private static ArrayList<PictureAlbum> albums;
    private static int currentAlbumIndex = 0;
    private int itemSize;
    OnPictureSelectListener pictureSelectListener;
    OnPictureClickListener pictureClickListener;
    OnCameraClickListener cameraClickListener;

    /**
     * albums must hold at least one album, since the first album's items are shown right away.
     */
    public PictureAdapter(Context context, ArrayList<PictureAlbum> albums, Activity activity) {
        this.context = context;
        this.activity = activity;
        inflater = LayoutInflater.from(context);
        PictureAdapter.albums = albums;
        currentAlbumIndex = 0;
        pictures = PictureAdapter.albums.get(0).getPictureItems();
        // Example: a screen 1080 px wide gives square cells of 270 px.
        itemSize = DeviceInfo.getScreenWidth(context) / 4;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        // 1：拍照项，2：图片项
        if (viewType == PictureItem.TYPE_CAMERA) {
            vh = CameraViewHolder.createViewHolder(this, parent);
        } else if (viewType == PictureItem.TYPE_PICTURE) {
            vh = PictureViewHolder.createViewHolder(this, parent);
        }
        // Unknown types leave vh null, and only a created holder is resized to the square cell.
        if (vh != null) {
            vh.itemView.getLayoutParams().width = itemSize;
            vh.itemView.getLayoutParams().height = itemSize;
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == PictureItem.TYPE_CAMERA) {
            CameraViewHolder.bindViewHolder(this, holder, position);
        } else if (viewType == PictureItem.TYPE_PICTURE) {
            PictureViewHolder.bindViewHolder(this, holder, position);
        }
    }

    @Override
    public int getItemCount() {
        // A null picture list shows nothing.
        return pictures == null ? 0 : pictures.size();
    }

    public Object getPicture(int position) {
        return pictures.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // The camera cell is itself an item in the pictures list, so where it appears depends on
        // the album's data.
        PictureItem item = (PictureItem) getPicture(position);
        return item.getType();
    }

    public void setCurrentAlbum(int position) {
        // An index out of range keeps the current album, but the list is still refreshed.
        if (position >= 0 && position < albums.size()) {
            currentAlbumIndex = position;
            pictures = albums.get(currentAlbumIndex).getPictureItems();
        }
        notifyDataSetChanged();
    }

    public void setPictureSelectListener(OnPictureSelectListener pictureSelectListener) {
        this.pictureSelectListener = pictureSelectListener;
    }

    public void setPictureClickListener(OnPictureClickListener pictureClickListener) {
        this.pictureClickListener = pictureClickListener;
    }

    public void setCameraClickListener(OnCameraClickListener cameraClickListener) {
        this.cameraClickListener = cameraClickListener;
    }

    public interface OnPictureSelectListener {
        void onPictureSelect(PictureItem pictureItem, int position);
    }

    public interface OnPictureClickListener {
        void onPictureClick(PictureItem pictureItem, int position);
    }

    public interface OnCameraClickListener {
        void onCameraClick();
    }

    static class CameraViewHolder extends RecyclerView.ViewHolder {
        public CameraViewHolder(View itemView) {
            super(itemView);
        }

        public static RecyclerView.ViewHolder createViewHolder(final PictureAdapter adapter, ViewGroup parent) {
            View view = adapter.inflater.inflate(R.layout.take_photo_item, parent, false);
            return new CameraViewHolder(view);
        }

        public static void bindViewHolder(final PictureAdapter adapter, RecyclerView.ViewHolder holder, int position) {
            CameraViewHolder cameraViewHolder = (CameraViewHolder) holder;
            // The listener is read at click time, so one set after binding still receives the
            // click.
            cameraViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adapter.cameraClickListener != null) {
                        adapter.cameraClickListener.onCameraClick();
                    }
                }
            });
        }
    }

    static class PictureViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public ImageView selectedIcon;

        public PictureViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.album_img);
            selectedIcon = (ImageView) itemView.findViewById(R.id.selected);
        }

        public static RecyclerView.ViewHolder createViewHolder(final PictureAdapter adapter, ViewGroup parent) {
            View view = adapter.inflater.inflate(R.layout.picture_select_item, parent, false);
            return new PictureViewHolder(view);
        }

        public static void bindViewHolder(final PictureAdapter adapter, RecyclerView.ViewHolder holder, final int position) {
            final PictureViewHolder pictureHolder = (PictureViewHolder) holder;
            final PictureItem item = (PictureItem) adapter.getPicture(position);
            ImageLoader.displayLocalImage(item.getPhotoUri(), pictureHolder.thumbnail, adapter.itemSize, adapter.itemSize, R.drawable.icon_photo_default);
            pictureHolder.selectedIcon.setImageResource(item.isSelected() ? R.drawable.icon_img_select : R.drawable.icon_img_unselect);
            // Toggling changes the item's flag and icon in place without notifying the adapter;
            // the listener gets the item and the position it was bound at.
            pictureHolder.selectedIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.setSelected(!item.isSelected());
                    pictureHolder.selectedIcon.setImageResource(item.isSelected() ? R.drawable.icon_img_select : R.drawable.icon_img_unselect);
                    if (adapter.pictureSelectListener != null) {
                        adapter.pictureSelectListener.onPictureSelect(item, position);
                    }
                }
            });
            // Tapping the thumbnail only reports the item; selection changes only through the
            // icon.
            pictureHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adapter.pictureClickListener != null) {
                        adapter.pictureClickListener.onPictureClick(item, position);
                    }
                }
            });
        }
    }
}
