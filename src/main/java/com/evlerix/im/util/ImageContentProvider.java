/*
 * Serves cached images read-only to other components through content URIs. encodeImageUri puts a
 * URI-encoded cache key after a fixed prefix. openFile turns the URI back into that key with
 * getImageKey, asks CacheManager for the local file and opens it read-only. Every other provider
 * operation throws UnsupportedOperationException.
 */
package com.evlerix.im.util;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.evlerix.im.sdk.base.CacheManager;

import java.io.File;
import java.io.FileNotFoundException;

public class ImageContentProvider extends ContentProvider {
    public static final String IMAGE_URI_PREFIX = "content://com.cnsmart.msg.image/";

    /**
     * The whole source is encoded, so slashes and spaces become escapes. For example, "a b" gives
     * the prefix followed by "a%20b".
     */
    public static String encodeImageUri(String src) {
        return IMAGE_URI_PREFIX + Uri.encode(src);
    }

    /**
     * A null string, or one without the prefix, is returned unchanged, so plain keys pass straight
     * through.
     */
    public static String decodeImageUri(String src) {
        if (src != null && src.startsWith(IMAGE_URI_PREFIX)) {
            return Uri.decode(src.substring(IMAGE_URI_PREFIX.length()));
        } else {
            return src;
        }
    }

    public static String getImageKey(Uri uri) {
        return decodeImageUri(uri.toString());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        throw new UnsupportedOperationException("Not supported by this provider");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Not supported by this provider");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        throw new UnsupportedOperationException("Not supported by this provider");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported by this provider");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported by this provider");
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode)
            throws FileNotFoundException {
        String key = getImageKey(uri);
        String imagePath = CacheManager.getInstance().getFilePath(key);
        if (imagePath != null) {
            return ParcelFileDescriptor.open(new File(imagePath), ParcelFileDescriptor.MODE_READ_ONLY);
        }
        // Returns null when the cache has no path for the key. If the path exists in the cache but
        // the file is missing, open throws FileNotFoundException instead.
        return null;
    }
}
