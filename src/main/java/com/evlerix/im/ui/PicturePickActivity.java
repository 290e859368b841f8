/*
 * Lets the user pick up to MAX_COUNT pictures, minus those the caller already has. AlbumLoader
 * reads the albums off the main thread, and its result reaches setAlbums, which builds the grid
 * and album-list adapters. The selection lives in the static selectedPictures list, which is
 * cleared when the screen opens and on back. The grid listeners, the camera result and the preview
 * result all feed it, and finishWithResult turns it into paths. Back closes an open album list
 * before leaving.
 */
package com.evlerix.im.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evlerix.im.R;
import com.evlerix.im.adapter.AlbumListAdapter;
import com.evlerix.im.adapter.PictureGridAdapter;
import com.evlerix.im.model.PictureAlbum;
import com.evlerix.im.model.PictureItem;
import com.evlerix.im.util.ActivityNavigator;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Multi-select picker over the phone's albums (opened for result 107 with
 * "alreadySelectedImages"). Album 0 holds every picture behind a camera cell. The result carries
 * the chosen files as a String[] under EXTRA_PATHS.
 */
public class PicturePickActivity extends BaseActivity implements View.OnClickListener {
    public static final String EXTRA_PATHS = "picture_paths";
    public static final int MAX_COUNT = 9;
    static final int REQUEST_CAMERA = 100;
    static final int REQUEST_PREVIEW = 108;

    /**
     * Static; setAlbums replaces it with each newly loaded list.
     */
    static List<PictureAlbum> albums = new ArrayList<PictureAlbum>();
    /**
     * Static and so shared across opens, which is why onCreate and onBackPressed clear it;
     * insertion order becomes the order of the returned paths.
     */
    static List<PictureItem> selectedPictures = new ArrayList<PictureItem>();

    /**
     * Remaining room: MAX_COUNT minus the caller's count. For example, 9 - 3 already attached = 6;
     * with 9 already attached it is 0 and the camera refuses at once.
     */
    int maxCount;
    int albumPosition;
    String albumName;
    PictureGridAdapter adapter;
    RecyclerView grid;
    View albumListLayout;
    ListView albumListView;
    TextView titleText;
    TextView albumNameText;
    Button finishButton;
    /**
     * Target of the last camera request; onActivityResult checks that the file exists before using
     * it.
     */
    private File cameraFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picture_pick);
        // Drops any selection left from an earlier open, since the list is static.
        selectedPictures.clear();
        maxCount = MAX_COUNT - getIntent().getIntExtra("alreadySelectedImages", 0);
        titleText = (TextView) findViewById(R.id.title);
        titleText.setText("所有图片");
        findViewById(R.id.back_layout).setOnClickListener(this);
        finishButton = (Button) findViewById(R.id.btn_right);
        finishButton.setOnClickListener(this);
        albumNameText = (TextView) findViewById(R.id.album_name);
        albumNameText.setOnClickListener(this);
        albumListLayout = findViewById(R.id.album_list_layout);
        albumListLayout.setOnClickListener(new AlbumToggleClickListener(this));
        albumListView = (ListView) findViewById(R.id.album_list);
        // Made here, not inflated: the build's resources hold no RecyclerView attributes.
        grid = new RecyclerView(this);
        ((ViewGroup) findViewById(R.id.picture_grid)).addView(grid);
        grid.setLayoutManager(new GridLayoutManager(this, 4));
        updateSelectedCount();
        // Started after the views exist, because its result goes to setAlbums, which fills the
        // grid and the album list.
        new AlbumLoader(this, new PicturePickAlbumsCallback(this)).execute();
    }

    /** Called by the loader once the albums are read. */
    void setAlbums(ArrayList<PictureAlbum> results) {
        albums = results;
        albumPosition = 0;
        // Index 0 always exists: the loader adds the all-pictures album first, even when the query
        // fails.
        albumName = results.get(0).getAlbumName();
        titleText.setText(albumName);
        albumNameText.setText(albumName);
        results.get(0).setIsSelected(true);
        // The adapter gets the whole album list; album 0 has just been marked selected.
        adapter = new PictureGridAdapter(this, results, this);
        adapter.setPictureSelectListener(new PictureSelectListener(this));
        adapter.setPictureClickListener(new PictureClickListener(this));
        adapter.setCameraClickListener(new PictureRefreshListener(this));
        grid.setAdapter(adapter);
        AlbumListAdapter albumAdapter = new AlbumListAdapter(this, results);
        albumAdapter.setOnAlbumSelectListener(new AlbumSelectListener(this));
        albumListView.setAdapter(albumAdapter);
    }

    void updateSelectedCount() {
        int count = selectedPictures.size();
        finishButton.setEnabled(count > 0);
        // With two picked and room for six, the button reads 完成(2/6); with zero picked it is
        // disabled and reads 完成.
        finishButton.setText(count > 0 ? "完成(" + count + "/" + maxCount + ")" : "完成");
    }

    /** Shows or hides the album list with a slide. */
    void toggleAlbumList() {
        if (albumListLayout.getVisibility() == View.VISIBLE) {
            // Slides the list from its place down by its own height; this method does not change
            // the layout's visibility on hide.
            Animation hide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
            hide.setDuration(200);
            hide.setAnimationListener(new AlbumHideAnimationListener(this));
            albumListView.startAnimation(hide);
        } else {
            // Made visible before the slide, so the list is drawn while it rises from one height
            // below into place.
            albumListLayout.setVisibility(View.VISIBLE);
            Animation show = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
            show.setDuration(200);
            albumListView.startAnimation(show);
        }
    }

    void openCamera() {
        // Refuses when the selection is already full, before any file is created.
        if (selectedPictures.size() >= maxCount) {
            ActivityNavigator.showToast("你最多只能选择" + maxCount + "张图");
            return;
        }
        // Falls back to the internal cache when there is no external cache dir.
        File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
        cameraFile = new File(dir, "camera_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
        try {
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (Exception e) {
            ActivityNavigator.showToast("无法打开相机");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A photo counts only if the camera reported OK and the file was actually written. It is
        // then added, and the screen closes at once with the whole selection.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && cameraFile != null && cameraFile.exists()) {
            selectedPictures.add(new PictureItem(PictureItem.TYPE_PICTURE, cameraFile.getAbsolutePath()));
            finishWithResult();
        } else if (requestCode == REQUEST_PREVIEW) {
            if (adapter != null) {
                adapter.refresh();
            }
            updateSelectedCount();
            if (resultCode == RESULT_OK) {
                finishWithResult();
            }
        }
    }

    void finishWithResult() {
        // One path per picked item, in selection order; an empty selection gives an empty array.
        String[] paths = new String[selectedPictures.size()];
        for (int i = 0; i < paths.length; i++) {
            paths[i] = selectedPictures.get(i).getPath();
        }
        Intent result = new Intent();
        result.putExtra(EXTRA_PATHS, paths);
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                onBackPressed();
                break;
            case R.id.btn_right:
                finishWithResult();
                break;
            case R.id.album_name:
                toggleAlbumList();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open album list and stays on this screen.
        if (albumListLayout.getVisibility() == View.VISIBLE) {
            toggleAlbumList();
            return;
        }
        // Leaving by back drops the selection and reports a cancel.
        selectedPictures.clear();
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Reads the pictures of MediaStore, newest first, into albums by folder. Album 0 is "所有图片"
     * with the camera cell in front.
     */
    static class AlbumLoader extends AsyncTask<Void, Void, ArrayList<PictureAlbum>> {
        final Context context;
        final AlbumsCallback callback;

        AlbumLoader(Context context, AlbumsCallback callback) {
            this.context = context.getApplicationContext();
            this.callback = callback;
        }

        @Override
        protected ArrayList<PictureAlbum> doInBackground(Void... params) {
            ArrayList<PictureAlbum> results = new ArrayList<PictureAlbum>();
            PictureAlbum all = new PictureAlbum("所有图片");
            ArrayList<PictureItem> allItems = new ArrayList<PictureItem>();
            // The camera cell sits at position 0 of the all-pictures album, ahead of every
            // picture.
            allItems.add(new PictureItem(PictureItem.TYPE_CAMERA, null));
            all.setPictureItems(allItems);
            results.add(all);
            LinkedHashMap<String, PictureAlbum> byFolder = new LinkedHashMap<String, PictureAlbum>();
            ContentResolver resolver = context.getContentResolver();
            Cursor cursor = null;
            try {
                // Columns are read by index below, so DATA must stay first and BUCKET_DISPLAY_NAME
                // second.
                cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME },
                        null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
                while (cursor != null && cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    String bucket = cursor.getString(1);
                    // Rows whose path is null or whose file is no longer on disk are skipped.
                    if (path == null || !new File(path).exists()) {
                        continue;
                    }
                    if (bucket == null) {
                        // Pictures without a folder name are grouped under one fallback album.
                        bucket = "其他";
                    }
                    PictureAlbum album = byFolder.get(bucket);
                    if (album == null) {
                        album = new PictureAlbum(bucket);
                        album.setPictureItems(new ArrayList<PictureItem>());
                        // The LinkedHashMap keeps folders in first-seen order, and rows come
                        // newest first, so the folder holding the newest picture comes right after
                        // album 0.
                        byFolder.put(bucket, album);
                    }
                    // One item in both lists, so a pick shows in either album.
                    PictureItem item = new PictureItem(PictureItem.TYPE_PICTURE, path);
                    allItems.add(item);
                    album.getPictureItems().add(item);
                }
            } catch (Exception e) {
                // A failed query keeps whatever was read so far; at least album 0 with its camera
                // cell is returned.
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            results.addAll(byFolder.values());
            return results;
        }

        @Override
        protected void onPostExecute(ArrayList<PictureAlbum> results) {
            callback.onAlbumsLoaded(results);
        }

        /** Receives the albums on the UI thread. */
        interface AlbumsCallback {
            void onAlbumsLoaded(ArrayList<PictureAlbum> results);
        }
    }
}
