package com.zalmero.app.http.api.main;

import com.hjq.http.config.IRequestApi;

import java.util.List;

// Customer service entries
public class HomeKeFuApi implements IRequestApi {

    @Override
    public String getApi() {
        return "main/homeKeFu";
    }

    public static class DataBean {

        private List<KefuDTO> kefu;

        public List<KefuDTO> getKefu() {
            return kefu;
        }

        // t "msg": value is a chat uid; else value is a phone number
        public static class KefuDTO {

            private String title;
            private String t;
            private String value;

            public String getTitle() {
                return title;
            }
        }
    }
}
