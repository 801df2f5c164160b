// Stand-in for EasyHttp's EasyConfig (com.hjq.http), which no registry serves: the global settings.
package com.hjq.http;

import com.hjq.http.config.IRequestHandler;
import com.hjq.http.config.IRequestInterceptor;

import okhttp3.OkHttpClient;

public final class EasyConfig {

    /**
     * One instance exists from class load, holding a default OkHttpClient, so it works without
     * setup; EasyHttp's EasyConfig is instead built by with(client) and installed by into().
     */
    private static final EasyConfig INSTANCE = new EasyConfig();

    private String mServer;
    private IRequestHandler mHandler;
    private IRequestInterceptor mInterceptor;
    private OkHttpClient mClient = new OkHttpClient();

    public static EasyConfig getInstance() {
        return INSTANCE;
    }

    public EasyConfig setServer(String server) {
        mServer = server;
        return this;
    }

    public String getServer() {
        return mServer;
    }

    public EasyConfig setHandler(IRequestHandler handler) {
        mHandler = handler;
        return this;
    }

    public IRequestHandler getHandler() {
        return mHandler;
    }

    public EasyConfig setInterceptor(IRequestInterceptor interceptor) {
        mInterceptor = interceptor;
        return this;
    }

    public IRequestInterceptor getInterceptor() {
        return mInterceptor;
    }

    public EasyConfig setClient(OkHttpClient client) {
        mClient = client;
        return this;
    }

    public OkHttpClient getClient() {
        return mClient;
    }
}
