package com.zalmero.app.bean;

// A tag of the Me page header: t "ghsvip"/"fusvip" shows img only, else text and icon
public class UserTagsDTO {

    private String t;
    private String img;
    private String text;

    public String getT() {
        return t;
    }

    public String getImg() {
        return img;
    }

    public String getText() {
        return text;
    }
}
