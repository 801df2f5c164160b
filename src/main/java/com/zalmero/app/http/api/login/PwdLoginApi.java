/*
 * Password login request whose four chained setters fill the fields sent to login/pwdLogin. The
 * caller builds secretKey from the same phoneCode and phone it sets here, so all three have to
 * come from one input to match. The reply is parsed as LoginBySmsApi.DataBean.
 */
package com.zalmero.app.http.api.login;

import com.hjq.http.config.IRequestApi;

// Password login (secretKey = AES of "phoneCode,phone"); the reply is a LoginBySmsApi.DataBean
public class PwdLoginApi implements IRequestApi {

    private String phone;
    private String phoneCode;
    private String pwd;
    private String secretKey;

    @Override
    public String getApi() {
        return "login/pwdLogin";
    }

    public PwdLoginApi setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    public PwdLoginApi setPhoneCode(String phoneCode) {
        this.phoneCode = phoneCode;
        return this;
    }

    public PwdLoginApi setPwd(String pwd) {
        this.pwd = pwd;
        return this;
    }

    public PwdLoginApi setSecretKey(String secretKey) {
        this.secretKey = secretKey;
        return this;
    }
}
