/*
 * The copy runs on the calling thread. On API 29 and later it goes through a MediaStore Downloads
 * entry whose relative path is Download/InterLgt. On older versions it writes the file directly
 * into the public Downloads/InterLgt folder. Both branches stream the bytes the same way, and the
 * callback runs only after the copy has finished without an exception.
 */
package com.zalmero.app.util.downfile;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.zalmero.app.util.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies an app file into the public Downloads/InterLgt folder.
 */
public class DownLoadUtils {

    private static final String FOLDER = "InterLgt";
    private static final DownLoadUtils INSTANCE = new DownLoadUtils();

    public interface CopyFileCallBack {
        /** API 29+: the MediaStore Uri of the copy; below: its File. */
        void onCopyFileSuccess(Object result);
    }

    public static DownLoadUtils getInstance() {
        return INSTANCE;
    }

    /**
     * The copy takes the source file's name, and its MIME type comes from that name's extension.
     */
    public void copyFielToDownPath(Context context, String srcFilePath, CopyFileCallBack callBack) {
        File src = new File(srcFilePath);
        try {
            Object result;
            OutputStream out;
            // API 29 is the first version where MediaStore.Downloads and RELATIVE_PATH can be
            // used, so the copy goes through the content resolver there.
            if (Build.VERSION.SDK_INT >= 29) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, src.getName());
                values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType(src.getName()));
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/" + FOLDER);
                Uri uri = context.getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
                // If the insert returns no entry, the method returns quietly and the callback is
                // not called.
                if (uri == null) {
                    return;
                }
                out = context.getContentResolver().openOutputStream(uri);
                result = uri;
            } else {
                File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), FOLDER);
                // mkdirs creates the folder the first time and does nothing once it exists. On
                // this path a file with the same name is overwritten.
                dir.mkdirs();
                File target = new File(dir, src.getName());
                out = new FileOutputStream(target);
                result = target;
            }
            // The stream opened in either branch is handed to this try block, so it is closed even
            // when the copy fails.
            try (InputStream in = new FileInputStream(src); OutputStream o = out) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    o.write(buffer, 0, n);
                }
            }
            // The callback receives a Uri or a File depending on the API level, as the interface
            // comment says.
            callBack.onCopyFileSuccess(result);
        } catch (Exception e) {
            // A failure is only logged, and the callback is never called.
            LogUtils.v("DownLoadUtils", "copy failed: " + e);
        }
    }

    private static String mimeType(String name) {
        // Unknown or missing extensions fall back to the generic binary type.
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(name));
        return type == null ? "application/octet-stream" : type;
    }
}
