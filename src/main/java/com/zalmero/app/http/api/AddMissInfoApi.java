package com.zalmero.app.http.api;

import com.hjq.http.config.IRequestApi;

// Saves the missing info asked by CheckMissInfoApi: content is a JSON object {k: value}
public class AddMissInfoApi implements IRequestApi {

    private String type;
    private String content;

    @Override
    public String getApi() {
        return "addMissInfo";
    }

    public AddMissInfoApi setType(String type) {
        this.type = type;
        return this;
    }

    public AddMissInfoApi setContent(String content) {
        this.content = content;
        return this;
    }
}
