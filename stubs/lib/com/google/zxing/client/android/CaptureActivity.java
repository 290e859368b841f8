/*
 * Stand-in for the ZXing Android barcode scanner's CaptureActivity (a camera scanner, which is a
 * device this build cannot have). It hands back a scanned text the way the scanner does, as
 * Intent.EXTRA_TEXT with RESULT_OK:
 *  - a text given to it under Intent.EXTRA_TEXT (or "SCAN_RESULT") is handed back as scanned;
 *  - otherwise a picture given as the intent's data (a file or content Uri) or under the
 *    "image_path" extra is decoded with zxing core, and its text handed back;
 *  - with neither, or a picture without a readable code, it finishes with RESULT_CANCELED.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.InputStream;

public class CaptureActivity extends Activity {

    public static final String EXTRA_IMAGE_PATH = "image_path";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String text = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (TextUtils.isEmpty(text)) {
            text = intent.getStringExtra("SCAN_RESULT");
        }
        if (TextUtils.isEmpty(text)) {
            // This decode runs on the main thread inside onCreate. ZXing's scanner decodes camera
            // frames on its own thread instead.
            text = decode(loadPicture(intent));
        }
        if (TextUtils.isEmpty(text)) {
            setResult(RESULT_CANCELED);
        } else {
            Intent result = new Intent();
            result.putExtra(Intent.EXTRA_TEXT, text);
            // Only the text is handed back. ZXing's scanner also puts the barcode format under
            // "SCAN_RESULT_FORMAT".
            result.putExtra("SCAN_RESULT", text);
            setResult(RESULT_OK, result);
        }
        finish();
    }

    private Bitmap loadPicture(Intent intent) {
        String path = intent.getStringExtra(EXTRA_IMAGE_PATH);
        if (!TextUtils.isEmpty(path)) {
            return BitmapFactory.decodeFile(path);
        }
        Uri uri = intent.getData();
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return BitmapFactory.decodeFile(uri.getPath());
        }
        InputStream in = null;
        try {
            in = getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /** Decodes a QR code (or another barcode) in the picture; null if there is none. */
    static String decode(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            Result result = new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
            return result.getText();
        } catch (Exception e) {
            return null;
        }
    }
}
