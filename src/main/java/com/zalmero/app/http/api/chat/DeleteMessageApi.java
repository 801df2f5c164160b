/*
 * Removes the whole conversation with uid through "chat/deleteMessage". The request declares no
 * reply class.
 */
package com.zalmero.app.http.api.chat;

import com.hjq.http.config.IRequestApi;

// Deletes the conversation with uid
public class DeleteMessageApi implements IRequestApi {

    private String uid;

    @Override
    public String getApi() {
        return "chat/deleteMessage";
    }

    public DeleteMessageApi setUid(String uid) {
        this.uid = uid;
        return this;
    }
}
