/*
 * Fetches service phone numbers from "showPhone". Each number comes in two forms, one to display
 * and one to dial, as a default pair plus an English pair and a Russian pair. The request sends no
 * parameters, and the reply class has getters only.
 */
package com.zalmero.app.http.api;

import com.hjq.http.config.IRequestApi;

// Service phone numbers (shown and dialled) per language
public class ShowPhoneApi implements IRequestApi {

    @Override
    public String getApi() {
        return "showPhone";
    }

    public static class DataBean {

        private String show;
        private String call;
        private String tel_call_en;
        private String tel_show_en;
        private String tel_call_ru;
        private String tel_show_ru;

        public String getShow() {
            return show;
        }

        public String getCall() {
            return call;
        }

        public String getTel_call_en() {
            return tel_call_en;
        }

        public String getTel_show_en() {
            return tel_show_en;
        }

        public String getTel_call_ru() {
            return tel_call_ru;
        }

        public String getTel_show_ru() {
            return tel_show_ru;
        }
    }
}
