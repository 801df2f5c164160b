/*
 * Adapts a fixed list of ready-made views to a ViewPager. Each page is the view at its position:
 * it is added to the container when the pager asks for it and removed when the pager drops it. The
 * view itself is the page key, so isViewFromObject compares identity.
 */
package com.zalmero.app.ui.adapter.chat;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * Pages of a ViewPager, one given view per page (the emoji GridViews of the chat panel).
 */
public class FaceVPAdapter extends PagerAdapter {

    private final List<View> views;

    public FaceVPAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = views.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
