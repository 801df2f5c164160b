/*
 * Request for sending the SMS code, built by chaining its six setters before the call. It is meant
 * to follow the slider check, whose sessionid, verify_token and sig are copied in unchanged,
 * together with a secretKey derived from the same phone and phoneCode set here.
 */
package com.zalmero.app.http.api.login;

import com.hjq.http.config.IRequestApi;

// Sends the SMS code (secretKey = AES of "phoneCode,phone"; sessionid/verify_token/sig from the slider check)
public class SendSmsApi implements IRequestApi {

    private String phone;
    private String phoneCode;
    private String secretKey;
    private String sessionid;
    /**
     * The underscore stays because the field name is the parameter key; renaming it to camelCase
     * would change the key that is sent.
     */
    private String verify_token;
    private String sig;

    @Override
    public String getApi() {
        return "login/sendSms";
    }

    public SendSmsApi setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    public SendSmsApi setPhoneCode(String phoneCode) {
        this.phoneCode = phoneCode;
        return this;
    }

    public SendSmsApi setSecretKey(String secretKey) {
        this.secretKey = secretKey;
        return this;
    }

    public SendSmsApi setSessionid(String sessionid) {
        this.sessionid = sessionid;
        return this;
    }

    public SendSmsApi setVerify_token(String verify_token) {
        this.verify_token = verify_token;
        return this;
    }

    public SendSmsApi setSig(String sig) {
        this.sig = sig;
        return this;
    }

    public static class DataBean {

        // passed on to SetPwdApi as pwdCode
        private String t;

        public String getT() {
            return t;
        }
    }
}
