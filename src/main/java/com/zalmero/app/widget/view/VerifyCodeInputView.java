/*
 * Mirrors the text of one EditText into six box views. After each edit, the watcher copies
 * character i into box i, clears the remaining boxes, and selects the box where the next character
 * would go. In the same pass it tells the listener, if one is set, whether the text now has
 * exactly six characters. The EditText holds the only copy of the code; clearText() resets the
 * boxes through the same watcher.
 */
package com.zalmero.app.widget.view;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmero.app.R;

/**
 * SMS code entry: six digit boxes over one hidden EditText that collects the digits.
 */
public class VerifyCodeInputView extends FrameLayout {

    private static final int COUNT = 6;

    public interface InputCompleteListener {
        /** All digits entered. */
        void inputComplete();

        /** The code became incomplete again. */
        void invalidContent();
    }

    private final EditText editText;
    private final LinearLayout boxes;
    private InputCompleteListener listener;

    public VerifyCodeInputView(Context context) {
        this(context, null);
    }

    public VerifyCodeInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.widget_verify_code, this, true);
        boxes = findViewById(R.id.verifyBoxes);
        editText = findViewById(R.id.verifyEdit);
        // With no text yet, box 0 is selected, matching what the watcher sets for length 0.
        boxes.getChildAt(0).setSelected(true);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: with "12", boxes 0 and 1 show 1 and 2 and box 2 is selected; with six
                // characters no box is selected, since no box has index 6.
                for (int i = 0; i < COUNT; i++) {
                    TextView box = (TextView) boxes.getChildAt(i);
                    box.setText(i < s.length() ? String.valueOf(s.charAt(i)) : "");
                    box.setSelected(i == s.length());
                }
                if (listener == null) {
                    return;
                }
                // Any length other than six, longer text included, reports invalidContent, and one
                // of the two calls fires on every edit, not only when completeness changes.
                if (s.length() == COUNT) {
                    listener.inputComplete();
                } else {
                    listener.invalidContent();
                }
            }
        });
    }

    public void setInputCompleteListener(InputCompleteListener listener) {
        this.listener = listener;
    }

    public EditText getEditText0() {
        return editText;
    }

    public Editable getText() {
        return editText.getText();
    }

    public void clearText() {
        editText.setText("");
    }

    /** Focuses the field and opens the keyboard. */
    public void showSoftInputFromWindow(Activity activity, EditText field) {
        field.setFocusable(true);
        field.setFocusableInTouchMode(true);
        field.requestFocus();
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(field, InputMethodManager.SHOW_IMPLICIT);
    }
}
