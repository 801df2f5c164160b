package com.zalmero.app.bean;

import java.util.Map;

// One entry of a bottom-list popup: the text shown and the source bean as a map
public class MenuItemBean {

    private String title;
    private Map<String, Object> ohterValue;

    public MenuItemBean(String title) {
        this.title = title;
    }

    public MenuItemBean(String title, Map<String, Object> ohterValue) {
        this.title = title;
        this.ohterValue = ohterValue;
    }

    public String getTitle() {
        return title;
    }

    public Map<String, Object> getOhterValue() {
        return ohterValue;
    }
}
