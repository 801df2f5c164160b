// Stand-in for EasyHttp's OnHttpListener (com.hjq.http, 9-11 API), which no registry serves.
package com.hjq.http.listener;

import okhttp3.Call;

public interface OnHttpListener<T> {

    void onSucceed(T result);

    void onFail(Exception e);

    default void onStart(Call call) {
    }

    default void onEnd(Call call) {
    }
}
