/*
 * onCreate reads the text from the starting Intent and draws its QR code at the encode_qr_size
 * dimension. It shows the code with a hint, or a no-text or failure message instead. The bitmap is
 * kept in qrCode so that onDestroy can recycle it. encode is static and can be used without the
 * activity.
 */
package com.evlerix.im.zxing;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlerix.im.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

/**
 * Shows the QR code of a text (a class's join text), given as Intent.EXTRA_TEXT.
 */
public class EncodeActivity extends Activity implements View.OnClickListener {

    /**
     * Null when there was no text or encoding failed; otherwise recycled in onDestroy.
     */
    Bitmap qrCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_encode);
        findViewById(R.id.back_layout).setOnClickListener(this);
        TextView textView = (TextView) findViewById(R.id.encode_text);
        ImageView imageView = (ImageView) findViewById(R.id.encode_image);
        String text = getIntent().getStringExtra(Intent.EXTRA_TEXT);
        if (TextUtils.isEmpty(text)) {
            textView.setText(R.string.encode_no_text);
            // Without text the image stays empty and no QR code is made.
            return;
        }
        int size = getResources().getDimensionPixelSize(R.dimen.encode_qr_size);
        try {
            qrCode = encode(text, size);
            imageView.setImageBitmap(qrCode);
            textView.setText(R.string.encode_hint);
        } catch (WriterException e) {
            textView.setText(R.string.encode_failed);
        }
    }

    /**
     * The QR code of the text as a size x size black-on-white picture.
     */
    public static Bitmap encode(String text, int size) throws WriterException {
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        // UTF-8 makes non-ASCII text encode as those bytes. Margin 1 keeps a one-module quiet zone
        // instead of the writer's wider default.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
        // The matrix size is read back rather than assumed, because the writer can return a matrix
        // larger than size when the code needs more room.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            // Pixels are stored row by row: (x, y) sits at y * width + x, the layout setPixels
            // reads with a stride of width.
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_layout) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (qrCode != null) {
            // Frees the pixel memory as the screen closes; clearing the field keeps anything from
            // touching the recycled bitmap.
            qrCode.recycle();
            qrCode = null;
        }
    }
}
