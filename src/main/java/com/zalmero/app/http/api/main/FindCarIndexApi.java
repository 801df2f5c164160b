/*
 * Describes one page of the wanted-car list and its filters. A caller keeps one instance, changes
 * countryId, pbid or psid through the chained setters and sets page before each call. The fields
 * persist between calls, so a filter stays applied until it is set again. The reply's DataBean
 * brings the rows, the brand and area choices for the filter UI, the titles and findCarLastId, and
 * its ListBean rows implement MultiItemEntity so a BaseRecyclerViewAdapterHelper multi-type
 * adapter can place them.
 */
package com.zalmero.app.http.api.main;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.hjq.http.config.IRequestApi;

import java.util.List;

// Wanted-car list page; the instance keeps the filters (country, brand pbid, series psid)
public class FindCarIndexApi implements IRequestApi {

    /**
     * Nothing here advances the page; a caller loading the next page sets it again before the
     * call.
     */
    private int page;
    private String countryId;
    private String pbid;
    private String psid;

    @Override
    public String getApi() {
        return "main/findCarIndex";
    }

    public FindCarIndexApi setPage(int page) {
        this.page = page;
        return this;
    }

    /**
     * The only filter with a getter, so the country in force can be read back from the kept
     * instance.
     */
    public String getCountryId() {
        return countryId;
    }

    public FindCarIndexApi setCountryId(String countryId) {
        this.countryId = countryId;
        return this;
    }

    public FindCarIndexApi setPbid(String pbid) {
        this.pbid = pbid;
        return this;
    }

    public FindCarIndexApi setPsid(String psid) {
        this.psid = psid;
        return this;
    }

    public static class DataBean {

        private String findCarLastId;
        private String modelTitle;
        private String priceTips;
        // the brands for the filter page
        private List<BrandBean> pbid;
        private String areaTitle;
        private List<AreaBean> area;
        private List<ListBean> list;
        /**
         * An int, so it is 0 when the reply leaves out the key.
         */
        private int page;

        public String getFindCarLastId() {
            return findCarLastId;
        }

        public String getModelTitle() {
            return modelTitle;
        }

        public String getPriceTips() {
            return priceTips;
        }

        public List<BrandBean> getPbid() {
            return pbid;
        }

        public String getAreaTitle() {
            return areaTitle;
        }

        public List<AreaBean> getArea() {
            return area;
        }

        public List<ListBean> getList() {
            return list;
        }

        public int getPage() {
            return page;
        }

        /**
         * getItemType tells a BaseRecyclerViewAdapterHelper multi-type adapter which layout to use
         * for this row.
         */
        public static class ListBean implements MultiItemEntity {

            private String url;
            private String pic;
            /**
             * Null when the row has no tags key, so check before iterating.
             */
            private List<Tags> tags;
            private String tagTitle;
            private String title;
            private String guideprice;
            private String desc;
            private String remark;
            private String bottom;
            private String time;
            /**
             * time and count are kept as strings and shown as sent; no number parsing happens
             * here.
             */
            private String count;

            // FindAdapter has only type 0
            @Override
            public int getItemType() {
                return 0;
            }

            public String getUrl() {
                return url;
            }

            public String getPic() {
                return pic;
            }

            public List<Tags> getTags() {
                return tags;
            }

            public String getTagTitle() {
                return tagTitle;
            }

            public String getTitle() {
                return title;
            }

            public String getGuideprice() {
                return guideprice;
            }

            public String getDesc() {
                return desc;
            }

            public String getRemark() {
                return remark;
            }

            public String getBottom() {
                return bottom;
            }

            public String getTime() {
                return time;
            }

            public String getCount() {
                return count;
            }
        }

        public static class Tags {

            private String name;
            // "#RRGGBB"
            private String color;

            public String getName() {
                return name;
            }

            public String getColor() {
                return color;
            }
        }

        // A brand and its series, only passed through as JSON to the filter page
        public static class BrandBean {

            private String pbid;
            private String name;
            private List<PsBean> ps;

            /**
             * psid and name have no getters: Gson fills them from the reply and writes them back
             * unchanged when the brand list is turned into JSON.
             */
            public static class PsBean {

                private String psid;
                private String name;
            }
        }

        // k: country id, v: name
        public static class AreaBean {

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
