package com.zalmero.app.http.api;

import com.hjq.http.config.IRequestApi;

// Counts a click on banner ad id
public class AdClickApi implements IRequestApi {

    private String id;

    @Override
    public String getApi() {
        return "adClick";
    }

    public AdClickApi setId(String id) {
        this.id = id;
        return this;
    }
}
