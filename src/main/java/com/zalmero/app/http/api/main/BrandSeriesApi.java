/*
 * Fetches the series of one brand: setPbid picks the brand, and the reply's list holds one
 * SeriesBean per series.
 */
package com.zalmero.app.http.api.main;

import com.hjq.http.config.IRequestApi;

import java.util.List;

// The series of brand pbid
public class BrandSeriesApi implements IRequestApi {

    private String pbid;

    @Override
    public String getApi() {
        return "main/brandSeries";
    }

    public BrandSeriesApi setPbid(String pbid) {
        this.pbid = pbid;
        return this;
    }

    public static class DataBean {

        /**
         * Null when the reply leaves out list.
         */
        private List<SeriesBean> list;

        public List<SeriesBean> getList() {
            return list;
        }

        // url opens the series through the router
        public static class SeriesBean {

            /**
             * psid has no getter, but Gson still fills it from the JSON key of the same name.
             */
            private String psid;
            private String name;
            private String url;

            public String getName() {
                return name;
            }

            public String getUrl() {
                return url;
            }
        }
    }
}
