/*
 * Asks for the unread message count with no parameters. unreadNum reads 0 when the reply leaves it
 * out.
 */
package com.zalmero.app.http.api.main;

import com.hjq.http.config.IRequestApi;

// Unread message count
public class MessageCountApi implements IRequestApi {

    @Override
    public String getApi() {
        return "main/messageCount";
    }

    public static class DataBean {

        private int unreadNum;

        public int getUnreadNum() {
            return unreadNum;
        }
    }
}
