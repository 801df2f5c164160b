package com.zalmero.app.manager.app;

import android.content.Context;
import android.content.Intent;

import com.blankj.utilcode.util.SPUtils;
import com.zalmero.app.bean.LoginBean;
import com.zalmero.app.ui.activity.LoginActivity;

// The login session, kept in the default SPUtils store (the phone stays after logout to prefill login)
public final class UserConfig {

    private static final UserConfig INSTANCE = new UserConfig();

    private UserConfig() {
    }

    public static UserConfig getInstance() {
        return INSTANCE;
    }

    public void saveLoginData(LoginBean bean, String phone) {
        SPUtils sp = SPUtils.getInstance();
        sp.put("token", bean.getU());
        sp.put("uid", bean.getUid());
        sp.put("avatar", bean.getAvatar());
        sp.put("phone", phone);
    }

    public String getUserToken() {
        return SPUtils.getInstance().getString("token", "");
    }

    public String getUserUid() {
        return SPUtils.getInstance().getString("uid", "");
    }

    /** Clears the session and opens the login screen on a cleared task. */
    public void logout(Context context) {
        SPUtils sp = SPUtils.getInstance();
        sp.remove("token");
        sp.remove("uid");
        sp.remove("avatar");
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
