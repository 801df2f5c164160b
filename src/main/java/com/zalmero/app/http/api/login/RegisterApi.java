package com.zalmero.app.http.api.login;

import com.hjq.http.config.IRequestApi;

// Registers a new user with the SMS code and the chosen k values; the reply is a LoginBySmsApi.DataBean
public class RegisterApi implements IRequestApi {

    private String code;
    private String phone;
    private String phoneCode;
    private String identity;
    // not "lang": that name is the common field carrying the app language
    private String language;
    private String currency;

    @Override
    public String getApi() {
        return "login/register";
    }

    public RegisterApi setCode(String code) {
        this.code = code;
        return this;
    }

    public RegisterApi setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    public RegisterApi setPhoneCode(String phoneCode) {
        this.phoneCode = phoneCode;
        return this;
    }

    public RegisterApi setIdentity(String identity) {
        this.identity = identity;
        return this;
    }

    public RegisterApi setLanguage(String language) {
        this.language = language;
        return this;
    }

    public RegisterApi setCurrency(String currency) {
        this.currency = currency;
        return this;
    }
}
