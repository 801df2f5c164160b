/*
 * A path is found in up to three steps: a file Uri returns its own path; otherwise the MediaStore
 * DATA column is used if it is not empty; otherwise a path is built from the display name. If
 * there is no row, no name, or any exception, the result is uri.getPath().
 */
package com.zalmero.app.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;

/**
 * Turns a content Uri into a file path.
 */
public class FileUriUtil {

    public static String getFileFromUri(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] columns = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.RELATIVE_PATH,
                MediaStore.MediaColumns.DISPLAY_NAME};
        try (Cursor cursor = context.getContentResolver().query(uri, columns, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String data = cursor.getString(0);
                if (!TextUtils.isEmpty(data)) {
                    return data;
                }
                String name = cursor.getString(2);
                if (!TextUtils.isEmpty(name)) {
                    String relative = cursor.getString(1);
                    // The relative path and the name are joined without a separator, so the
                    // relative path must end with one. For example, "Download/InterLgt/" and
                    // "a.pdf" give <external storage>/Download/InterLgt/a.pdf.
                    return new File(Environment.getExternalStorageDirectory(),
                            (relative == null ? "" : relative) + name).getAbsolutePath();
                }
            }
        } catch (Exception e) {
            // Errors are only logged, and the method goes on to the getPath() fallback.
            LogUtils.v("FileUriUtil", String.valueOf(e));
        }
        return uri.getPath();
    }
}
