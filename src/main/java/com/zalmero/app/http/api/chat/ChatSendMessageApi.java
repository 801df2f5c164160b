package com.zalmero.app.http.api.chat;

import com.hjq.http.config.IRequestApi;

// Sends a message of kind type (0 text, 1 image, 7 voice, 8 video, 9 call invite) to uid
public class ChatSendMessageApi implements IRequestApi {

    private int type;
    private String content;
    private String uid;

    @Override
    public String getApi() {
        return "chat/chatSendMessage";
    }

    public ChatSendMessageApi setType(int type) {
        this.type = type;
        return this;
    }

    public ChatSendMessageApi setContent(String content) {
        this.content = content;
        return this;
    }

    public ChatSendMessageApi setUid(String uid) {
        this.uid = uid;
        return this;
    }

    public static class DataBean {

        // the stored message
        private MessageBean l;

        public MessageBean getL() {
            return l;
        }
    }
}
