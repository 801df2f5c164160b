package com.zalmero.app.http.api.chat;

// One entry of the chat "+" menu, picked by code
public class ActionsBean {

    private String code;
    private String icon;
    private String name;
    private String desc;

    public String getCode() {
        return code;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }
}
