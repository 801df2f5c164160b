/*
 * Plugs into EasyHttp as its request handler. requestSucceed turns each raw OkHttp response into
 * the listener's type, and requestFail reshapes any exception before it is handed on. A 401 also
 * triggers UserConfig's logout, posted through HandlerAction.HANDLER.
 */
package com.zalmero.app.http.model;

import androidx.lifecycle.LifecycleOwner;

import com.blankj.utilcode.util.GsonUtils;
import com.hjq.http.config.IRequestApi;
import com.hjq.http.config.IRequestHandler;
import com.zalmero.app.MyApplication;
import com.zalmero.app.R;
import com.zalmero.app.manager.app.UserConfig;
import com.zalmero.librarys.base.action.HandlerAction;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Parses answers into the listener's type. An HttpData answer succeeds only with code 200; 401
 * (token not valid) logs out to the login screen; any other code fails with the server's msg.
 */
public final class RequestHandler implements IRequestHandler {

    @Override
    public Object requestSucceed(LifecycleOwner owner, IRequestApi api, Response response, Type type) throws Exception {
        // A non-2xx status fails before the body is read, so a 500 becomes IOException("HTTP
        // 500"), the kind of exception requestFail rewrites.
        if (!response.isSuccessful()) {
            throw new IOException("HTTP " + response.code());
        }
        ResponseBody body = response.body();
        // body.string() reads the whole body and closes it, so the body can't be read a second
        // time after this line.
        Object result = GsonUtils.fromJson(body == null ? "" : body.string(), type);
        // A type other than HttpData, such as a plain bean or String, is returned without any code
        // check.
        if (!(result instanceof HttpData)) {
            return result;
        }
        HttpData<?> data = (HttpData<?>) result;
        if (data.getCode() == 200) {
            return data;
        }
        if (data.isTipLogout()) {
            // Posted through HandlerAction.HANDLER rather than run on the calling thread. The
            // exception below is still thrown, so the request still fails.
            HandlerAction.HANDLER.post(() -> UserConfig.getInstance().logout(MyApplication.getInstance()));
        }
        throw new Exception(data.getMsg());
    }

    @Override
    public Exception requestFail(LifecycleOwner owner, IRequestApi api, Exception e) {
        if (e instanceof IOException) {
            // Covers timeouts and the non-2xx case above alike. The original exception is kept as
            // the cause, so getCause still returns the real error, while other exceptions such as
            // the server-msg one pass through unchanged.
            return new IOException(MyApplication.getInstance().getString(R.string.http_network_error), e);
        }
        return e;
    }
}
