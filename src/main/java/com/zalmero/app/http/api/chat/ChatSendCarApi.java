/*
 * Posts a card to uid through "chat/chatSendCar", with type choosing the kind of card and content
 * carrying its data as a string. Unlike ChatSendMessageApi, it declares no reply class of its own.
 */
package com.zalmero.app.http.api.chat;

import com.hjq.http.config.IRequestApi;

// Sends a car (type 0) or type-3 card; the reply is a ChatSendMessageApi.DataBean
public class ChatSendCarApi implements IRequestApi {

    private int type;
    private String content;
    private String uid;

    @Override
    public String getApi() {
        return "chat/chatSendCar";
    }

    public ChatSendCarApi setType(int type) {
        this.type = type;
        return this;
    }

    public ChatSendCarApi setContent(String content) {
        this.content = content;
        return this;
    }

    public ChatSendCarApi setUid(String uid) {
        this.uid = uid;
        return this;
    }
}
