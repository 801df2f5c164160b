/*
 * Sends uid to "chat/alichat/getChanneID" and reads back the call channel details, wrapped as
 * AliUserInfoResponse.AliUserInfo inside the reply's data field.
 */
package com.zalmero.app.http.api.chat.alichat;

import com.hjq.http.config.IRequestApi;
import com.zalmero.app.ui.rtc.bean.AliUserInfoResponse;

// Opens a voice call channel with uid
public class GetChanneIDApi implements IRequestApi {

    private String uid;

    @Override
    public String getApi() {
        return "chat/alichat/getChanneID";
    }

    public GetChanneIDApi setUid(String uid) {
        this.uid = uid;
        return this;
    }

    public static class DataBean {

        private AliUserInfoResponse.AliUserInfo data;

        public AliUserInfoResponse.AliUserInfo getData() {
            return data;
        }
    }
}
