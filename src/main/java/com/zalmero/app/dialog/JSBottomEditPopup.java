/*
 * Builds the input sheet in onCreate from the params map: title, tips and unit are hidden when
 * empty, the keyboard type and an optional length limit are set on the EditText, and the buttons
 * are wired. Confirm trims the text and passes it to confirm, which checks emptiness and then the
 * regex. On failure it shows a toast and keeps the sheet open; only on success does it dismiss and
 * call the listener, if set.
 */
package com.zalmero.app.dialog;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.lxj.xpopup.core.BottomPopupView;
import com.zalmero.app.R;

import java.util.Map;

/**
 * The "native keyboard" an H5 page asks for: title, tips, an input with a unit, checked against
 * length, canEmpty (+emptyTips) and cnyRegular (a regex) before onAction(content).
 * keyBoradType "number" (or "1") gives a numeric keyboard, anything else text.
 */
public class JSBottomEditPopup extends BottomPopupView {

    public interface EditActionLinstener {
        void onAction(String content);
    }

    /**
     * The page's parameters; any lookup may return null, and each use treats null as absent.
     */
    private final Map<String, String> params;
    private EditActionLinstener listener;

    public JSBottomEditPopup(Context context, Map<String, String> params) {
        super(context);
        this.params = params;
    }

    public void setEditActionLinstener(EditActionLinstener listener) {
        this.listener = listener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_js_edit;
    }

    @Override
    protected void onCreate() {
        text(R.id.tvEditTitle, params.get("title"));
        text(R.id.tvEditTips, params.get("tips"));
        text(R.id.tvEditUnit, params.get("unit"));
        EditText editText = findViewById(R.id.etEdit);
        String type = params.get("keyBoradType");
        // Example: "NUMBER" or "1" gives a decimal numeric keyboard; null or "text" gives plain
        // text.
        editText.setInputType("number".equalsIgnoreCase(type) || "1".equals(type)
                ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL : InputType.TYPE_CLASS_TEXT);
        // A missing or non-numeric length parses to 0, and 0 or less leaves the input unlimited;
        // "20" caps it at 20 characters.
        int length = parseInt(params.get("length"));
        if (length > 0) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
        }
        editText.requestFocus();
        findViewById(R.id.tvEditCancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.tvEditConfirm).setOnClickListener(v -> confirm(editText.getText().toString().trim()));
    }

    private void confirm(String content) {
        String canEmpty = params.get("canEmpty");
        // canEmpty accepts "1" or "true" in any case; anything else, null included, rejects empty
        // input with emptyTips or the default message.
        if (content.isEmpty() && !("1".equals(canEmpty) || "true".equalsIgnoreCase(canEmpty))) {
            String tips = params.get("emptyTips");
            ToastUtils.showShort(TextUtils.isEmpty(tips) ? getContext().getString(R.string.dlg_input_empty) : tips);
            return;
        }
        String regular = params.get("cnyRegular");
        // The regex is checked only on non-empty text, so an allowed empty value skips it; matches
        // needs the whole string to fit, e.g. "[0-9]+" accepts "120" but rejects "12a".
        if (!content.isEmpty() && !TextUtils.isEmpty(regular) && !content.matches(regular)) {
            ToastUtils.showShort(R.string.dlg_input_invalid);
            return;
        }
        dismiss();
        if (listener != null) {
            listener.onAction(content);
        }
    }

    private void text(int id, String value) {
        TextView tv = findViewById(id);
        tv.setText(value);
        tv.setVisibility(TextUtils.isEmpty(value) ? GONE : VISIBLE);
    }

    /**
     * Integer.parseInt throws NumberFormatException for null too, so a missing value also yields
     * 0.
     */
    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
