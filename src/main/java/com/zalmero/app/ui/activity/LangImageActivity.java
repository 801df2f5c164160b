/*
 * Loads one image into a LargeImageView from one of two sources. A url extra wins and is fetched
 * as a Bitmap by Glide; otherwise an aliId is downloaded with AliyunUploadUtil and the first
 * returned file path is decoded. Either path runs under a loading dialog that each outcome closes;
 * with neither extra the view stays empty.
 */
package com.zalmero.app.ui.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.hjq.http.listener.OnHttpListener;
import com.shizhefei.view.largeimage.LargeImageView;
import com.zalmero.app.R;
import com.zalmero.app.http.AliyunUploadUtil;
import com.zalmero.app.ui.base.AppActivity;

import java.util.ArrayList;

/**
 * An image document under "title": from "url" (Glide) or downloaded by "aliId", in a LargeImageView.
 */
public class LangImageActivity extends AppActivity {

    private LargeImageView imageView;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_lang_image;
    }

    @Override
    protected void initView() {
        String title = getString("title");
        // An empty or missing title extra falls back to the default image title.
        showTitle(TextUtils.isEmpty(title) ? getString(R.string.scr_image_title) : title);
        showBackButton();
        imageView = findViewById(R.id.ivLarge);
    }

    @Override
    protected void initData() {
        String url = getString("url");
        String aliId = getString("aliId");
        if (!TextUtils.isEmpty(url)) {
            showLoadingDialog();
            // A CustomTarget hands over the decoded Bitmap itself, which setImage needs, instead
            // of loading straight into a view.
            Glide.with(this).asBitmap().load(url).into(new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    hideLoadingDialog();
                    imageView.setImage(resource);
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    // A failed load closes the dialog without any message.
                    hideLoadingDialog();
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                }
            });
        } else if (!TextUtils.isEmpty(aliId)) {
            showLoadingDialog();
            new AliyunUploadUtil().downLoadFile(this, aliId, new OnHttpListener<ArrayList<String>>() {
                @Override
                public void onSucceed(ArrayList<String> result) {
                    hideLoadingDialog();
                    // Only the first downloaded path is shown; decodeFile gives null when the file
                    // cannot be decoded.
                    imageView.setImage(BitmapFactory.decodeFile(result.get(0)));
                }

                @Override
                public void onFail(Exception e) {
                    hideLoadingDialog();
                }
            });
        }
    }
}
