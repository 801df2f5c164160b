/*
 * Built only through Builder, whose show creates the XPopup with outside-tap and back handling set
 * by forceUpdate and passes itself to the private constructor. The dialog then reads all settings
 * from the builder's fields. update either opens the URL in a browser or downloads through
 * EasyHttp into the app's external files folder, with the downloading flag blocking a second
 * download while one runs. A finished download goes to install, which hands the file to the system
 * installer through a FileProvider URI. Unless the update is forced, the dialog closes once the
 * browser or installer is opened.
 */
package com.zalmero.app.dialog;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.blankj.utilcode.util.ToastUtils;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.OnDownloadListener;
import com.hjq.http.model.HttpMethod;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.interfaces.SimpleCallback;
import com.zalmero.app.R;
import com.zalmero.app.ui.base.AppActivity;

import java.io.File;

/**
 * The app-update dialog: shows the update log; "update" downloads the APK into the app's files and
 * hands it to the installer, or (down type DOWN_TYPE_BROWSER) opens the URL in a browser. A forced
 * update has no cancel button and can't be dismissed by a tap outside.
 */
public class UpdateDialog extends CenterPopupView {

    /** Down type that opens the download URL in a browser instead of downloading in the app. */
    private static final int DOWN_TYPE_BROWSER = 1;

    /**
     * Launches the intents, supplies the download folder and scopes the EasyHttp request.
     */
    private final AppActivity activity;
    private final Builder builder;
    private ProgressBar progressBar;
    private TextView tvUpdate;
    /**
     * True from onStart until onEnd; a tap on update in that window does nothing.
     */
    private boolean downloading;

    private UpdateDialog(AppActivity activity, Builder builder) {
        super(activity);
        this.activity = activity;
        this.builder = builder;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_update;
    }

    @Override
    protected void onCreate() {
        ((TextView) findViewById(R.id.tvUpdateLog)).setText(builder.updateLog);
        progressBar = findViewById(R.id.pbUpdate);
        tvUpdate = findViewById(R.id.tvUpdateNow);
        View tvCancel = findViewById(R.id.tvUpdateCancel);
        // A forced update hides the cancel button, leaving update as the only button.
        tvCancel.setVisibility(builder.forceUpdate ? GONE : VISIBLE);
        tvCancel.setOnClickListener(v -> dismiss());
        tvUpdate.setOnClickListener(v -> update());
    }

    private void update() {
        // A forced update stays on screen after the browser opens.
        if (builder.downType == DOWN_TYPE_BROWSER) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(builder.downloadUrl)));
            if (!builder.forceUpdate) {
                dismiss();
            }
            return;
        }
        if (downloading) {
            return;
        }
        // Example: md5 "abc" gives abc.apk; an empty md5 gives update.apk, so every such download
        // uses the same file name.
        String name = (TextUtils.isEmpty(builder.fileMd5) ? "update" : builder.fileMd5) + ".apk";
        // getUriForFile in install throws IllegalArgumentException unless the FileProvider's path
        // configuration covers this folder.
        File apk = new File(activity.getExternalFilesDir("/InterLgt/file"), name);
        EasyHttp.download(activity)
                .method(HttpMethod.GET)
                .file(apk)
                .url(builder.downloadUrl)
                .listener(new OnDownloadListener() {
                    @Override
                    public void onStart(File file) {
                        downloading = true;
                        progressBar.setVisibility(VISIBLE);
                        progressBar.setProgress(0);
                        tvUpdate.setText(R.string.dlg_update_downloading);
                    }

                    @Override
                    public void onProgress(File file, int progress) {
                        progressBar.setProgress(progress);
                    }

                    @Override
                    public void onComplete(File file) {
                        tvUpdate.setText(R.string.dlg_update_install);
                        install(file);
                    }

                    @Override
                    public void onError(File file, Exception e) {
                        // Deletes the partial file and restores the button text so a later tap can
                        // retry.
                        file.delete();
                        tvUpdate.setText(R.string.dlg_update_now);
                        ToastUtils.showShort(R.string.dlg_update_fail);
                    }

                    @Override
                    public void onEnd(File file) {
                        // Clearing the flag here frees the button after either success or failure.
                        downloading = false;
                    }
                })
                .start();
    }

    private void install(File apk) {
        // The authority must equal a provider declared as the package name plus ".provider".
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI, which it could not read
        // otherwise.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        // After a forced update the dialog stays up even when the installer is closed without
        // installing.
        if (!builder.forceUpdate) {
            dismiss();
        }
    }

    /**
     * Holds all dialog settings through chainable setters; downType keeps its default 0 for an
     * in-app download, and only 1 opens the browser.
     */
    public static class Builder {

        private final AppActivity activity;
        private boolean forceUpdate;
        private CharSequence updateLog;
        private String downloadUrl;
        private int downType;
        private String fileMd5;

        public Builder(AppActivity activity) {
            this.activity = activity;
        }

        public Builder setForceUpdate(boolean forceUpdate) {
            this.forceUpdate = forceUpdate;
            return this;
        }

        public Builder setUpdateLog(CharSequence updateLog) {
            this.updateLog = updateLog;
            return this;
        }

        public Builder setDownloadUrl(String downloadUrl) {
            this.downloadUrl = downloadUrl;
            return this;
        }

        public Builder setDownType(int downType) {
            this.downType = downType;
            return this;
        }

        /** Names the downloaded file. */
        public Builder setFileMd5(String fileMd5) {
            this.fileMd5 = fileMd5;
            return this;
        }

        public void show() {
            // Only a non-forced update closes on an outside tap.
            XPopup.Builder popup = new XPopup.Builder(activity).dismissOnTouchOutside(!forceUpdate);
            if (forceUpdate) {
                // Back does not close a forced update
                popup.setPopupCallback(new SimpleCallback() {
                    @Override
                    public boolean onBackPressed() {
                        // Returning true marks the back press as handled, so XPopup does not
                        // dismiss.
                        return true;
                    }
                });
            }
            // The dialog keeps this builder and reads its fields, so changes made before show are
            // what it uses.
            popup.asCustom(new UpdateDialog(activity, this)).show();
        }
    }
}
