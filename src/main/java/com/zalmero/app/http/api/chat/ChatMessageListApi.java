/*
 * Loads one page of the conversation with uid from "chat/chatMessageList". Everything in the reply
 * sits under l. Besides the page of messages, it carries the chat title, whether the partner is
 * customer service, the common-phrase list with its placeText, and the plus-menu actions. Paging
 * moves backwards through lastId.
 */
package com.zalmero.app.http.api.chat;

import com.hjq.http.config.IRequestApi;

import java.util.List;

// One page of a conversation, older than lastId ("0" = newest page)
public class ChatMessageListApi implements IRequestApi {

    /**
     * Start with "0". For each older page, pass the id of the oldest message already loaded, taken
     * from MessageBean.getId.
     */
    private String lastId;
    private String uid;

    @Override
    public String getApi() {
        return "chat/chatMessageList";
    }

    public ChatMessageListApi setLastId(String lastId) {
        this.lastId = lastId;
        return this;
    }

    public ChatMessageListApi setUid(String uid) {
        this.uid = uid;
        return this;
    }

    public static class DataBean {

        private LBean l;

        public LBean getL() {
            return l;
        }

        public static class LBean {

            // 1 = customer service chat
            private int isKefu;
            private LanguageListBean language;
            private String title;
            private String lastTime;
            /**
             * Two levels are both named l: DataBean.l is this LBean, and LBean.l is the list of
             * messages.
             */
            private List<MessageBean> l;
            private List<ActionsBean> actions;

            public int getIsKefu() {
                return isKefu;
            }

            public LanguageListBean getLanguage() {
                return language;
            }

            public String getTitle() {
                return title;
            }

            public String getLastTime() {
                return lastTime;
            }

            public List<MessageBean> getL() {
                return l;
            }

            public List<ActionsBean> getActions() {
                return actions;
            }
        }

        // Common phrases
        public static class LanguageListBean {

            private String placeText;
            private List<LanguageBean> list;

            public String getPlaceText() {
                return placeText;
            }

            public List<LanguageBean> getList() {
                return list;
            }

            public static class LanguageBean {

                /**
                 * v holds the phrase text itself.
                 */
                private String v;

                public String getV() {
                    return v;
                }
            }
        }
    }
}
