/*
 * Loads images asynchronously into ImageViews. display() is the single path: it tags the view with
 * a key of source plus target size, serves a hit from the shared LruCache at once, otherwise shows
 * the default image and hands the work to a three-thread pool. The worker fetches and decodes
 * through loadSource and decodeSampled, caches the bitmap and posts back to the main thread, where
 * the result is applied only if the view still carries the same key, so a reused view is not
 * overwritten by an older request.
 */
package com.evlerix.im.sdk.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.evlerix.im.R;
import com.evlerix.im.sdk.base.CacheManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片加载：网络图片经 HTTP 下载到 CacheManager 的磁盘缓存，本地文件、file:// 与 content:// 直接读取；
 * 按目标尺寸采样解码，内存里留一份，在主线程设到 ImageView 上。加载期间和失败时显示默认图。
 * <p>
 * 宽或高传 -1 表示这一边不限。各调用处用的方法名都由 {@link #display} 一个实现完成。
 */
public class ImageLoader {

    private static final int THREADS = 3;

    /**
     * The budget is an eighth of the maximum heap in bytes, and sizeOf reports each bitmap's byte
     * count, so entries are weighed in the same unit.
     */
    private static final LruCache<String, Bitmap> memoryCache =
            new LruCache<String, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getRowBytes() * value.getHeight();
                }
            };

    /**
     * At most three loads run at once; further requests wait in the pool's queue.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(THREADS);
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void displayImage(CharSequence url, ImageView view, int width, int height, int defaultRes) {
        display(url, view, width, height, defaultRes);
    }

    public static void displayImage(Object source, ImageView view) {
        display(source, view, -1, -1, 0);
    }

    public static void displayAvatar(String url, ImageView view, int width, int height, int defaultRes) {
        display(url, view, width, height, defaultRes);
    }

    public static void displayLocalImage(Object source, ImageView view, int width, int height, int defaultRes) {
        display(source, view, width, height, defaultRes);
    }

    public static void displayRemoteImage(String url, ImageView view, int width, int height, int defaultRes) {
        display(url, view, width, height, defaultRes);
    }

    public static void displayThumbnail(CharSequence url, ImageView view, int width, int height, int defaultRes) {
        display(url, view, width, height, defaultRes);
    }

    public static void load(CharSequence url, ImageView view, int width, int height, int defaultRes) {
        display(url, view, width, height, defaultRes);
    }

    public static void load(String url, ImageView view, int defaultRes) {
        display(url, view, -1, -1, defaultRes);
    }

    public static void loadImage(String url, ImageView view, int defaultRes) {
        display(url, view, -1, -1, defaultRes);
    }

    public static void loadResizedImage(String url, ImageView view, int width, int height, int defaultRes) {
        display(url, view, width, height, defaultRes);
    }

    public static Bitmap decodeBitmap(Resources resources, int resId) {
        return BitmapFactory.decodeResource(resources, resId);
    }

    public static Bitmap loadBitmap(Resources resources, int resId) {
        return decodeBitmap(resources, resId);
    }

    /** 解码时的像素上限，防止整张大照片撑爆内存 */
    private static final int MAX_PIXELS = 4096 * 4096;

    public static Bitmap decodeFile(File file) {
        return decodeFile(file.getPath(), MAX_PIXELS);
    }

    /**
     * 解码文件，按 2 的幂采样到像素数不超过 maxPixels；不能解码时为 null
     */
    public static Bitmap decodeFile(String path, int maxPixels) {
        // A bounds-only pass reads the dimensions, then the sample doubles until the sampled pixel
        // count fits: an 8000x6000 photo against MAX_PIXELS (16,777,216) gives 48,000,000 at 1 and
        // 12,000,000 at 2, so it decodes at 4000x3000.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        int sample = 1;
        // Unreadable bounds (width or height of 0 or less) leave the sample at 1, and the real
        // decode then returns null for an undecodable file.
        if (bounds.outWidth > 0 && bounds.outHeight > 0 && maxPixels > 0) {
            while ((long) (bounds.outWidth / sample) * (bounds.outHeight / sample) > maxPixels) {
                sample *= 2;
            }
        }
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    public static void clearMemoryCache() {
        memoryCache.evictAll();
    }

    /**
     * 把来源（网络地址、本地路径、file:// 或 content:// 的 Uri）显示到 view 上
     */
    static void display(Object source, final ImageView view, final int width, final int height,
                        final int defaultRes) {
        if (view == null) {
            return;
        }
        // A null source is treated like an empty string: the tag is cleared so any pending load
        // for this view is ignored, and only the default image is set.
        final String src = source == null ? "" : source.toString();
        if (TextUtils.isEmpty(src)) {
            view.setTag(R.id.image_loader_key, null);
            if (defaultRes != 0) {
                view.setImageResource(defaultRes);
            }
            return;
        }
        // The same source at different sizes is cached separately, for example "a.jpg#100x100" and
        // "a.jpg#-1x-1".
        final String key = src + "#" + width + "x" + height;
        Bitmap cached = memoryCache.get(key);
        // The tag is set before either early return, so a later async result for an older key is
        // dropped.
        view.setTag(R.id.image_loader_key, key);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        if (defaultRes != 0) {
            view.setImageResource(defaultRes);
        }
        final Context context = view.getContext().getApplicationContext();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    bitmap = loadSource(context, src, width, height);
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    memoryCache.evictAll();
                }
                if (bitmap != null) {
                    memoryCache.put(key, bitmap);
                }
                final Bitmap result = bitmap;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main thread; if display was called again on this view
                        // meanwhile, the key differs and this result is discarded, though it stays
                        // in the cache.
                        if (!key.equals(view.getTag(R.id.image_loader_key))) {
                            return;
                        }
                        if (result != null) {
                            view.setImageBitmap(result);
                        } else if (defaultRes != 0) {
                            view.setImageResource(defaultRes);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap loadSource(Context context, String src, int width, int height) throws IOException {
        String lower = src.toLowerCase();
        if (lower.startsWith("http://") || lower.startsWith("https://")) {
            // Remote images are kept on disk at the path CacheManager maps the address to; a
            // missing or zero-length file is downloaded again, otherwise the disk copy is decoded
            // without network access.
            File file = new File(CacheManager.getInstance().getFilePath(src));
            if (!file.exists() || file.length() == 0) {
                HttpHelper httpHelper = new HttpHelper();
                try {
                    // A failed rename in download yields null and so the default image; HTTP and
                    // IO errors propagate to the worker's catch.
                    if (!httpHelper.download(src, file)) {
                        return null;
                    }
                } finally {
                    httpHelper.close();
                }
            }
            return decodeSampled(context, Uri.fromFile(file), width, height);
        }
        if (lower.startsWith("content://") || lower.startsWith("file://")
                || lower.startsWith("android.resource://")) {
            return decodeSampled(context, Uri.parse(src), width, height);
        }
        // Any other string is treated as a plain file system path.
        return decodeSampled(context, Uri.fromFile(new File(src)), width, height);
    }

    private static Bitmap decodeSampled(Context context, Uri uri, int width, int height) throws IOException {
        ContentResolver resolver = context.getContentResolver();
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // The stream is opened twice because the bounds pass consumes it; a null stream from the
        // resolver yields null.
        InputStream in = resolver.openInputStream(uri);
        if (in == null) {
            return null;
        }
        try {
            BitmapFactory.decodeStream(in, null, bounds);
        } finally {
            in.close();
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight, width, height);
        in = resolver.openInputStream(uri);
        if (in == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    /**
     * 采样率：2 的幂，采样后仍不小于目标尺寸；目标边为 -1（或 0）时不受这一边限制。
     */
    private static int sampleSize(int outWidth, int outHeight, int width, int height) {
        int sample = 1;
        if (outWidth <= 0 || outHeight <= 0) {
            return sample;
        }
        boolean limitWidth = width > 0;
        boolean limitHeight = height > 0;
        // With neither side limited, only the MAX_PIXELS cap applies, the same rule as decodeFile.
        if (!limitWidth && !limitHeight) {
            while ((long) (outWidth / sample) * (outHeight / sample) > MAX_PIXELS) {
                sample *= 2;
            }
            return sample;
        }
        // Doubles while the next sample still keeps each limited side at or above its target: a
        // 4000x3000 image for 500x500 accepts 2 (2000x1500) and 4 (1000x750), stops before 8
        // because 3000/8 = 375 is below 500, and returns 4.
        while ((!limitWidth || outWidth / (sample * 2) >= width)
                && (!limitHeight || outHeight / (sample * 2) >= height)) {
            sample *= 2;
        }
        return sample;
    }
}
