package com.zalmero.app.http.api;

import com.hjq.http.config.IRequestApi;

// Version check asked by the user (same reply shape as the other version check)
public class VersionHandCheckApi implements IRequestApi {

    @Override
    public String getApi() {
        return "versionHandCheck";
    }

    public static class DataBean {

        private VersionBean l;

        public VersionBean getL() {
            return l;
        }

        // type 1 = forced update; downType: how UpdateDialog gets the apk
        public static class VersionBean {

            private String version;
            private int type;
            private String content;
            private String url;
            private int downType;

            public String getVersion() {
                return version;
            }

            public int getType() {
                return type;
            }

            public String getContent() {
                return content;
            }

            public String getUrl() {
                return url;
            }

            public int getDownType() {
                return downType;
            }
        }
    }
}
