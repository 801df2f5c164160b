/*
 * Wraps PictureSelector to take one photo or pick gallery media, turning its two-method result
 * listener into the single-method PictureSelectorCallback. Both entry points share one listener
 * adapter: a finished selection reaches the callback with the chosen LocalMedia list, while a
 * cancel reaches nothing. Gallery picking loads its thumbnails and previews through the nested
 * Glide-backed engine.
 */
package com.zalmero.app.manager.imageselect;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.basic.PictureSelectionModel;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import java.util.ArrayList;
import java.util.List;

// Takes a photo or picks pictures with PictureSelector
public final class ImageSelectorHelper {

    /**
     * Receives the picked media; it is never called when the user cancels.
     */
    public interface PictureSelectorCallback {
        void onResult(List<LocalMedia> result);
    }

    private ImageSelectorHelper() {
    }

    public static int ofImage() {
        return SelectMimeType.ofImage();
    }

    public static void openCamera(Activity activity, PictureSelectorCallback callback) {
        // Opens the camera in image mode and returns the shot through the same adapter as the
        // gallery.
        PictureSelector.create(activity).openCamera(SelectMimeType.ofImage()).forResult(listener(callback));
    }

    /** Picks up to maxCount media of mimeType; selected (may be null) is shown as already picked. */
    public static void openPicture(Activity activity, int mimeType, int maxCount, List<LocalMedia> selected,
                                   PictureSelectorCallback callback) {
        // mimeType is a SelectMimeType value such as ofImage(); maxCount caps the selection, e.g.
        // 9 allows at most nine items.
        PictureSelectionModel model = PictureSelector.create(activity).openGallery(mimeType)
                .setMaxSelectNum(maxCount)
                .setImageEngine(new GlideEngine());
        // With null, the gallery opens with nothing selected.
        if (selected != null) {
            model.setSelectedData(selected);
        }
        model.forResult(listener(callback));
    }

    /**
     * The callback must be non-null, as the adapter calls it without a check.
     */
    private static OnResultCallbackListener<LocalMedia> listener(PictureSelectorCallback callback) {
        return new OnResultCallbackListener<LocalMedia>() {
            @Override
            public void onResult(ArrayList<LocalMedia> result) {
                callback.onResult(result);
            }

            @Override
            public void onCancel() {
            }
        };
    }

    // Loads PictureSelector's thumbnails and previews with Glide
    private static final class GlideEngine implements ImageEngine {

        @Override
        public void loadImage(Context context, String url, ImageView view) {
            Glide.with(context).load(url).into(view);
        }

        @Override
        public void loadImage(Context context, ImageView view, String url, int maxWidth, int maxHeight) {
            // Decodes at the given size, e.g. 200 by 200, instead of the target view's size.
            Glide.with(context).load(url).override(maxWidth, maxHeight).into(view);
        }

        @Override
        public void loadAlbumCover(Context context, String url, ImageView view) {
            // centerCrop fills the whole view and trims the overflow, so covers and grid cells
            // keep the view's shape.
            Glide.with(context).load(url).centerCrop().into(view);
        }

        @Override
        public void loadGridImage(Context context, String url, ImageView view) {
            Glide.with(context).load(url).centerCrop().into(view);
        }

        @Override
        public void pauseRequests(Context context) {
            // Pauses, and later resumes, every Glide request of this context's request manager,
            // not only the picker's.
            Glide.with(context).pauseRequests();
        }

        @Override
        public void resumeRequests(Context context) {
            Glide.with(context).resumeRequests();
        }
    }
}
