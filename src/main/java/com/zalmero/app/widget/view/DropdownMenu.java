/*
 * Builds a centred horizontal row from the widget_dropdown_menu layout and exposes its text view
 * for the title text and a bold style.
 */
package com.zalmero.app.widget.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmero.app.R;

/**
 * A filter title with a drop-down arrow; the arrow turns while the view is selected (menu open).
 */
public class DropdownMenu extends LinearLayout {

    private final TextView textView;

    public DropdownMenu(Context context) {
        this(context, null);
    }

    public DropdownMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // attachToRoot true adds the inflated children to this view, so the findViewById below can
        // find the text view; it must run before that lookup.
        LayoutInflater.from(context).inflate(R.layout.widget_dropdown_menu, this, true);
        textView = findViewById(R.id.dropdownText);
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public void setTextBold() {
        textView.setTypeface(Typeface.DEFAULT_BOLD);
    }
}
