/*
 * Asks how many wanted-car entries are newer than lastId. The reply's unread is an int, so it
 * reads 0 when the key is missing.
 */
package com.zalmero.app.http.api.main;

import com.hjq.http.config.IRequestApi;

// Number of wanted-car entries newer than lastId
public class FindCarCountApi implements IRequestApi {

    private String lastId;

    @Override
    public String getApi() {
        return "main/findCarCount";
    }

    public FindCarCountApi setLastId(String lastId) {
        this.lastId = lastId;
        return this;
    }

    public static class DataBean {

        private int unread;

        public int getUnread() {
            return unread;
        }
    }
}
