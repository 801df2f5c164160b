package com.zalmero.app.http.model;

// Server answer: {"code": 200, "msg": "...", "data": T}
public class HttpData<T> {

    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    // 401: the token is not valid (logged out)
    public boolean isTipLogout() {
        return code == 401;
    }
}
