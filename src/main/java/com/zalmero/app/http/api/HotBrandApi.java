package com.zalmero.app.http.api;

import com.hjq.http.config.IRequestApi;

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

        public static class LDTO {

            private int pbid;
            private String name;
            private String pic;

            public int getPbid() {
                return pbid;
            }

            public String getName() {
                return name;
            }

            public String getPic() {
                return pic;
            }
        }
    }
}
