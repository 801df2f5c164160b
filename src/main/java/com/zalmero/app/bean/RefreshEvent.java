package com.zalmero.app.bean;

// EventBus event asking a list to reload, e.g. "refreshFind"
public class RefreshEvent {

    private String key;

    public RefreshEvent(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
