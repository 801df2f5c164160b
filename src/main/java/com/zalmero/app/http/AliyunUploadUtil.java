/*
 * Moves files between local storage and the object store with OkHttp. Each public method wraps its
 * blocking requests in a Job, and run executes that job on a new thread, then posts either the
 * result list or the caught exception to HandlerAction.HANDLER for the listener. A call succeeds
 * only if every request answers with a 2xx status; any other status becomes an IOException
 * carrying the code.
 */
package com.zalmero.app.http;

import android.content.Context;

import com.hjq.http.listener.OnHttpListener;
import com.zalmero.app.manager.app.AppConfig;
import com.zalmero.librarys.base.action.HandlerAction;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

/**
 * Files in the object store at AppConfig.getOssUrl() (PUT uploads, GET downloads), over plain HTTP.
 * Results come back on the main thread.
 */
public class AliyunUploadUtil {

    /**
     * Static, so every instance and call shares one client and its connection pool.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /** Uploads the files as objects named after kind, time and file name; answers their URLs. */
    public void upLoadVoice(String kind, Context context, ArrayList<String> localPaths,
                            OnHttpListener<ArrayList<String>> listener) {
        run(listener, () -> {
            ArrayList<String> urls = new ArrayList<>();
            // Files upload one at a time in list order. A failed PUT stops the loop, files already
            // sent stay in the store, and only the exception reaches the listener. An empty list
            // succeeds with an empty list.
            for (String path : localPaths) {
                File file = new File(path);
                // The clock is read once per file. For example, kind "voice" and "/x/a.amr" give
                // the OSS base plus "voice_<millis>_a.amr", and that same string is what gets
                // reported.
                String url = AppConfig.getOssUrl() + kind + "_" + System.currentTimeMillis() + "_" + file.getName();
                Request request = new Request.Builder().url(url)
                        .put(RequestBody.create(file, MediaType.parse("application/octet-stream"))).build();
                try (Response response = CLIENT.newCall(request).execute()) {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                }
                urls.add(url);
            }
            return urls;
        });
    }

    /** Downloads object aliId into the app's file folder; answers the local path. */
    public void downLoadFile(Context context, String aliId, OnHttpListener<ArrayList<String>> listener) {
        // Built on the caller's thread from the text after the last '/', so "voice/a.amr" is saved
        // as "a.amr" and an id with no '/' is used whole. Okio.sink replaces any existing file of
        // that name.
        File file = new File(context.getExternalFilesDir("/InterLgt/file"), aliId.substring(aliId.lastIndexOf('/') + 1));
        run(listener, () -> {
            Request request = new Request.Builder().url(AppConfig.getOssUrl() + aliId).build();
            try (Response response = CLIENT.newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code());
                }
                try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
                    sink.writeAll(response.body().source());
                }
            }
            ArrayList<String> paths = new ArrayList<>();
            paths.add(file.getAbsolutePath());
            return paths;
        });
    }

    private interface Job {
        ArrayList<String> call() throws Exception;
    }

    /**
     * Starts a new Thread for each call, so several calls can run in parallel. The catch takes any
     * Exception, so runtime errors inside a job also reach onFail.
     */
    private static void run(OnHttpListener<ArrayList<String>> listener, Job job) {
        new Thread(() -> {
            try {
                ArrayList<String> result = job.call();
                HandlerAction.HANDLER.post(() -> listener.onSucceed(result));
            } catch (Exception e) {
                HandlerAction.HANDLER.post(() -> listener.onFail(e));
            }
        }).start();
    }
}
