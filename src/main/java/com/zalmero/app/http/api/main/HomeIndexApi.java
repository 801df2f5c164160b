/*
 * Describes the home page reply, which has no request parameters. The DataBean holds the banner,
 * the hot brands, the condition and action cells and the car list, plus titles and flags.
 * BannerDTO extends the XBanner SimpleBannerInfo so the banner view can take the list directly,
 * and CarBean implements MultiItemEntity so its itemType picks a row layout in a
 * BaseRecyclerViewAdapterHelper multi-type adapter. Gson fills every field by name, so names with
 * underscores must match the JSON keys.
 */
package com.zalmero.app.http.api.main;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.hjq.http.config.IRequestApi;
import com.stx.xhb.androidx.entity.SimpleBannerInfo;

import java.util.List;

// The home page
public class HomeIndexApi implements IRequestApi {

    @Override
    public String getApi() {
        return "main/homeIndex";
    }

    public static class DataBean {

        private String findCarLastId;
        private String service_url;
        private String searchTitle;
        private String listTitle;
        private List<BannerDTO> banner;
        private String pubRoute;
        /**
         * An int flag; it reads 0 when the reply leaves out the key.
         */
        private int isGhsVip;
        private List<HotPbrand> hotPBrand;
        /**
         * conditions and actions share ActionsDTO, so both kinds of cell read the same fields.
         */
        private List<ActionsDTO> conditions;
        private List<ActionsDTO> actions;
        private List<CarBean> list;
        /**
         * An int flag read together with updateViewH5Url; a missing key leaves it 0.
         */
        private int updateViewOpen;
        private String updateViewH5Url;

        public String getFindCarLastId() {
            return findCarLastId;
        }

        public String getService_url() {
            return service_url;
        }

        public String getSearchTitle() {
            return searchTitle;
        }

        public String getListTitle() {
            return listTitle;
        }

        public List<BannerDTO> getBanner() {
            return banner;
        }

        public String getPubRoute() {
            return pubRoute;
        }

        public int getIsGhsVip() {
            return isGhsVip;
        }

        public List<HotPbrand> getHotPBrand() {
            return hotPBrand;
        }

        public List<ActionsDTO> getConditions() {
            return conditions;
        }

        public List<ActionsDTO> getActions() {
            return actions;
        }

        public List<CarBean> getList() {
            return list;
        }

        public int getUpdateViewOpen() {
            return updateViewOpen;
        }

        public String getUpdateViewH5Url() {
            return updateViewH5Url;
        }

        // type "1" router, "2" VIEW intent on content; aid: ad id for AdClickApi
        public static class BannerDTO extends SimpleBannerInfo {

            private String img;
            /**
             * type is a String, so compare it with "1" or "2" using equals; any other value
             * matches neither case.
             */
            private String type;
            private String content;
            private String aid;

            /**
             * XBanner calls this for the image to show, so each banner shows img.
             */
            @Override
            public Object getXBannerUrl() {
                return img;
            }

            public String getImg() {
                return img;
            }

            public String getType() {
                return type;
            }

            public String getContent() {
                return content;
            }

            public String getAid() {
                return aid;
            }
        }

        public static class CarBean implements MultiItemEntity {

            // 1 = car card, 2 = ad image
            private int itemType;
            private String eventKey;
            private String router;
            private int isCollect;
            private String pic;
            /**
             * priceType and price are both strings, shown as sent with no parsing.
             */
            private String priceType;
            private String price;
            private String title;
            private String desc;
            private String infoArea;
            // "cdd", "ry", "ydhh" or other
            private String nylx;

            @Override
            public int getItemType() {
                return itemType;
            }

            public String getEventKey() {
                return eventKey;
            }

            public String getRouter() {
                return router;
            }

            /**
             * Changes only this local bean, for example after a collect toggle; nothing is sent to
             * the server from here.
             */
            public void setIsCollect(int isCollect) {
                this.isCollect = isCollect;
            }

            public String getPic() {
                return pic;
            }

            public String getPriceType() {
                return priceType;
            }

            public String getPrice() {
                return price;
            }

            public String getTitle() {
                return title;
            }

            public String getDesc() {
                return desc;
            }

            public String getInfoArea() {
                return infoArea;
            }

            public String getNylx() {
                return nylx;
            }
        }

        // pbid 0 = the "more brands" entry
        public static class HotPbrand {

            /**
             * An int here, unlike the String pbid that BrandSeriesApi and FindCarIndexApi take, so
             * it needs String.valueOf before going to their setters. A missing pbid key also
             * leaves 0, which makes the entry look like the "more brands" one.
             */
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

        // A condition or action cell: empty url shows tip
        public static class ActionsDTO {

            private String t;
            private String url;
            private String tip;
            private String img;
            private String title;

            public String getT() {
                return t;
            }

            public String getUrl() {
                return url;
            }

            public String getTip() {
                return tip;
            }

            public String getImg() {
                return img;
            }

            public String getTitle() {
                return title;
            }
        }
    }
}
