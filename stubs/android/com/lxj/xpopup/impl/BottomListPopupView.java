// Stand-in for XPopup's BottomListPopupView (com.lxj.xpopup, 2.0.x), which no registry serves: the list
// of XPopup.Builder.asBottomList, built in code (optional title, one row per item).
package com.lxj.xpopup.impl;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.interfaces.OnSelectListener;

/**
 * Builds its content in code: a white scrollable column, a grey title row if the title is
 * non-empty, then one row per item whose tap reports index and text to any listener and dismisses.
 */
public class BottomListPopupView extends BottomPopupView {

    private final String mTitle;
    private final String[] mItems;
    private final OnSelectListener mListener;

    public BottomListPopupView(Context context, String title, String[] items, OnSelectListener listener) {
        super(context);
        mTitle = title;
        mItems = items;
        mListener = listener;
    }

    @Override
    protected void onCreate() {
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        if (!TextUtils.isEmpty(mTitle)) {
            list.addView(row(mTitle, Color.GRAY));
        }
        for (int i = 0; i < mItems.length; i++) {
            final int position = i;
            TextView row = row(mItems[i], 0xFF333333);
            row.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onSelect(position, mItems[position]);
                }
                dismiss();
            });
            list.addView(row);
        }
        ScrollView scroll = new ScrollView(getContext());
        scroll.addView(list);
        addView(scroll, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private TextView row(String text, int color) {
        TextView tv = new TextView(getContext());
        int padding = (int) (14 * getResources().getDisplayMetrics().density);
        tv.setPadding(padding, padding, padding, padding);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(16);
        tv.setTextColor(color);
        tv.setText(text);
        return tv;
    }
}
