/*
 * Sends fromType to the "authCheck" endpoint. The reply's DataBean carries isAuth and authorTips,
 * which are read through getters only because the class has no setters.
 */
package com.zalmero.app.http.api;

import com.hjq.http.config.IRequestApi;

// Is the user authorised for fromType
public class AuthCheckApi implements IRequestApi {

    private String fromType;

    @Override
    public String getApi() {
        return "authCheck";
    }

    public AuthCheckApi setFromType(String fromType) {
        this.fromType = fromType;
        return this;
    }

    public static class DataBean {

        private int isAuth;
        private String authorTips;

        public int getIsAuth() {
            return isAuth;
        }

        public String getAuthorTips() {
            return authorTips;
        }
    }
}
