// Stand-in for XBanner (com.stx.xhb.androidx, androidx 1.1+ API), which no registry serves: a pager with one
// page per model (inflated from the item layout, filled by the XBannerAdapter), optional page dots, looping
// and auto play every few seconds while attached.
package com.stx.xhb.androidx;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.stx.xhb.androidx.entity.BaseBannerInfo;

import java.util.Collections;
import java.util.List;

public class XBanner extends RelativeLayout implements ViewPager.OnPageChangeListener {

    private static final int AUTO_PLAY_MS = 5000;
    /** Pages of a looping banner: this many rounds of the models, starting in the middle. */
    private static final int LOOP_ROUNDS = 200;

    public interface XBannerAdapter {
        void loadBanner(XBanner banner, Object model, View view, int position);
    }

    private final XBannerViewPager mViewPager;
    private final LinearLayout mPoints;
    private XBannerAdapter mAdapter;
    private ViewPager.OnPageChangeListener mListener;
    private List<? extends BaseBannerInfo> mData = Collections.emptyList();
    private boolean mAutoPlay = true;
    private boolean mHandLoop;

    private final Runnable mAutoPlayTask = new Runnable() {
        @Override
        public void run() {
            int count = mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
            if (count > 1) {
                int next = mViewPager.getCurrentItem() + 1;
                mViewPager.setCurrentItem(next < count ? next : 0);
            }
            postDelayed(this, AUTO_PLAY_MS);
        }
    };

    public XBanner(Context context) {
        this(context, null);
    }

    public XBanner(Context context, AttributeSet attrs) {
        // The attribute set only reaches RelativeLayout here, so XML attributes on the banner have
        // no effect, unlike XBanner, which reads its own attributes (such as auto play and the
        // page dots) in this constructor.
        super(context, attrs);
        mViewPager = new XBannerViewPager(context);
        mViewPager.addOnPageChangeListener(this);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mPoints = new LinearLayout(context);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        lp.addRule(CENTER_HORIZONTAL);
        lp.bottomMargin = dp(8);
        addView(mPoints, lp);
    }

    public void loadImage(XBannerAdapter adapter) {
        mAdapter = adapter;
    }

    public void setAutoPlayAble(boolean autoPlay) {
        mAutoPlay = autoPlay;
        restartAutoPlay();
    }

    public void setHandLoop(boolean handLoop) {
        mHandLoop = handLoop;
    }

    public void setPointsIsVisible(boolean visible) {
        mPoints.setVisibility(visible ? VISIBLE : GONE);
    }

    public XBannerViewPager getViewPager() {
        return mViewPager;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    public void setBannerData(@LayoutRes final int layoutResId, final List<? extends BaseBannerInfo> models) {
        mData = models;
        final int size = models.size();
        final boolean loop = (mAutoPlay || mHandLoop) && size > 1;
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return loop ? size * LOOP_ROUNDS : size;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View view = LayoutInflater.from(getContext()).inflate(layoutResId, container, false);
                if (mAdapter != null) {
                    mAdapter.loadBanner(XBanner.this, models.get(position % size), view, position % size);
                }
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        mPoints.removeAllViews();
        for (int i = 0; size > 1 && i < size; i++) {
            View point = new View(getContext());
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(Color.WHITE);
            point.setBackground(dot);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(6), dp(6));
            lp.leftMargin = dp(3);
            lp.rightMargin = dp(3);
            mPoints.addView(point, lp);
        }
        if (loop) {
            mViewPager.setCurrentItem(size * LOOP_ROUNDS / 2, false);
        }
        showPoint(mViewPager.getCurrentItem());
        restartAutoPlay();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null && !mData.isEmpty()) {
            mListener.onPageScrolled(position % mData.size(), positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (mData.isEmpty()) {
            return;
        }
        showPoint(position);
        if (mListener != null) {
            mListener.onPageSelected(position % mData.size());
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restartAutoPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mAutoPlayTask);
        super.onDetachedFromWindow();
    }

    private void restartAutoPlay() {
        removeCallbacks(mAutoPlayTask);
        if (mAutoPlay && mData.size() > 1 && isAttachedToWindow()) {
            postDelayed(mAutoPlayTask, AUTO_PLAY_MS);
        }
    }

    private void showPoint(int position) {
        for (int i = 0; i < mPoints.getChildCount(); i++) {
            mPoints.getChildAt(i).setAlpha(i == position % mData.size() ? 1f : 0.4f);
        }
    }

    private int dp(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density);
    }
}
