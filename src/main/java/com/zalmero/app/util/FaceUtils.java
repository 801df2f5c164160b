package com.zalmero.app.util;

import android.content.Context;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import com.zalmero.app.R;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The chat emoji panel: the face list, page dots and editing of the input field.
 */
public class FaceUtils {

    public static List<String> getFaceList(Context context) {
        return new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.face_list)));
    }

    /** A page dot; setSelected(true) marks the current page. */
    public static View dotsItem(Context context, int position) {
        View dot = new View(context);
        dot.setBackgroundResource(R.drawable.dlg_face_dot);
        return dot;
    }

    /** The text a face entry inserts: the emoji itself. */
    public static CharSequence getFace(String key) {
        return key;
    }

    /** Replaces the selection (or inserts at the cursor) with the face. */
    public static void insert(EditText editText, CharSequence face) {
        Editable text = editText.getText();
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        if (start < 0) {
            start = end = text.length();
        }
        text.replace(Math.min(start, end), Math.max(start, end), face);
    }

    /** Deletes the selection, or the whole character (emoji) before the cursor. */
    public static void delete(EditText editText) {
        Editable text = editText.getText();
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        if (start < 0) {
            start = end = text.length();
        }
        if (start != end) {
            text.delete(Math.min(start, end), Math.max(start, end));
            return;
        }
        if (start == 0) {
            return;
        }
        BreakIterator iterator = BreakIterator.getCharacterInstance();
        iterator.setText(text.toString());
        int from = iterator.preceding(start);
        text.delete(from == BreakIterator.DONE ? start - 1 : from, start);
    }
}
