// Stand-in for LargeImageView (com.shizhefei.view.largeimage), which no registry serves: shows a bitmap
// fitted and centred.
package com.shizhefei.view.largeimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

public class LargeImageView extends ImageView {

    public LargeImageView(Context context) {
        this(context, null);
    }

    public LargeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setImage(Bitmap bitmap) {
        setImageBitmap(bitmap);
    }
}
