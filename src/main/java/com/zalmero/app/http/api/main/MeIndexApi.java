/*
 * Fetches everything the Me page shows in a single reply: the header fields, the user's tags as
 * UserTagsDTO and the menu rows. The request has no parameters, so getApi alone defines it.
 */
package com.zalmero.app.http.api.main;

import com.hjq.http.config.IRequestApi;
import com.zalmero.app.bean.UserTagsDTO;

import java.util.List;

// The Me page: header, tags and menu rows
public class MeIndexApi implements IRequestApi {

    @Override
    public String getApi() {
        return "main/meIndex";
    }

    public static class DataBean {

        /**
         * A list of groups in which each inner list is one group of rows, so actions.get(1).get(0)
         * is the first row of the second group. The outer list is null when the reply leaves out
         * the key.
         */
        private List<List<ActionsDTO>> actions;
        private String url;
        private String title;
        private String version;
        private String avatar;
        private int isVip;
        private String area;
        private int showLine;
        private List<UserTagsDTO> userTags;
        /**
         * Underscore names such as version_up must keep matching the JSON keys, because Gson maps
         * by field name and a rename would leave the field at 0.
         */
        private int version_up;

        public List<List<ActionsDTO>> getActions() {
            return actions;
        }

        public String getUrl() {
            return url;
        }

        public String getTitle() {
            return title;
        }

        public String getVersion() {
            return version;
        }

        public String getAvatar() {
            return avatar;
        }

        public int getIsVip() {
            return isVip;
        }

        public String getArea() {
            return area;
        }

        public int getShowLine() {
            return showLine;
        }

        public List<UserTagsDTO> getUserTags() {
            return userTags;
        }

        public int getVersion_up() {
            return version_up;
        }

        public static class ActionsDTO {

            private String t;
            private String url;
            private String pic;
            private String v;
            private String v2;

            public String getT() {
                return t;
            }

            public String getUrl() {
                return url;
            }

            public String getPic() {
                return pic;
            }

            public String getV() {
                return v;
            }

            public String getV2() {
                return v2;
            }
        }
    }
}
