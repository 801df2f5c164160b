// Stand-in for EasyHttp's PostRequest (com.hjq.http, 9-11 API), which no registry serves: a form POST
// (multipart when a field holds a File) of the api object's fields to server + api.getApi(), answered on
// the main thread unless the owner is destroyed.
package com.hjq.http.request;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.google.gson.Gson;
import com.hjq.http.EasyConfig;
import com.hjq.http.EasyHttp;
import com.hjq.http.config.IRequestApi;
import com.hjq.http.config.IRequestHandler;
import com.hjq.http.listener.HttpCallback;
import com.hjq.http.listener.OnHttpListener;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class PostRequest {

    private static final Gson GSON = new Gson();

    private final LifecycleOwner mOwner;
    private IRequestApi mApi;

    public PostRequest(LifecycleOwner owner) {
        mOwner = owner;
    }

    public PostRequest api(IRequestApi api) {
        mApi = api;
        return this;
    }

    @SuppressWarnings("unchecked")
    public void request(OnHttpListener<?> listener) {
        if (isDestroyed(mOwner)) {
            return;
        }
        EasyConfig config = EasyConfig.getInstance();
        IRequestHandler handler = config.getHandler();
        Map<String, Object> params = fields(mApi);
        if (config.getInterceptor() != null) {
            config.getInterceptor().interceptArguments(mApi, params);
        }
        Request request = new Request.Builder().url(config.getServer() + mApi.getApi()).post(body(params)).build();
        Call call = config.getClient().newCall(request);
        Type type = listenerType(listener.getClass());
        OnHttpListener<Object> l = (OnHttpListener<Object>) listener;
        Handler main = new Handler(Looper.getMainLooper());

        EasyHttp.RUNNING.incrementAndGet();
        main.post(() -> {
            if (!isDestroyed(mOwner)) {
                l.onStart(call);
            }
        });
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call c, @NonNull IOException e) {
                finish(null, handler != null ? handler.requestFail(mOwner, mApi, e) : e);
            }

            @Override
            public void onResponse(@NonNull Call c, @NonNull Response response) {
                Object result;
                try (Response r = response) {
                    if (handler != null) {
                        result = handler.requestSucceed(mOwner, mApi, r, type);
                    } else if (!r.isSuccessful()) {
                        throw new IOException("HTTP " + r.code());
                    } else {
                        result = GSON.fromJson(r.body().string(), type);
                    }
                } catch (Exception e) {
                    finish(null, handler != null ? handler.requestFail(mOwner, mApi, e) : e);
                    return;
                }
                finish(result, null);
            }

            private void finish(Object result, Exception error) {
                main.post(() -> {
                    try {
                        // Results for a destroyed owner are dropped here, though the call itself
                        // still ran to its end; EasyHttp cancels the owner's requests on destroy
                        // instead.
                        if (!isDestroyed(mOwner)) {
                            if (error == null) {
                                l.onSucceed(result);
                            } else {
                                l.onFail(error);
                            }
                            l.onEnd(call);
                        }
                    } finally {
                        EasyHttp.RUNNING.decrementAndGet();
                    }
                });
            }
        });
    }

    static boolean isDestroyed(LifecycleOwner owner) {
        return owner != null && owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED;
    }

    /** Non-null, non-static, non-transient instance fields, the class's own before its superclasses'. */
    private static Map<String, Object> fields(Object api) {
        Map<String, Object> params = new LinkedHashMap<>();
        for (Class<?> c = api.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                // Only static, transient and synthetic fields are skipped, and each field's Java
                // name is sent as written; EasyHttp also leaves out fields marked @HttpIgnore and
                // renames those marked @HttpRename.
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || params.containsKey(f.getName())) {
                    continue;
                }
                try {
                    f.setAccessible(true);
                    Object value = f.get(api);
                    if (value != null) {
                        params.put(f.getName(), value);
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return params;
    }

    private static RequestBody body(Map<String, Object> params) {
        boolean multipart = false;
        for (Object value : params.values()) {
            multipart |= value instanceof File;
        }
        if (!multipart) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, Object> e : params.entrySet()) {
                form.add(e.getKey(), String.valueOf(e.getValue()));
            }
            return form.build();
        }
        MultipartBody.Builder parts = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, Object> e : params.entrySet()) {
            if (e.getValue() instanceof File) {
                File file = (File) e.getValue();
                String mime = URLConnection.guessContentTypeFromName(file.getName());
                parts.addFormDataPart(e.getKey(), file.getName(),
                        RequestBody.create(file, MediaType.parse(mime != null ? mime : "application/octet-stream")));
            } else {
                parts.addFormDataPart(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        return parts.build();
    }

    /** The type argument given to OnHttpListener / HttpCallback by the listener's class; Object if none. */
    private static Type listenerType(Class<?> c) {
        for (; c != null && c != Object.class; c = c.getSuperclass()) {
            Type[] interfaces = c.getGenericInterfaces();
            Type[] candidates = new Type[interfaces.length + 1];
            candidates[0] = c.getGenericSuperclass();
            System.arraycopy(interfaces, 0, candidates, 1, interfaces.length);
            for (Type t : candidates) {
                if (t instanceof ParameterizedType) {
                    Type raw = ((ParameterizedType) t).getRawType();
                    if (raw == OnHttpListener.class || raw == HttpCallback.class) {
                        Type arg = ((ParameterizedType) t).getActualTypeArguments()[0];
                        return arg instanceof Class || arg instanceof ParameterizedType ? arg : Object.class;
                    }
                }
            }
        }
        return Object.class;
    }
}
