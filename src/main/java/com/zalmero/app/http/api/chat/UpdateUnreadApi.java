package com.zalmero.app.http.api.chat;

import com.hjq.http.config.IRequestApi;

// Marks the conversation with uid read (msgId: the message just received, or empty)
public class UpdateUnreadApi implements IRequestApi {

    private String uid;
    private String msgId;

    @Override
    public String getApi() {
        return "chat/updateUnread";
    }

    public UpdateUnreadApi setUid(String uid) {
        this.uid = uid;
        return this;
    }

    public UpdateUnreadApi setMsgId(String msgId) {
        this.msgId = msgId;
        return this;
    }
}
