/*
 * Lays a status overlay over the layout's own children for loading, empty and error states, and
 * hides it to reveal the content. Every state call goes through state(), which calls show() first
 * so the overlay and its views exist, then sets the spinner, icon, message and retry button. The
 * overlay is inflated once and reused; hide() before any show() does nothing.
 */
package com.zalmero.app.widget.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.zalmero.app.R;

/**
 * Puts a loading / empty / error overlay over its content, or shows the content (complete).
 */
public class StatusLayout extends FrameLayout {

    public interface OnRetryListener {
        void onRetry(StatusLayout layout);
    }

    private View overlay;
    private View progress;
    private ImageView icon;
    private TextView message;
    private TextView retry;

    public StatusLayout(Context context) {
        super(context);
    }

    public StatusLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show() {
        if (overlay == null) {
            // attachToRoot false returns the inflated view itself, so addView attaches it exactly
            // once here.
            overlay = LayoutInflater.from(getContext()).inflate(R.layout.widget_status_layout, this, false);
            progress = overlay.findViewById(R.id.statusProgress);
            icon = overlay.findViewById(R.id.statusIcon);
            message = overlay.findViewById(R.id.statusMessage);
            retry = overlay.findViewById(R.id.statusRetry);
            addView(overlay);
        }
        overlay.setVisibility(VISIBLE);
        // bringToFront moves the overlay above any child added after it, so it keeps covering the
        // content.
        overlay.bringToFront();
    }

    public void hide() {
        if (overlay != null) {
            overlay.setVisibility(GONE);
        }
    }

    public void showLoading() {
        state(true, 0, getContext().getString(R.string.http_loading), null);
    }

    public void showComplete() {
        hide();
    }

    public void showEmpty(@DrawableRes int iconRes) {
        state(false, iconRes, getContext().getString(R.string.dlg_status_empty), null);
    }

    public void showError(OnRetryListener listener) {
        state(false, R.drawable.dlg_status_error, getContext().getString(R.string.dlg_status_error), listener);
    }

    private void state(boolean loading, int iconRes, String text, OnRetryListener listener) {
        show();
        progress.setVisibility(loading ? VISIBLE : GONE);
        // An iconRes of 0 means no icon; showLoading passes 0, so loading shows only the spinner
        // and text.
        icon.setVisibility(iconRes != 0 ? VISIBLE : GONE);
        if (iconRes != 0) {
            icon.setImageResource(iconRes);
        }
        message.setText(text);
        retry.setVisibility(listener != null ? VISIBLE : GONE);
        // Passing null when there is no listener drops a retry handler left by an earlier error
        // state.
        retry.setOnClickListener(listener == null ? null : v -> listener.onRetry(this));
    }
}
