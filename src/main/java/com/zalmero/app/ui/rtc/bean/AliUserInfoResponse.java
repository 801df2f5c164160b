package com.zalmero.app.ui.rtc.bean;

import java.io.Serializable;

public class AliUserInfoResponse {

    // Voice call channel info handed to the call screen
    public static class AliUserInfo implements Serializable {

        private String channelId;
        private String toUserAvatar;

        public String getChannelId() {
            return channelId;
        }

        public String getToUserAvatar() {
            return toUserAvatar;
        }
    }
}
