/*
 * One share overload hands plain text to the system share chooser. The other share overload does
 * no sharing; it asks the server for the latest version and shows UpdateDialog when the server's
 * integer version is higher than AppConfig.getVersionCode. Its testMode argument decides which of
 * two version APIs is queried. saveImage loads an image through Glide as a Bitmap, writes it to
 * the gallery with LBQBitmapUtil, and toasts the result on the UI thread.
 */
package com.zalmero.app.manager.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.aliyun.vod.common.utils.MD5Util;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.OnHttpListener;
import com.zalmero.app.R;
import com.zalmero.app.dialog.UpdateDialog;
import com.zalmero.app.http.api.VersionCheckApi;
import com.zalmero.app.http.api.VersionHandCheckApi;
import com.zalmero.app.http.model.HttpData;
import com.zalmero.app.manager.app.AppConfig;
import com.zalmero.app.ui.base.AppActivity;
import com.zalmero.app.webview.htmlcontainer.utils.LBQBitmapUtil;

/**
 * 页面跳转规则
 */
public class RouterToManager {

    public static void share(Context context, String title, String content) {
        // Any exception thrown while building or starting the chooser is printed and dropped, so
        // the caller never sees a failure.
        try {
            Intent inntent = new Intent(Intent.ACTION_SEND);
            inntent.putExtra(Intent.EXTRA_TEXT, content);
            inntent.setType("text/plain");
            // An empty or null title still opens the chooser, using an empty string as its title.
            if (!TextUtils.isEmpty(title)) {
                context.startActivity(Intent.createChooser(inntent, title));
            } else {
                context.startActivity(Intent.createChooser(inntent, ""));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void share(Context context, String testMode) {
        // A null, empty or "0" testMode queries VersionCheckApi. Every other value queries
        // VersionHandCheckApi.
        if (TextUtils.isEmpty(testMode) || testMode.equals("0")) {
            EasyHttp.post((AppActivity) context)
                    .api(new VersionCheckApi())
                    .request(new OnHttpListener<HttpData<VersionHandCheckApi.DataBean>>() {
                        @Override
                        public void onSucceed(HttpData<VersionHandCheckApi.DataBean> data) {
                            // A response without data ends quietly, with no dialog or message.
                            if (data.getData() == null) {
                                return;
                            }
                            // The version must parse as an integer. A server version of 210
                            // against a local 209 shows the dialog; an equal or lower one does
                            // nothing. Type 1 forces the update, and the download type is also
                            // passed on. The MD5 given to the dialog is computed from the URL
                            // string.
                            VersionHandCheckApi.DataBean.VersionBean l = data.getData()
                                    .getL();
                            // 网络上的版本号
                            int serviceVersionCode = Integer.parseInt(l.getVersion());
                            // 当前应用的版本号
                            int versionCode = AppConfig.getVersionCode();
                            // 如果当前应用的版本号小于服务器上的版本号才提示应用需要升级
                            if (serviceVersionCode > versionCode) {
                                // 显示更新日志对话框
                                new UpdateDialog.Builder((AppActivity) context)
                                        .setForceUpdate(l.getType() == 1)
                                        .setUpdateLog(l.getContent().replace("\\n", "\n"))
                                        .setDownloadUrl(l.getUrl())
                                        .setDownType(l.getDownType())
                                        .setFileMd5(MD5Util.encryptToHexStr(l.getUrl()))
                                        .show();
                            }
                        }

                        // A failed version request is ignored without any message.
                        @Override
                        public void onFail(Exception e) {
                        }
                    });
        } else {
            EasyHttp.post((AppActivity) context)
                    .api(new VersionHandCheckApi())
                    .request(new OnHttpListener<HttpData<VersionCheckApi.DataBean>>() {
                        @Override
                        public void onSucceed(HttpData<VersionCheckApi.DataBean> data) {
                            if (data.getData() == null) {
                                return;
                            }
                            // This branch repeats the same parse, compare and dialog steps for the
                            // other API's response.
                            VersionCheckApi.DataBean.VersionBean l = data.getData()
                                    .getL();
                            // 网络上的版本号
                            int serviceVersionCode = Integer.parseInt(l.getVersion());
                            // 当前应用的版本号
                            int versionCode = AppConfig.getVersionCode();
                            // 如果当前应用的版本号小于服务器上的版本号才提示应用需要升级
                            if (serviceVersionCode > versionCode) {
                                // 显示更新日志对话框
                                new UpdateDialog.Builder((AppActivity) context)
                                        .setForceUpdate(l.getType() == 1)
                                        .setUpdateLog(l.getContent().replace("\\n", "\n"))
                                        .setDownloadUrl(l.getUrl())
                                        .setDownType(l.getDownType())
                                        .setFileMd5(MD5Util.encryptToHexStr(l.getUrl()))
                                        .show();
                            }
                        }

                        @Override
                        public void onFail(Exception e) {
                        }
                    });
        }

    }

    public static void saveImage(Context context, String image) {
        // Only null is rejected here. Any other string, including an empty one, is handed to
        // Glide.
        if (image == null) {
            return;
        }
        // Glide loads the image asynchronously, and onResourceReady runs only when the load
        // succeeds, so a failed load shows no message. The save's outcome is judged by whether
        // saveImageToGallery returns a non-empty string.
        Glide.with(context)
                .asBitmap()
                .load(image)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        //这里的bitmap就是我们要保存的bitmap了，可以用来干任何事情
                        final String msg = !TextUtils.isEmpty(LBQBitmapUtil.saveImageToGallery(
                                context, resource)) ?
                                context.getString(R.string.common_save_success) :
                                context.getString(R.string.common_save_error);
                        // The toast is posted with runOnUiThread and only appears when the context
                        // is an Activity. With any other context the image is still saved, but no
                        // message is shown.
                        if (context instanceof Activity) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showShort(msg);
                                }
                            });
                        }
                    }
                });
    }


}
