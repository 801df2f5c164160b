/*
 * Mutable bean with no logic: each of the three string fields has a plain getter and setter with
 * no validation, so any field stays null until it is set.
 */
package com.zalmero.app.bean;

// Login data kept by UserConfig: u (token), uid, avatar
public class LoginBean {

    private String u;
    private String uid;
    private String avatar;

    public String getU() {
        return u;
    }

    public void setU(String u) {
        this.u = u;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
