/*
 * Shows a PDF from one of three sources chosen by intent extras: a URL downloaded into an
 * app-specific folder and reused if already there, an id fetched through AliyunUploadUtil, or a
 * local filePath. Each path ends by setting filePath, adding the title-bar menu and calling
 * displayFromFile. The loading dialog opened in initData closes when PDFView reports load complete
 * or when a download fails. The menu reads filePath either to share the file to other apps or to
 * copy it into the public Download folder.
 */
package com.zalmero.app.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.FileProvider;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.OnDownloadListener;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.http.model.HttpMethod;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.zalmero.app.R;
import com.zalmero.app.dialog.XpopupHelper;
import com.zalmero.app.http.AliyunUploadUtil;
import com.zalmero.app.manager.MobStart;
import com.zalmero.app.manager.app.AppConfig;
import com.zalmero.app.ui.base.AppActivity;
import com.zalmero.app.util.FileUriUtil;
import com.zalmero.app.util.LogUtils;
import com.zalmero.app.util.downfile.DownLoadUtils;

import java.io.File;
import java.util.ArrayList;

import timber.log.Timber;

public class ShowPdfactivity extends AppActivity implements OnPageChangeListener, OnLoadCompleteListener, OnPageErrorListener {

    private PDFView pdfView;
    /**
     * filePath comes from the intent or is set when a download ends; both menu actions silently do
     * nothing while it is empty.
     */
    private String filePath, url, eventKey, aliId;
    private String title;

    @Override
    protected void initView() {
        url = getIntent().getStringExtra("url");
        aliId = getIntent().getStringExtra("aliId");
        filePath = getIntent().getStringExtra("filePath");
        eventKey = getIntent().getStringExtra("eventKey");
        title = getIntent().getStringExtra("title");
        pdfView = findViewById(R.id.pdfView);
        // Falls back to a fixed title when none is passed.
        showTitle(TextUtils.isEmpty(title) ? "预览pdf" : title);
        showBackButton();


    }

    /**
     * Adds the more icon; initData calls it only once a file path is known.
     */
    void showRightIcons() {
        showRightIcon(R.drawable.ic_titlebar_more, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The analytics event goes out only when the caller passed an eventKey, but the
                // event name sent is fixed, not the eventKey value.
                if (!TextUtils.isEmpty(eventKey)) {
                    MobStart.event(ShowPdfactivity.this, "InterLgt_KHFU_CARMUZL_GD");
                }

                // Item order matters: position 0 is the open-with action and position 1 is the
                // download copy.
                String[] items = {getResources().getString(R.string.pdf_menu_more), getResources().getString(R.string.pdf_menu_down)};
                XpopupHelper.showBottomList(ShowPdfactivity.this, "", items, new OnSelectListener() {
                    @Override
                    public void onSelect(int position, String text) {
                        if (position == 0) {//更多方式打开 用其他软件打开
                            if (!TextUtils.isEmpty(filePath)) {
                                openPdf();
                            }
                        } else if (position == 1) {//下载
                            if (!TextUtils.isEmpty(filePath)) {
                                DownLoadUtils.getInstance().copyFielToDownPath(ShowPdfactivity.this, filePath, new DownLoadUtils.CopyFileCallBack() {
                                    @Override
                                    public void onCopyFileSuccess(Object object) {

                                        // The copy callback hands back a Uri on Android 10 (Q) and
                                        // later and a File on earlier versions, so the cast has to
                                        // follow the running version.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                            Uri uri = (Uri) object;
                                            Timber.v("Dev__下载成功..." + uri.toString());
                                            // The resolved path is only logged.
                                            String path = FileUriUtil.getFileFromUri(ShowPdfactivity.this, uri);
                                            // The toast is posted through the main-thread handler.
                                            // Its text is built from the file name alone, e.g.
                                            // filePath "/x/file/report.pdf" shows
                                            // "/sdcard/Download/InterLgt/report.pdf", not from the
                                            // returned Uri.
                                            HANDLER.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    showToast("/sdcard/Download/InterLgt/" + filePath.substring(filePath.lastIndexOf("/") + 1));
                                                }
                                            });

                                            Timber.v("Dev__下载成功222..." + path);
                                        } else {//Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                                            // Pre-Q branch: same toast, built the same way from
                                            // filePath.
                                            File file = (File) object;
                                            Timber.v("Dev__下载成功..." + file.getAbsolutePath());
                                            HANDLER.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    showToast("/sdcard/Download/InterLgt/" + filePath.substring(filePath.lastIndexOf("/") + 1));
                                                }
                                            });

                                        }

                                    }
                                });
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void initData() {
        // The dialog opens before any branch; loadComplete or a download error closes it.
        showLoadingDialog();
        // A url takes precedence over aliId, and the filePath check below runs after either branch
        // has been started.
        if (this.url != null) {
            // App-specific external storage, under a fixed subfolder, caches downloaded PDFs.
            String path = getContext().getExternalFilesDir("/InterLgt/file").getAbsolutePath();


            File pdfKeep = new File(path);
            if (!pdfKeep.exists()) {
                pdfKeep.mkdir();
            }

            // The cache name is the text after the last slash, e.g. ".../docs/guide.pdf" becomes
            // guide.pdf, so two URLs ending in the same name share one cached file.
            String fileName = url.substring(url.lastIndexOf("/") + 1);
            String p = pdfKeep.getPath() + "/" + fileName;
            File file = new File(p);

            // A cached file is shown at once and the method returns, skipping the download and the
            // filePath check below; loadComplete closes the dialog.
            if (file.exists()) {
                //如果已经下载过了
                Timber.v("下载,已经下载过了直接打开" + file.getAbsolutePath());
                filePath = file.getAbsolutePath();
                showRightIcons();
                displayFromFile(file);
                return;
            }

            // Downloads to the same path checked above, so the next open of this URL hits the
            // cache.
            EasyHttp.download(this)
                    .method(HttpMethod.GET)
                    .file(new File(p))
                    .url(this.url)
                    .listener(new OnDownloadListener() {
                        @Override
                        public void onStart(File file) {
                            Timber.v("下载开始" + url);
                        }

                        @Override
                        public void onProgress(File file, int i) {
                            Timber.v("下载进度" + i);
                        }

                        @Override
                        public void onComplete(File file) {
                            Timber.v("下载结束");
                            hideLoadingDialog();
                            // filePath is taken from the finished file so the menu actions can use
                            // it.
                            filePath = file.getAbsolutePath();
                            showRightIcons();
                            displayFromFile(file);
                        }

                        @Override
                        public void onError(File file, Exception e) {
                            Timber.v("下载失败" + e.getMessage());
                            hideLoadingDialog();
                            showToast(R.string.dlg_update_fail);
                        }

                        @Override
                        public void onEnd(File file) {

                        }
                    }).start();
        } else if (aliId != null) {
            AliyunUploadUtil aliyunUploadUtil = new AliyunUploadUtil();
            // result.get(0) is used as the local path of the fetched file; the list is expected to
            // hold at least one entry.
            aliyunUploadUtil.downLoadFile(this, aliId, new OnHttpListener<ArrayList<String>>() {
                @Override
                public void onSucceed(ArrayList<String> result) {
                    LogUtils.v("Dev", "下载成功" + result.get(0));
                    filePath = result.get(0);
                    showRightIcons();
                    displayFromFile(new File(filePath));
                }

                @Override
                public void onFail(Exception e) {
                    LogUtils.v("Dev", "下载失败");
                    hideLoadingDialog();
                    showToast(R.string.dlg_update_fail);
                }
            });
        }

        // Downloads finish asynchronously, so when this runs filePath holds a path passed in the
        // intent, if any; the download branches set it later in their callbacks.
        if (filePath != null) {
            displayFromFile(new File(filePath));
            showRightIcons();
        }

    }

    /**
     * Shares rather than views: ACTION_SEND with the PDF as EXTRA_STREAM lets the user pick
     * another app to receive it.
     */
    public void openPdf() {

        File file = new File(filePath);
        //获取Uri
        Uri uri;
        //设置intent的Action属性
        Intent intent = new Intent(Intent.ACTION_SEND);
        //设置intent的category属性
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, AppConfig.getPackageName() + ".provider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        //添加附件
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("application/pdf");
        //设置intent的FLAG属性
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // If the file no longer exists, nothing is started and no message is shown.
        if (file.exists()) {
            //执行intent
            startActivity(intent);
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.show_pdf_activity;
    }

    /**
     * Exceptions thrown while setting up the viewer are only printed; per-page failures arrive in
     * onPageError instead.
     */
    private void displayFromFile(File file) {
        try {
            // Rendering starts at page 0 with annotations drawn, and this activity receives the
            // page-change, load and page-error callbacks.
            pdfView.fromFile(file)
                    .defaultPage(0)
                    .onPageChange(this)
                    .enableSwipe(false)
                    .enableAnnotationRendering(true)
                    .onLoad(this)
                    .scrollHandle(new DefaultScrollHandle(this))
                    .spacing(10) // in dp
                    .onPageError(this)
                    .load();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void onPageChanged(int page, int pageCount) {

    }

    @Override
    public void loadComplete(int nbPages) {
        // Closes the dialog opened in initData once the document has loaded.
        hideLoadingDialog();
    }

    @Override
    public void onPageError(int page, Throwable t) {
        // Page errors are only logged.
        Timber.v("pdf" + t.getMessage());
    }
}
