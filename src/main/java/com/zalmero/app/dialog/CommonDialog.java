/*
 * Shows a centred confirm dialog whose texts are fixed in the constructor and applied to the
 * layout in onCreate. Both buttons go through click, which dismisses first and then reports the
 * choice, so the listener runs while the dialog is already closing. A null listener is allowed and
 * then a tap only closes the dialog.
 */
package com.zalmero.app.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;
import com.zalmero.app.R;

/**
 * A confirm dialog with a title, a message, a confirm and a cancel button (hidden when its text is empty).
 */
public class CommonDialog extends CenterPopupView {

    public interface OnLoadingClick {
        /** true = confirm, false = cancel. */
        void onClick(boolean confirmed);
    }

    private final String title;
    private final String content;
    private final String confirmText;
    private final String cancelText;
    private final OnLoadingClick listener;

    public CommonDialog(Context context, String title, String content, String confirmText, String cancelText,
                        OnLoadingClick listener) {
        super(context);
        this.title = title;
        this.content = content;
        this.confirmText = confirmText;
        this.cancelText = cancelText;
        this.listener = listener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_common;
    }

    @Override
    protected void onCreate() {
        TextView tvTitle = findViewById(R.id.tvDialogTitle);
        TextView tvCancel = findViewById(R.id.tvDialogCancel);
        TextView tvConfirm = findViewById(R.id.tvDialogConfirm);
        tvTitle.setText(title);
        // A null or empty title hides the title view.
        tvTitle.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
        ((TextView) findViewById(R.id.tvDialogContent)).setText(content);
        // An empty confirm text keeps the label from the layout rather than blanking the button.
        if (!TextUtils.isEmpty(confirmText)) {
            tvConfirm.setText(confirmText);
        }
        tvCancel.setText(cancelText);
        // Without a cancel text the divider goes too, so the confirm button stands alone.
        boolean noCancel = TextUtils.isEmpty(cancelText);
        tvCancel.setVisibility(noCancel ? GONE : VISIBLE);
        findViewById(R.id.dialogButtonDivider).setVisibility(noCancel ? GONE : VISIBLE);
        tvCancel.setOnClickListener(v -> click(false));
        tvConfirm.setOnClickListener(v -> click(true));
    }

    /**
     * Shared by both buttons: true for confirm, false for cancel, with dismiss always called
     * before the listener.
     */
    private void click(boolean confirmed) {
        dismiss();
        if (listener != null) {
            listener.onClick(confirmed);
        }
    }
}
