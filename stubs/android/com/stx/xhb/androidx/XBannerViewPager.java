// Stand-in for XBanner's XBannerViewPager (com.stx.xhb.androidx), which no registry serves: the banner's pager.
package com.stx.xhb.androidx;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class XBannerViewPager extends ViewPager {

    public XBannerViewPager(Context context) {
        super(context);
    }

    public XBannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
