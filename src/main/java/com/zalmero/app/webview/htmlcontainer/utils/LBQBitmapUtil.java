/*
 * Writes a bitmap into the shared image collection through the MediaStore content resolver. It
 * inserts a row with a timestamped JPEG name and type, then streams the compressed bitmap into
 * that row's Uri. If anything fails after the insert, the row is deleted so no empty entry stays
 * behind.
 */
package com.zalmero.app.webview.htmlcontainer.utils;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.OutputStream;

/**
 * Saves bitmaps into the device gallery.
 */
public class LBQBitmapUtil {

    /** Returns the gallery Uri of the saved image, or null when saving failed. */
    public static String saveImageToGallery(Context context, Bitmap bitmap) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "InterLgt_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        // RELATIVE_PATH is a MediaStore column only from API 29, so it is set only there.
        if (Build.VERSION.SDK_INT >= 29) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/InterLgt");
        }
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return null;
        }
        try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            // Quality 100 is the top JPEG setting; a null stream or a false compress result both
            // count as failure and remove the row.
            if (out == null || !bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                context.getContentResolver().delete(uri, null, null);
                return null;
            }
            return uri.toString();
        } catch (Exception e) {
            context.getContentResolver().delete(uri, null, null);
            return null;
        }
    }
}
