/*
 * Previews one picture from the picker's static album list and edits the picker's static selection
 * list in place, so the picker sees the changes when it resumes. The picture is found by album and
 * position from the intent, and a missing entry ends the screen. The select icon always reflects
 * the item's flag, which changes together with the shared list.
 */
package com.evlerix.im.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlerix.im.R;
import com.evlerix.im.model.PictureAlbum;
import com.evlerix.im.model.PictureItem;
import com.evlerix.im.util.ActivityNavigator;

/**
 * Full-size preview of one picture of the picker (opened for result 108 with "position",
 * "PreviewType" and "AlbumPosition"). Its select button adds or removes the picture; "完成"
 * returns RESULT_OK so the picker finishes with the selection, back returns RESULT_CANCELED.
 */
public class ShowAlbumPictureActivity extends BaseActivity implements View.OnClickListener {
    PictureItem item;
    ImageView selectView;
    int maxCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_album_picture);
        findViewById(R.id.back_layout).setOnClickListener(this);
        findViewById(R.id.btn_right).setOnClickListener(this);
        selectView = (ImageView) findViewById(R.id.selected);
        selectView.setOnClickListener(this);
        // The limit is the picker's constant and is checked only when adding a picture.
        maxCount = PicturePickActivity.MAX_COUNT;
        int albumPosition = getIntent().getIntExtra("AlbumPosition", 0);
        int position = getIntent().getIntExtra("position", 0);
        // An album or position out of range leaves item null, and the screen finishes below.
        if (albumPosition < PicturePickActivity.albums.size()) {
            PictureAlbum album = PicturePickActivity.albums.get(albumPosition);
            if (position < album.getPictureItems().size()) {
                item = album.getPictureItems().get(position);
            }
        }
        if (item == null || item.getPath() == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.title)).setText((position + (albumPosition == 0 ? 0 : 1)) + "");
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes at half width and height, so 4000x3000 becomes 2000x1500, a quarter of the
        // pixels. A failed decode leaves the image view empty.
        options.inSampleSize = 2;
        Bitmap bitmap = BitmapFactory.decodeFile(item.getPath(), options);
        ImageView image = (ImageView) findViewById(R.id.image);
        if (bitmap != null) {
            image.setImageBitmap(bitmap);
        }
        updateSelectIcon();
    }

    void updateSelectIcon() {
        selectView.setImageResource(item.isSelected() ? R.drawable.icon_img_select : R.drawable.icon_img_unselect);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                onBackPressed();
                break;
            case R.id.selected:
                if (item.isSelected()) {
                    item.setSelected(false);
                    PicturePickActivity.selectedPictures.remove(item);
                } else if (PicturePickActivity.selectedPictures.size() >= maxCount) {
                    ActivityNavigator.showToast("你最多只能选择" + maxCount + "张图");
                } else {
                    item.setSelected(true);
                    PicturePickActivity.selectedPictures.add(item);
                }
                updateSelectIcon();
                break;
            case R.id.btn_right:
                // If nothing at all is chosen, finishing selects this picture, so the picker never
                // gets an empty result. If others are chosen and this one is not, it is not added.
                if (!item.isSelected() && PicturePickActivity.selectedPictures.isEmpty()) {
                    item.setSelected(true);
                    PicturePickActivity.selectedPictures.add(item);
                }
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Selection changes made here stay in the shared list; only the result code differs from
        // finishing.
        setResult(RESULT_CANCELED);
        finish();
    }
}
