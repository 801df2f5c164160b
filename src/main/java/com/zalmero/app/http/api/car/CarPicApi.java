package com.zalmero.app.http.api.car;

import com.hjq.http.config.IRequestApi;

import java.util.List;

// The pictures of a car (or other info item) by its id and type
public class CarPicApi implements IRequestApi {

    private String infoId;
    private String infotype;

    @Override
    public String getApi() {
        return "car/carPic";
    }

    public CarPicApi setInfoId(String infoId) {
        this.infoId = infoId;
        return this;
    }

    public CarPicApi setInfotype(String infotype) {
        this.infotype = infotype;
        return this;
    }

    public static class DataBean {

        // picture urls, in display order
        private List<String> pics;

        public List<String> getPics() {
            return pics;
        }
    }
}
