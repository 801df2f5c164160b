// Stand-in for EasyHttp's DownloadRequest (com.hjq.http, 9-11 API), which no registry serves: fetches
// the url into the file, reporting on the main thread unless the owner is destroyed.
package com.hjq.http.request;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;

import com.hjq.http.EasyConfig;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.OnDownloadListener;
import com.hjq.http.model.HttpMethod;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class DownloadRequest {

    private final LifecycleOwner mOwner;
    private HttpMethod mMethod = HttpMethod.GET;
    private File mFile;
    private String mUrl;
    private OnDownloadListener mListener;
    private Handler mMain;

    public DownloadRequest(LifecycleOwner owner) {
        mOwner = owner;
    }

    public DownloadRequest method(HttpMethod method) {
        mMethod = method;
        return this;
    }

    public DownloadRequest file(File file) {
        mFile = file;
        return this;
    }

    public DownloadRequest url(String url) {
        mUrl = url;
        return this;
    }

    public DownloadRequest listener(OnDownloadListener listener) {
        mListener = listener;
        return this;
    }

    public DownloadRequest start() {
        Request.Builder builder = new Request.Builder().url(mUrl);
        if (mMethod == HttpMethod.POST) {
            builder.post(new FormBody.Builder().build());
        }
        mMain = new Handler(Looper.getMainLooper());
        EasyHttp.RUNNING.incrementAndGet();
        post(() -> mListener.onStart(mFile));
        EasyConfig.getInstance().getClient().newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                finish(e);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        throw new IOException("HTTP " + r.code());
                    }
                    ResponseBody body = r.body();
                    long total = body.contentLength();
                    File parent = mFile.getParentFile();
                    if (parent != null) {
                        parent.mkdirs();
                    }
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(mFile)) {
                        byte[] buffer = new byte[8192];
                        long done = 0;
                        int last = -1;
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            done += n;
                            int progress = total > 0 ? (int) (done * 100 / total) : last;
                            if (progress != last) {
                                last = progress;
                                post(() -> mListener.onProgress(mFile, progress));
                            }
                        }
                    }
                } catch (IOException e) {
                    finish(e);
                    return;
                }
                finish(null);
            }
        });
        return this;
    }

    private void finish(Exception error) {
        post(() -> {
            if (error == null) {
                mListener.onComplete(mFile);
            } else {
                mListener.onError(mFile, error);
            }
            mListener.onEnd(mFile);
        });
        mMain.post(EasyHttp.RUNNING::decrementAndGet);
    }

    /**
     * A callback queued after the owner is destroyed is dropped, yet the download itself keeps
     * running to its end; EasyHttp's lifecycle manager cancels an owner's requests when the owner
     * is destroyed.
     */
    private void post(Runnable r) {
        mMain.post(() -> {
            if (!PostRequest.isDestroyed(mOwner)) {
                r.run();
            }
        });
    }
}
