/*
 * A logout request with no parameters; its empty DataBean keeps nothing from the reply.
 */
package com.zalmero.app.http.api.login;

import com.hjq.http.config.IRequestApi;

// Logs the token out
public class LoginOutApi implements IRequestApi {

    @Override
    public String getApi() {
        return "login/loginOut";
    }

    public static class DataBean {
    }
}
