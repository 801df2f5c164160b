/*
 * Loads one page of the conversation list. setPage picks the page. The reply gives the overall
 * unread count, a separate topList and the page's list, and both lists are made of ListDTO rows
 * whose itemType picks one of two row layouts in a BaseRecyclerViewAdapterHelper multi-type
 * adapter.
 */
package com.zalmero.app.http.api.main;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.hjq.http.config.IRequestApi;

import java.util.List;

// Conversation list page
public class HomeMessageApi implements IRequestApi {

    /**
     * Not advanced here; the caller sets it again for each further page.
     */
    private int page;

    @Override
    public String getApi() {
        return "main/homeMessage";
    }

    public HomeMessageApi setPage(int page) {
        this.page = page;
        return this;
    }

    public static class DataBean {

        private int unreadNum;
        private int isMessageSet;
        /**
         * topList and list share ListDTO, so rows from either can go into the same adapter; a
         * missing key leaves the list null.
         */
        private List<ListDTO> topList;
        private List<ListDTO> list;
        /**
         * The page number the reply answers for; it is 0 when the key is absent.
         */
        private int page;

        public int getUnreadNum() {
            return unreadNum;
        }

        public int getIsMessageSet() {
            return isMessageSet;
        }

        public List<ListDTO> getTopList() {
            return topList;
        }

        public List<ListDTO> getList() {
            return list;
        }

        public int getPage() {
            return page;
        }

        public static class ListDTO implements MultiItemEntity {

            // 0 = chat row with delete button, 1 = row without
            private int itemType;
            private String uid;
            private String url;
            private String avatar;
            private String name;
            private String content;
            private String pdate;
            /**
             * isVip, unreadNum and isShield are ints, so each stays 0 when the reply leaves it
             * out.
             */
            private int isVip;
            private int unreadNum;
            private int isShield;

            @Override
            public int getItemType() {
                return itemType;
            }

            public String getUid() {
                return uid;
            }

            public String getUrl() {
                return url;
            }

            public String getAvatar() {
                return avatar;
            }

            public String getName() {
                return name;
            }

            public String getContent() {
                return content;
            }

            public String getPdate() {
                return pdate;
            }

            public int getIsVip() {
                return isVip;
            }

            public int getUnreadNum() {
                return unreadNum;
            }

            public int getIsShield() {
                return isShield;
            }
        }
    }
}
