/*
 * Sends phoneCode, phone and secretKey to "login/getVerifySet" and gets back how verification must
 * proceed for that number. DataBean says whether the SMS goes out right away or a slider check
 * comes first, and carries the slider parameters, the countdown length, which password option to
 * offer, an optional alert and two password tips. DataBean and AlertObjBean are Serializable, so
 * the whole reply can be passed in an Intent or Bundle.
 */
package com.zalmero.app.http.api.login;

import com.hjq.http.config.IRequestApi;

import java.io.Serializable;

// Verification settings for a phone (secretKey = AES of "phoneCode,phone")
public class GetVerifySetApi implements IRequestApi {

    private String phone;
    private String phoneCode;
    private String secretKey;

    @Override
    public String getApi() {
        return "login/getVerifySet";
    }

    public GetVerifySetApi setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    public GetVerifySetApi setPhoneCode(String phoneCode) {
        this.phoneCode = phoneCode;
        return this;
    }

    /**
     * Build the key from the same phoneCode and phone given to this request; otherwise the three
     * values sent do not match.
     */
    public GetVerifySetApi setSecretKey(String secretKey) {
        this.secretKey = secretKey;
        return this;
    }

    public static class DataBean implements Serializable {

        // "0" = send the SMS directly, else a slider check first (url, appkey, scene, token)
        private String t;
        private String url;
        private String appkey;
        private String scene;
        private String token;
        // countdown seconds
        private String verifyTime;
        // 1 = offer setting a password, 2 = offer password login
        private String userType;
        /**
         * Holds a dialog's title, content and the texts of its two buttons.
         */
        private AlertObjBean alertObj;
        private String passwordTip1;
        private String passwordTip2;

        public String getT() {
            return t;
        }

        public String getUrl() {
            return url;
        }

        public String getAppkey() {
            return appkey;
        }

        public String getScene() {
            return scene;
        }

        public String getToken() {
            return token;
        }

        /**
         * The value is a string such as "60", so parse it to an int before starting a countdown.
         */
        public String getVerifyTime() {
            return verifyTime;
        }

        public String getUserType() {
            return userType;
        }

        public AlertObjBean getAlertObj() {
            return alertObj;
        }

        public String getPasswordTip1() {
            return passwordTip1;
        }

        public String getPasswordTip2() {
            return passwordTip2;
        }

        public static class AlertObjBean implements Serializable {

            private String title;
            private String content;
            private String rightBtnTxt;
            private String leftBtnTxt;

            public String getTitle() {
                return title;
            }

            public String getContent() {
                return content;
            }

            public String getRightBtnTxt() {
                return rightBtnTxt;
            }

            public String getLeftBtnTxt() {
                return leftBtnTxt;
            }
        }
    }
}
