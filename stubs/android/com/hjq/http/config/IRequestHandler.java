// Stand-in for EasyHttp's IRequestHandler (com.hjq.http), which no registry serves.
package com.hjq.http.config;

import androidx.lifecycle.LifecycleOwner;

import java.lang.reflect.Type;

import okhttp3.Response;

public interface IRequestHandler {

    /** Turns the response into the listener's type (called off the main thread). */
    Object requestSucceed(LifecycleOwner owner, IRequestApi api, Response response, Type type) throws Exception;

    /** Turns a failure into the exception handed to onFail (called off the main thread). */
    Exception requestFail(LifecycleOwner owner, IRequestApi api, Exception e);
}
