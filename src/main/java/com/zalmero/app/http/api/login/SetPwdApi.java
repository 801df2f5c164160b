/*
 * Request that sets the account password, with one chained setter per sent field. pwd1 and pwd2
 * are both sent as given and this class never compares them, so any check that they match has to
 * happen before the call. secretKey must be built from the same phone and phoneCode set here.
 */
package com.zalmero.app.http.api.login;

import com.hjq.http.config.IRequestApi;

// Sets the password (pwdCode = SendSmsApi's t); the reply is a LoginBySmsApi.DataBean
public class SetPwdApi implements IRequestApi {

    private String phone;
    private String phoneCode;
    private String pwdCode;
    private String pwd1;
    private String pwd2;
    private String secretKey;

    @Override
    public String getApi() {
        return "login/setPwd";
    }

    public SetPwdApi setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    public SetPwdApi setPhoneCode(String phoneCode) {
        this.phoneCode = phoneCode;
        return this;
    }

    public SetPwdApi setPwdCode(String pwdCode) {
        this.pwdCode = pwdCode;
        return this;
    }

    public SetPwdApi setPwd1(String pwd1) {
        this.pwd1 = pwd1;
        return this;
    }

    public SetPwdApi setPwd2(String pwd2) {
        this.pwd2 = pwd2;
        return this;
    }

    public SetPwdApi setSecretKey(String secretKey) {
        this.secretKey = secretKey;
        return this;
    }
}
