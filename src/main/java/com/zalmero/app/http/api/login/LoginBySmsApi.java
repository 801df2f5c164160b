/*
 * Builds the SMS-code login request and describes its reply. The setters fill phone, phoneCode and
 * code and return the same instance, so a request is built in one chained expression, and getApi
 * gives the path it is sent to. Gson fills the nested DataBean from the reply's data, so its field
 * names must match the JSON keys exactly. The ItemBean lists hold the choices a new user later
 * passes on to RegisterApi.
 */
package com.zalmero.app.http.api.login;

import com.hjq.http.config.IRequestApi;

import java.io.Serializable;
import java.util.List;

// Login with the SMS code; the DataBean is also the reply of SetPwdApi
public class LoginBySmsApi implements IRequestApi {

    private String phone;
    private String phoneCode;
    private String code;

    @Override
    public String getApi() {
        return "login/loginBySms";
    }

    public LoginBySmsApi setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    public LoginBySmsApi setPhoneCode(String phoneCode) {
        this.phoneCode = phoneCode;
        return this;
    }

    public LoginBySmsApi setCode(String code) {
        this.code = code;
        return this;
    }

    public static class DataBean {

        // "1" logged in (u = token), "0" new user (choose from identitys, langs, currencys)
        private String isLogin;
        private String u;
        private String uid;
        private String avatar;
        /**
         * These lists stay null when the reply leaves out their key, so check for null before
         * iterating.
         */
        private List<ItemBean> identitys;
        private List<ItemBean> langs;
        private List<ItemBean> currencys;

        public String getIsLogin() {
            return isLogin;
        }

        public String getU() {
            return u;
        }

        public String getUid() {
            return uid;
        }

        public String getAvatar() {
            return avatar;
        }

        public List<ItemBean> getIdentitys() {
            return identitys;
        }

        public List<ItemBean> getLangs() {
            return langs;
        }

        public List<ItemBean> getCurrencys() {
            return currencys;
        }

        // A choice for the new user: k = value sent back, v = label
        public static class ItemBean implements Serializable {

            private String k;
            private String v;

            public String getK() {
                return k;
            }

            public String getV() {
                return v;
            }
        }
    }
}
