// Stand-in for EasyHttp's OnDownloadListener (com.hjq.http, 9-11 API), which no registry serves.
package com.hjq.http.listener;

import java.io.File;

public interface OnDownloadListener {

    void onStart(File file);

    /** progress: 0-100 */
    void onProgress(File file, int progress);

    void onComplete(File file);

    void onError(File file, Exception e);

    void onEnd(File file);
}
