package com.zalmero.app.http.api.main;

import com.hjq.http.config.IRequestApi;

import java.util.List;

// My published car offers of one status, a page at a time, filtered by brand pbid / series psid
public class PublishIndexApi implements IRequestApi {

    private int page;
    private int status;
    private String pbid;
    private String psid;

    @Override
    public String getApi() {
        return "main/publishIndex";
    }

    public PublishIndexApi setPage(int page) {
        this.page = page;
        return this;
    }

    public PublishIndexApi setStatus(int status) {
        this.status = status;
        return this;
    }

    public PublishIndexApi setPbid(String pbid) {
        this.pbid = pbid;
        return this;
    }

    public PublishIndexApi setPsid(String psid) {
        this.psid = psid;
        return this;
    }

    public static class DataBean {

        // the tabs: n title, v status
        private List<StatusBean> status;
        // the brands for the filter page
        private List<BrandBean> pbid;
        private String modelTitle;
        private List<ListBean> list;
        private int page;

        public List<StatusBean> getStatus() {
            return status;
        }

        public List<BrandBean> getPbid() {
            return pbid;
        }

        public String getModelTitle() {
            return modelTitle;
        }

        public List<ListBean> getList() {
            return list;
        }

        public int getPage() {
            return page;
        }

        public static class StatusBean {

            private String n;
            private int v;

            public String getN() {
                return n;
            }

            public int getV() {
                return v;
            }
        }

        // A brand and its series, only passed through as JSON to the filter page
        public static class BrandBean extends FindCarIndexApi.DataBean.BrandBean {
        }

        // One offer; url opens it through the router
        public static class ListBean {

            private String pic;
            private String title;
            private String price;
            private String desc;
            private String time;
            private String url;

            public String getPic() {
                return pic;
            }

            public String getTitle() {
                return title;
            }

            public String getPrice() {
                return price;
            }

            public String getDesc() {
                return desc;
            }

            public String getTime() {
                return time;
            }

            public String getUrl() {
                return url;
            }
        }
    }
}
