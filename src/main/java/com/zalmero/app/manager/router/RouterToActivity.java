/*
 * Turns route parameters into app actions: it starts activities with intent extras, shows popups,
 * and runs network checks. Checks that finish later report back through Router.invokeCallback
 * under the caller's requestCode. On success the callback map holds "status" set to "success". On
 * failure, or when nothing needs doing, the map is empty. openNotifyenter (when an event key is
 * given), versionUpdateAlert, information, connectService, checkAuther and openShareView cast the
 * Context to AppActivity, so they need an AppActivity-based context. The callbacks that open the
 * dialler also need an Activity. Navigation methods build one Intent each and call startActivity
 * directly.
 */
package com.zalmero.app.manager.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;

import com.aliyun.vod.common.utils.MD5Util;
import com.blankj.utilcode.util.EncodeUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.OnHttpListener;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.souche.android.router.core.Router;
import com.zalmero.app.R;
import com.zalmero.app.bean.MenuItemBean;
import com.zalmero.app.dialog.CommonBottomListPopup;
import com.zalmero.app.dialog.CommonDialog;
import com.zalmero.app.dialog.JSBottomEditPopup;
import com.zalmero.app.dialog.PerfectDialog;
import com.zalmero.app.dialog.ShareBottomDialog;
import com.zalmero.app.dialog.UpdateDialog;
import com.zalmero.app.dialog.XpopupHelper;
import com.zalmero.app.http.api.AddMissInfoApi;
import com.zalmero.app.http.api.AuthCheckApi;
import com.zalmero.app.http.api.CheckMissInfoApi;
import com.zalmero.app.http.api.VersionHandCheckApi;
import com.zalmero.app.http.api.main.HomeKeFuApi;
import com.zalmero.app.http.model.HttpData;
import com.zalmero.app.manager.MobStart;
import com.zalmero.app.manager.app.AppConfig;
import com.zalmero.app.manager.permission.PermissionCheckUtil;
import com.zalmero.app.ui.activity.ChatActivity;
import com.zalmero.app.ui.activity.GalleryCarPicActivity;
import com.zalmero.app.ui.activity.LangImageActivity;
import com.zalmero.app.ui.activity.MainActivity;
import com.zalmero.app.ui.activity.MediaPreViewActivity;
import com.zalmero.app.ui.activity.ShowPdfactivity;
import com.zalmero.app.ui.activity.StartWebActivity;
import com.zalmero.app.ui.activity.WordWebActivity;
import com.zalmero.app.ui.base.AppActivity;
import com.zalmero.app.webview.YCGJHtmlActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import timber.log.Timber;

/**
 * 页面跳转规则
 */
public class RouterToActivity {

    /**
     * 路由到各页面及弹窗的操作
     */
    public static final class OpActivity {


        /**
         * 打开主页并切换到指定tab
         *
         * @param context
         * @param tabTag
         */
        public static void changeTabIndex(Context context, String tabTag) {
            Intent intent = new Intent(context, MainActivity.class);
            // A null or empty tabTag adds no extra, so the started MainActivity sees no
            // defaultTabTag key.
            if (!TextUtils.isEmpty(tabTag)) {
                intent.putExtra("defaultTabTag", tabTag);
            }
            context.startActivity(intent);
        }

        /**
         * 公告位跳转
         *
         * @param context
         * @param dataA
         * @param dataB
         */
        public static void openNotifyenter(Context context, String dataA, String dataB) {
            // The tracking event, keyed by dataB, is sent before any navigation. The AppActivity
            // cast only runs when dataB is non-empty.
            if (!TextUtils.isEmpty(dataB)) {
                MobStart.event((AppActivity) context, dataB);
            }
            if (!TextUtils.isEmpty(dataA)) {
                Timber.v("Router短链接跳转" + dataA);
                // dataA is a route string handed to Router.start. With an empty dataA only the
                // event is recorded.
                Router.start(context, dataA);
            }

        }

        /**
         * Shows a two-button confirm dialog. An empty title falls back to the common_tip string;
         * left and right are the button labels.
         */
        public static void openDialog(Context context, String title, String content, String left, String
                right, String url) {
            XpopupHelper.showCommentDialog(context, TextUtils.isEmpty(title) ? context.getString(R.string.common_tip) : title, content,
                    left, right, new CommonDialog.OnLoadingClick() {
                        @Override
                        public void onClick(boolean confirmed) {
                            // Routing happens only when the user confirms and a url was supplied.
                            // Cancelling, or confirming with an empty url, just closes the dialog.
                            if (confirmed && !TextUtils.isEmpty(url)) {
                                Router.start(context, url);
                            }
                        }
                    });

        }

        /**
         * 版本更新
         */
        public static void versionUpdateAlert(Context context, String json, int code) {
            // An empty JSON string returns before anything is posted, so no dialog appears.
            if (TextUtils.isEmpty(json)) {
                return;
            }
            // Parsing and showing the dialog are posted to the shared AppActivity.HANDLER rather
            // than run inline.
            AppActivity.HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    // The version field must parse as a plain integer; a value such as "1.2" makes
                    // Integer.parseInt throw. For example, a server version of 105 against a local
                    // 104 shows the dialog, while 104 against 104 shows nothing. Type 1 makes the
                    // update forced. Literal backslash-n pairs in the content become real line
                    // breaks. The MD5 given to the dialog is the hex digest of the download URL
                    // string.
                    VersionHandCheckApi.DataBean.VersionBean versionBean = GsonUtils.fromJson(json, VersionHandCheckApi
                            .DataBean.VersionBean.class);
                    // 网络上的版本号
                    int serviceVersionCode = Integer.parseInt(versionBean.getVersion());
                    // 当前应用的版本号
                    int versionCode = AppConfig.getVersionCode();
                    // 如果当前应用的版本号小于服务器上的版本号才提示应用需要升级
                    if (serviceVersionCode > versionCode) {
                        // 显示更新日志对话框
                        new UpdateDialog.Builder((AppActivity) context)
                                .setForceUpdate(versionBean.getType() == 1)
                                .setUpdateLog(versionBean.getContent().replace("\\n", "\n"))
                                .setDownloadUrl(versionBean.getUrl())
                                .setFileMd5(MD5Util.encryptToHexStr(
                                        versionBean.getUrl()))
                                .show();
                    }
                }
            });
        }

        /**
         * 检查缺失信息并弹窗补全
         */
        public static void information(Context context, String type, int requestCode) {
            // 获取缺少的配置信息
            EasyHttp.post((AppActivity) context)
                    .api(new CheckMissInfoApi().setType(type))
                    .request(new OnHttpListener<HttpData<CheckMissInfoApi.DataBean>>() {
                        @Override
                        public void onSucceed(HttpData<CheckMissInfoApi.DataBean> data) {
                            // The completion dialog appears only when data exists and showBox is
                            // exactly 1. Any other value goes straight to the empty-map callback.
                            if (data.getData() != null && data.getData().getShowBox() == 1) {
                                XpopupHelper.showPerfectDialog((AppActivity) context, type
                                        , data.getData(), new PerfectDialog.OnLoadingClick() {
                                            @Override
                                            public void onClick(boolean isSure, AddMissInfoApi
                                                    addMissInfoApi) {
                                                // The request the dialog built is posted as-is. The
                                                // callback waits until this second request finishes.
                                                EasyHttp.post((AppActivity) context)
                                                        .api(addMissInfoApi)
                                                        .request(new OnHttpListener<HttpData<String>>() {
                                                            @Override
                                                            public void onSucceed(HttpData<String> data) {
                                                                // A saved submission is the only path here that
                                                                // reports "status" as "success".
                                                                Map<String, Object> map = new HashMap<>();
                                                                map.put("status", "success");
                                                                Router.invokeCallback(requestCode, map);
                                                            }

                                                            @Override
                                                            public void onFail(Exception e) {
                                                                // A failed submission reports an empty map, so
                                                                // callers must treat a missing status as failure.
                                                                Map<String, Object> map = new HashMap<>();
                                                                Router.invokeCallback(requestCode, map);

                                                            }
                                                        });
                                            }
                                        });
                            } else {
                                // No dialog was needed, so the caller is answered at once with an
                                // empty map.
                                Map<String, Object> map = new HashMap<>();
                                Router.invokeCallback(requestCode, map);

                            }
                        }

                        @Override
                        public void onFail(Exception e) {
                            // A failed check also answers with an empty map, so a waiting caller
                            // is never left without a callback.
                            Map<String, Object> map = new HashMap<>();
                            Router.invokeCallback(requestCode, map);

                        }
                    });
        }

        public static void openVideoRecord(Context context, String mediatype, String quality, int code) {
        }


        public static void toWebView(Context context, String url, int code) {
            // This three-argument overload opens YCGJHtmlActivity and passes both url and code as
            // extras.
            Intent intent = new Intent(context, YCGJHtmlActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("code", code);
            context.startActivity(intent);

        }

        public static void toWebView(Context context, String title, String url, int code) {
            // The four-argument overload opens a different screen, StartWebActivity, with only
            // title and url; which activity opens depends on the overload called.
            Intent intent = new Intent(context, StartWebActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("url", url);
            context.startActivity(intent);

        }


        public static void toWordWebView(Context context, String title, String url, String aliId, int code) {
            // The document address travels under the key "wordUrl", not "url".
            Intent intent = new Intent(context, WordWebActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("wordUrl", url);
            intent.putExtra("aliId", aliId);
            context.startActivity(intent);

        }

        public static void openDocument(Context context, String aliId, String url, String eventKey, String title) {
            // Either url or aliId can decide the viewer, and the comparison ignores case. The PDF
            // test runs first and looks at the end of the string. For example, "REPORT.PDF" opens
            // ShowPdfactivity. Empty fields are left out of the intent.
            if ((url != null && url.toLowerCase().endsWith("pdf")) || (aliId != null && aliId.toLowerCase().endsWith("pdf"))) {
                Intent intent = new Intent(context, ShowPdfactivity.class);
                if (!TextUtils.isEmpty(title)) {
                    intent.putExtra("title", title);
                }
                if (!TextUtils.isEmpty(aliId)) {
                    intent.putExtra("aliId", aliId);
                }
                if (!TextUtils.isEmpty(eventKey)) {
                    intent.putExtra("eventKey", eventKey);
                }
                if (!TextUtils.isEmpty(url)) {
                    intent.putExtra("url", url);
                }
                context.startActivity(intent);
            } else if ((url != null && (url.toLowerCase().contains(".png") || url.toLowerCase().contains(".jpg") || url.toLowerCase().contains(".jpeg"))) || (aliId != null && (aliId.toLowerCase().contains(".png") || aliId.toLowerCase().contains(".jpg") || aliId.toLowerCase().contains(".jpeg")))) {
                Intent intent = new Intent(context, LangImageActivity.class);
                if (!TextUtils.isEmpty(title)) {
                    intent.putExtra("title", title);
                }
                if (!TextUtils.isEmpty(eventKey)) {
                    intent.putExtra("eventKey", eventKey);
                }
                if (!TextUtils.isEmpty(aliId)) {
                    intent.putExtra("aliId", aliId);
                }
                if (!TextUtils.isEmpty(url)) {
                    intent.putExtra("url", url);
                }
                context.startActivity(intent);
            } else {
                // Anything that is neither PDF nor image opens WordWebActivity, with url stored
                // under "wordUrl".
                Intent intent = new Intent(context, WordWebActivity.class);
                if (!TextUtils.isEmpty(title)) {
                    intent.putExtra("title", title);
                }
                if (!TextUtils.isEmpty(aliId)) {
                    intent.putExtra("aliId", aliId);
                }
                if (!TextUtils.isEmpty(eventKey)) {
                    intent.putExtra("eventKey", eventKey);
                }
                if (!TextUtils.isEmpty(url)) {
                    intent.putExtra("wordUrl", url);
                }
                // Only this fallback can be reached with both aliId and url empty. In that case no
                // activity starts at all.
                if (!TextUtils.isEmpty(aliId) || !TextUtils.isEmpty(url)) {
                    context.startActivity(intent);
                }
            }

        }

        public static void connectService(Context context, int code) {
            // The loop and the select listener share the same list, so the position the popup
            // reports indexes straight into it.
            List<MenuItemBean> phoneList = new ArrayList<>();
            EasyHttp.post((AppActivity) context)
                    .api(new HomeKeFuApi())
                    .request(new OnHttpListener<HttpData<HomeKeFuApi.DataBean>>() {
                        @Override
                        public void onSucceed(HttpData<HomeKeFuApi.DataBean> data) {
                            // Each customer-service entry becomes a menu item titled by getTitle.
                            // The whole DTO is serialized to JSON and parsed back into a Map,
                            // which is stored on the item. The "t" and "value" keys read later
                            // come from that map.
                            for (int i = 0; i < data.getData().getKefu().size(); i++) {
                                HomeKeFuApi.DataBean.KefuDTO kefuDTO = data.getData().getKefu().get(i);
                                MenuItemBean bean = new MenuItemBean(kefuDTO.getTitle(), GsonUtils.fromJson(GsonUtils.toJson(kefuDTO), Map.class));
                                phoneList.add(bean);
                            }
                            CommonBottomListPopup commonBottomListPopup = new CommonBottomListPopup(context, CommonBottomListPopup.TYPE_NO_COLOR, "",
                                    context.getResources().getString(R.string.common_cancel), phoneList, new OnSelectListener() {
                                @Override
                                public void onSelect(int position, String text) {
                                    Map map = phoneList.get(position).getOhterValue();


                                    // A "t" of "msg" opens ChatActivity, with value turned into
                                    // text as the uid. Any other "t" treats value as a String
                                    // phone number. The dial goes through PermissionCheckUtil,
                                    // which needs an Activity context.
                                    if (map.get("t").equals("msg")) {
                                        Intent intent = new Intent(context, ChatActivity.class);
                                        intent.putExtra("uid", "" + map.get("value"));
                                        context.startActivity(intent);
                                    } else {
                                        String phone = (String) map.get("value");
                                        // 检查系统权限并打系统电话
                                        PermissionCheckUtil.checkSystemCallPhoneAndStart((Activity) context, phone);
                                    }

                                }
                            }).setGravity(Gravity.CENTER);

                            // The popup is built and shown only after the list is fully filled.
                            // setGravity(CENTER) on the popup sets its placement.
                            new XPopup.Builder(context)
                                    .asCustom(commonBottomListPopup)
                                    .show();
                        }

                        // A failed request shows the exception message as a toast. No popup or
                        // callback follows.
                        @Override
                        public void onFail(Exception e) {
                            ((AppActivity) context).showToast(e.getMessage());
                        }
                    });


        }


        /**
         * The loading dialog shown first is hidden on both the success and failure paths.
         */
        public static void checkAuther(Context context, String fromType, int requestCode) {
            ((AppActivity) context).showLoadingDialog();
            EasyHttp.post((AppActivity) context)
                    .api(new AuthCheckApi().setFromType(fromType))
                    .request(new OnHttpListener<HttpData<AuthCheckApi.DataBean>>() {
                        @Override
                        public void onSucceed(HttpData<AuthCheckApi.DataBean> data) {
                            ((AppActivity) context).hideLoadingDialog();
                            // Only an isAuth of 1 invokes the callback, with "status" set to
                            // "success". The not-authorised branch and the failure path never
                            // invoke the callback for this requestCode.
                            if (data.getData().getIsAuth() == 1) {
                                Map<String, Object> map = new HashMap<>();
                                map.put("status", "success");
                                Router.invokeCallback(requestCode, map);
                            } else {
                                ((AppActivity) context).showDialog(context.getString(R.string.common_tip), TextUtils.isEmpty(data.getData().getAuthorTips()) ? context.getString(R.string.auth_title) : data.getData().getAuthorTips(),
                                        context.getString(R.string.cancel_cancel), context.getString(R.string.auth_go), new CommonDialog.OnLoadingClick() {
                                            @Override
                                            public void onClick(boolean next) {
                                                if (next) {
                                                    // Confirming routes to the authentication page
                                                    // through a fixed route string. Cancelling only
                                                    // closes the dialog.
                                                    Router.start(context, "InterLgt://open/htmlcontainer?url=" + "Auth/authIndex?nav=1");
                                                }
                                            }
                                        });
                            }

                        }

                        @Override
                        public void onFail(Exception e) {
                            ((AppActivity) context).hideLoadingDialog();
                            ((AppActivity) context).showToast(e.getMessage());
                        }
                    });

        }


        public static void openNativeKeyboad(Context context, String keyBoardType, String title, String subTitle, String keyBoradText, String tPlaceText, String iMaxLength, String mCanEmpty, String mEmptyText, String mRegularText, int requestCode) {
            // These are the keys JSBottomEditPopup reads. Arguments are stored unchanged, so a
            // null argument is stored as a null value.
            Map<String, String> params = new HashMap<>();
            params.put("keyBoradType", keyBoardType);
            params.put("title", title);
            params.put("tips", subTitle);
            params.put("unit", keyBoradText);
            params.put("length", iMaxLength);
            params.put("canEmpty", mCanEmpty);
            params.put("emptyTips", mEmptyText);
            params.put("cnyRegular", mRegularText);

            JSBottomEditPopup jsBottomEditPopup = new JSBottomEditPopup(context, params);
            // The callback fires only from onAction and carries the entered text under "content"
            // next to the success status.
            jsBottomEditPopup.setEditActionLinstener(new JSBottomEditPopup.EditActionLinstener() {
                @Override
                public void onAction(String content) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("status", "success");
                    map.put("content", content);
                    Router.invokeCallback(requestCode, map);
                }
            });
            XpopupHelper.showInputDialog(context, jsBottomEditPopup);
        }


    }


    public static final class CarPhotoBrowser {
        public static void openCarInfoDetail(Context mContext, String carInfo, Integer position, String infoType, int code) {
            // carInfo travels under "infoId" and infoType under the lowercase key "infotype".
            Intent intent = new Intent(mContext, GalleryCarPicActivity.class);
            intent.putExtra("infoId", carInfo);
            intent.putExtra("position", position);
            intent.putExtra("infotype", infoType);
            mContext.startActivity(intent);
        }

        public static void playVideo(Context context, String mediaArray, String position, int code) {
            Intent intent = new Intent(context, MediaPreViewActivity.class);
            intent.putExtra("mediaArray", mediaArray);
            // An empty position opens at index 0. A non-numeric position makes Integer.parseInt
            // throw before the activity starts.
            intent.putExtra("position", TextUtils.isEmpty(position) ? 0 : Integer.parseInt(position));
            context.startActivity(intent);
        }
    }

    public static final class ChattingRouter {
        public static void toChat(Context context, String uid, String carData, String cap, String defContent,
                                  int requestCode) {
            // carData is stored under "carID" and cap under "type", so the receiver reads those
            // keys.
            Intent intent = new Intent(context, ChatActivity.class);
            intent.putExtra("uid", uid);
            intent.putExtra("carID", carData);
            intent.putExtra("type", cap);
            intent.putExtra("defContent", defContent);
            context.startActivity(intent);
        }
    }

    public static class McShareViewManager {
        public static void openShareView(Context contxt, String title, String content, String data, String ext1, String shareKey,
                                         int requestCode) {

            // The order of this list fixes the position-to-language mapping in the listener. The
            // three single-language items are always added; the three combined ones only when ext1
            // is exactly "1".
            List<MenuItemBean> menuItemBeanList = new ArrayList<>();
            menuItemBeanList.add(new MenuItemBean(contxt.getString(R.string.lang_zh)));
            menuItemBeanList.add(new MenuItemBean(contxt.getString(R.string.lang_en)));
            menuItemBeanList.add(new MenuItemBean(contxt.getString(R.string.lang_ru)));
            if ("1".equals(ext1)) {
                menuItemBeanList.add(new MenuItemBean(contxt.getString(R.string.lang_zh_en)));
                menuItemBeanList.add(new MenuItemBean(contxt.getString(R.string.lang_zh_ru)));
                menuItemBeanList.add(new MenuItemBean(contxt.getString(R.string.lang_en_ru)));
            }
            ShareBottomDialog shareBottomDialog = new ShareBottomDialog(contxt, title, "", menuItemBeanList, new OnSelectListener() {
                @Override
                public void onSelect(int position, String text) {
                    // Positions 0 to 5 map to cn, en, ru, cn_en, cn_ru and en_ru. Any other
                    // position keeps the default "cn".
                    String lang = "cn";
                    if (position == 0) {
                        lang = "cn";
                    } else if (position == 1) {
                        lang = "en";
                    } else if (position == 2) {
                        lang = "ru";
                    } else if (position == 3) {
                        lang = "cn_en";
                    } else if (position == 4) {
                        lang = "cn_ru";
                    } else if (position == 5) {
                        lang = "en_ru";
                    }

                    // 埋点处理
                    if (!TextUtils.isEmpty(shareKey)) {
                        // A tracking event is recorded only when shareKey is non-empty. Its suffix
                        // is chosen by the same position index as the language.
                        if (position == 0) {
                            MobStart.event(((AppActivity) contxt), shareKey + "_FX_ZW_C");
                        } else if (position == 1) {
                            MobStart.event(((AppActivity) contxt), shareKey + "_FX_YW_C");
                        } else if (position == 2) {
                            MobStart.event(((AppActivity) contxt), shareKey + "_FX_EW_C");
                        } else if (position == 3) {
                            MobStart.event(((AppActivity) contxt), shareKey + "_FX_ZYSY_C");
                        } else if (position == 4) {
                            MobStart.event(((AppActivity) contxt), shareKey + "_FX_ZESY_C");
                        } else if (position == 5) {
                            MobStart.event(((AppActivity) contxt), shareKey + "_FX_YESY_C");
                        }
                    }
                    String newUrl;
                    // The language is appended with "&" if the content already has a query. For
                    // example, "page?id=5" at position 1 becomes "page?id=5&lang=en", while "page"
                    // becomes "page?lang=en".
                    if (content.contains("?")) {
                        newUrl = content + "&lang=" + lang;
                    } else {
                        newUrl = content + "?lang=" + lang;
                    }
                    // The whole built URL is URL-encoded so its own "?" and "&" stay inside the
                    // content parameter of the share route.
                    Router.start(contxt, "InterLgt://share/routerToManager?content=" + EncodeUtils.urlEncode(newUrl));
                }
            });
            // The row matching the current network language is preselected. "en" comes from
            // Locale.ENGLISH.getLanguage(), and an unrecognised language keeps row 0.
            String language = AppConfig.getLanguageNet();
            int position = 0;
            if (language.equals(Locale.ENGLISH.getLanguage())) {
                position = 1;
            } else {
                if (language.equals("cn")) {
                    position = 0;
                } else if (language.equals("ru")) {
                    position = 2;
                } else if (language.equals("cn_en")) {
                    position = 3;
                } else if (language.equals("cn_ru")) {
                    position = 4;
                } else if (language.equals("en_ru")) {
                    position = 5;
                }
            }
            shareBottomDialog.setSelectPosition(position);
            new XPopup.Builder(contxt).asCustom(shareBottomDialog).show();

        }

    }
}
