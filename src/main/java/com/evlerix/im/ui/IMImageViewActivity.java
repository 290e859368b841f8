/*
 * Full-screen image viewer: onCreate reads the url list and the starting url, fades out the index
 * bar, and calls show. For http or https urls, show starts an ImageLoadTask behind a progress
 * dialog; otherwise it decodes a local path on the UI thread. Both paths end in showBitmap, which
 * falls back to a default image and a toast when decoding gives nothing. Each tap moves to the
 * next image in a cycle and calls show again; with a single image, a tap closes the viewer with
 * the fade transition.
 */
package com.evlerix.im.ui;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlerix.im.R;
import com.evlerix.im.sdk.util.ChatIdCodec;
import com.evlerix.im.util.ActivityNavigator;
import com.evlerix.im.util.ApiRequester;

import java.io.File;

/**
 * 查看图片: full screen, one image of "imageUrls" at a time starting at "currentImageUrl"; a tap
 * goes to the next one. Remote images are downloaded into the cache by ImageLoadTask.
 */
public class IMImageViewActivity extends BaseActivity implements View.OnClickListener {
    String[] urls;
    /**
     * Position in urls, kept within 0 to urls.length - 1 by the modulo in onClick.
     */
    int index;
    ImageView imageView;
    TextView indexText;
    /**
     * The most recent download task; a new one is created each time a remote image is shown.
     */
    ImageLoadTask loadTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);
        imageView = (ImageView) findViewById(R.id.image);
        indexText = (TextView) findViewById(R.id.index);
        imageView.setOnClickListener(this);
        urls = getIntent().getStringArrayExtra("imageUrls");
        String current = getIntent().getStringExtra("currentImageUrl");
        // With no images the activity finishes at once, and none of the views below are set up.
        if (urls == null || urls.length == 0) {
            finish();
            return;
        }
        for (int i = 0; i < urls.length; i++) {
            // If the url appears more than once, the last match wins; if nothing equals current,
            // or current is null, index stays 0.
            if (urls[i].equals(current)) {
                index = i;
            }
        }
        // The bar fades out, then the status bar goes too.
        Animation fade = new AlphaAnimation(1f, 0f);
        fade.setDuration(500);
        fade.setFillAfter(true);
        fade.setAnimationListener(new FullscreenAnimationListener(this));
        indexText.startAnimation(fade);
        show();
    }

    void show() {
        // Shown counting from one: the third of five images reads 3/5.
        indexText.setText((index + 1) + "/" + urls.length);
        String url = urls[index];
        if (url.startsWith("http://") || url.startsWith("https://")) {
            loadTask = new ImageLoadTask(this);
            Dialog dialog = showProgressDialog("加载中...", new ImageLoadCancelListener(loadTask));
            loadTask.dialog = dialog;
            loadTask.execute(url);
        } else {
            String path = url.startsWith("file://") ? Uri.parse(url).getPath() : url;
            // Decoded on the UI thread; a missing or unreadable file gives null and so the
            // fallback image.
            showBitmap(BitmapFactory.decodeFile(path));
        }
    }

    void showBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            imageView.setImageResource(R.drawable.icon_default_img);
            ActivityNavigator.showToast("图片加载失败");
        } else {
            imageView.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onClick(View v) {
        if (urls.length > 1) {
            // Wraps around: with 3 images, a tap on index 2 goes back to 0.
            index = (index + 1) % urls.length;
            show();
        } else {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super, so the fade animations replace the default closing transition.
        overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
    }

    /** Downloads one image into the cache (once) and decodes it. */
    static class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {
        final IMImageViewActivity activity;
        Dialog dialog;

        ImageLoadTask(IMImageViewActivity activity) {
            this.activity = activity;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // The file name is a hash of the url, so the same url always maps to the same cache
            // file.
            File file = new File(activity.getCacheDir(), ChatIdCodec.hash(params[0]));
            // A cached file that is not empty is decoded without a new download; a missing or
            // empty file is downloaded first, and a failed download returns null.
            if ((file.exists() && file.length() > 0) || ApiRequester.download(params[0], file)) {
                return BitmapFactory.decodeFile(file.getAbsolutePath());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // The dialog is dismissed even while the screen is finishing; the bitmap is shown only
            // if it is not.
            activity.dismissDialog(dialog);
            if (!activity.isFinishing()) {
                activity.showBitmap(bitmap);
            }
        }
    }
}
