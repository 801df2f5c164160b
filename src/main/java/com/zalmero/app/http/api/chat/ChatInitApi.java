/*
 * Requests "chat/chatInit" with the chat partner's targetId and a messageType. It gets back the
 * info block used to draw the car card: image, title, price, guide price, a list of parameter
 * strings and two further strings. Every value arrives as a string, prices included, so nothing in
 * this class parses or formats numbers.
 */
package com.zalmero.app.http.api.chat;

import com.hjq.http.config.IRequestApi;

import java.util.List;

// Car card preview shown at the top of a chat about a car
public class ChatInitApi implements IRequestApi {

    private String targetId;
    private String messageType;

    @Override
    public String getApi() {
        return "chat/chatInit";
    }

    public ChatInitApi setTargetId(String targetId) {
        this.targetId = targetId;
        return this;
    }

    public ChatInitApi setMessageType(String messageType) {
        this.messageType = messageType;
        return this;
    }

    public static class DataBean {

        private InfoDTO info;

        public InfoDTO getInfo() {
            return info;
        }

        public static class InfoDTO {

            /**
             * Each entry is one ready-made string, kept in the order the reply gives.
             */
            private List<String> info_pars;
            private String image;
            private String title;
            private String price;
            private String otherCon;
            private String otherCon1;
            private String guideprice;

            public List<String> getInfo_pars() {
                return info_pars;
            }

            public String getImage() {
                return image;
            }

            public String getTitle() {
                return title;
            }

            public String getPrice() {
                return price;
            }

            public String getOtherCon() {
                return otherCon;
            }

            public String getOtherCon1() {
                return otherCon1;
            }

            public String getGuideprice() {
                return guideprice;
            }
        }
    }
}
