package com.zalmero.app.http.api.login;

import com.hjq.http.config.IRequestApi;

// Binds the push registration id to the logged-in user
public class BindPushIdApi implements IRequestApi {

    private String registrationId;

    @Override
    public String getApi() {
        return "login/bindPushId";
    }

    public BindPushIdApi setRegistrationId(String registrationId) {
        this.registrationId = registrationId;
        return this;
    }
}
