// Stand-in for EasyHttp (com.hjq.http, 9-11 API), which no registry serves: entry point of the requests.
package com.hjq.http;

import androidx.lifecycle.LifecycleOwner;

import com.hjq.http.request.DownloadRequest;
import com.hjq.http.request.PostRequest;

import java.util.concurrent.atomic.AtomicInteger;

public final class EasyHttp {

    /** Requests and downloads sent but not finished (final callback not yet delivered). */
    public static final AtomicInteger RUNNING = new AtomicInteger();

    private EasyHttp() {
    }

    public static PostRequest post(LifecycleOwner owner) {
        return new PostRequest(owner);
    }

    public static DownloadRequest download(LifecycleOwner owner) {
        return new DownloadRequest(owner);
    }

    /** For tests: how many requests are in flight. */
    public static int getRunningCount() {
        return RUNNING.get();
    }
}
