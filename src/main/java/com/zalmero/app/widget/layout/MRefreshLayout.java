package com.zalmero.app.widget.layout;

import android.content.Context;
import android.util.AttributeSet;

import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

/**
 * The app's pull-to-refresh layout: a classic header; paging is done by the list adapters.
 */
public class MRefreshLayout extends SmartRefreshLayout {

    public MRefreshLayout(Context context) {
        this(context, null);
    }

    public MRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRefreshHeader(new ClassicsHeader(context));
        setEnableLoadMore(false);
    }
}
