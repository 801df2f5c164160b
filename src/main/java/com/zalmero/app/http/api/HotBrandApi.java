package com.zalmero.app.http.api;

import com.hjq.http.config.IRequestApi;
import com.zalmero.app.http.api.main.HomeIndexApi;

import java.util.List;

// All brands, grouped by letter; the reply data is a List<Pbrand>
public class HotBrandApi implements IRequestApi {

    @Override
    public String getApi() {
        return "hotBrand";
    }

    public static class Pbrand {

        private String letter;
        private List<LDTO> l;

        public String getLetter() {
            return letter;
        }

        public List<LDTO> getL() {
            return l;
        }

        // One brand: pbid, name, pic, as on the home page
        public static class LDTO extends HomeIndexApi.DataBean.HotPbrand {
        }
    }
}
