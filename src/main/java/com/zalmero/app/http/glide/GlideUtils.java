/*
 * Wraps Glide image loading into ImageViews. Every public method goes through load, which sets a
 * light-grey placeholder and error drawable, then adds its own transformations before into(view),
 * so a failing url leaves the view light grey.
 */
package com.zalmero.app.http.glide;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

// Image loading with a grey placeholder while loading and on error
public final class GlideUtils {

    private GlideUtils() {
    }

    /**
     * Builds a new ColorDrawable for each request, so no drawable instance is shared between
     * views.
     */
    private static RequestBuilder<Drawable> load(Context context, String url) {
        return Glide.with(context).load(url)
                .placeholder(new ColorDrawable(Color.LTGRAY))
                .error(new ColorDrawable(Color.LTGRAY));
    }

    public static void loadImg1_1(Context context, String url, ImageView view) {
        load(context, url).into(view);
    }

    public static void loadImgRound(Context context, String url, ImageView view, int radius) {
        // CenterCrop runs first, so the rounding is applied to the cropped image that fills the
        // view.
        load(context, url).transform(new CenterCrop(), new RoundedCorners(radius)).into(view);
    }

    /** Each corner its own radius: top left, top right, bottom left, bottom right. */
    public static void loadImgRound(Context context, String url, ImageView view, int topLeft, int topRight,
                                    int bottomLeft, int bottomRight) {
        // Glide's GranularRoundedCorners takes top left, top right, bottom right, bottom left, so
        // the last two arguments swap places here. For example, loadImgRound(c, u, v, 8, 8, 0, 4)
        // passes (8, 8, 4, 0), which rounds the top corners by 8 and the bottom right by 4 and
        // leaves the bottom left square.
        load(context, url).transform(new CenterCrop(),
                new GranularRoundedCorners(topLeft, topRight, bottomRight, bottomLeft)).into(view);
    }

    public static void loadImg3_4Round(Context context, String url, ImageView view, int radius) {
        // Same as loadImgRound with one radius; no 3:4 ratio is applied here, so the view's size
        // sets the shape.
        loadImgRound(context, url, view, radius);
    }

    /** A round avatar of the given size in px. */
    public static void loadUserHead(Context context, String url, ImageView view, int size) {
        // override(size) decodes to size by size px before circleCrop, so a size of 96 gives a 96
        // px circle.
        load(context, url).override(size).circleCrop().into(view);
    }
}
