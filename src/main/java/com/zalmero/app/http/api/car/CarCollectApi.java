/*
 * Flips the collected state of one car through "car/carCollect". Because the call toggles, read
 * the new state from status in the reply; msg comes alongside it.
 */
package com.zalmero.app.http.api.car;

import com.hjq.http.config.IRequestApi;

// Toggles the collect mark of car id
public class CarCollectApi implements IRequestApi {

    private String id;

    @Override
    public String getApi() {
        return "car/carCollect";
    }

    public CarCollectApi setId(String id) {
        this.id = id;
        return this;
    }

    public static class DataBean {

        private String msg;
        // 1 = collected
        private int status;

        public String getMsg() {
            return msg;
        }

        public int getStatus() {
            return status;
        }
    }
}
