// Stand-in for ShapeView's ShapeDrawableBuilder (com.hjq.shape, 6.0+ API), which no registry serves: puts a
// GradientDrawable with the chosen colours behind a view (keeping the corners of an XML shape background).
package com.hjq.shape.builder;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

public class ShapeDrawableBuilder {

    private final View mView;
    private Integer mSolidColor;
    private Integer mStrokeColor;

    public ShapeDrawableBuilder(View view) {
        mView = view;
    }

    public ShapeDrawableBuilder setSolidColor(int color) {
        mSolidColor = color;
        return this;
    }

    public ShapeDrawableBuilder setStrokeColor(int color) {
        mStrokeColor = color;
        return this;
    }

    public void intoBackground() {
        Drawable background = mView.getBackground();
        GradientDrawable drawable = background instanceof GradientDrawable
                ? (GradientDrawable) background.mutate() : new GradientDrawable();
        if (mSolidColor != null) {
            drawable.setColor(mSolidColor);
        }
        if (mStrokeColor != null) {
            drawable.setStroke(Math.max(1, (int) mView.getResources().getDisplayMetrics().density), mStrokeColor);
        }
        mView.setBackground(drawable);
    }
}
