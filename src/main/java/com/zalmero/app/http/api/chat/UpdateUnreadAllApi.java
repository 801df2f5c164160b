/*
 * A request to "chat/updateUnreadAll" that takes no parameters and declares no reply class.
 */
package com.zalmero.app.http.api.chat;

import com.hjq.http.config.IRequestApi;

// Marks every conversation read
public class UpdateUnreadAllApi implements IRequestApi {

    @Override
    public String getApi() {
        return "chat/updateUnreadAll";
    }
}
