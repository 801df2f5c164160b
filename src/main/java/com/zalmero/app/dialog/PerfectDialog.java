/*
 * Builds one row per ItemBean in onCreate and keeps the EditTexts in a list at the same indexes as
 * items, so the confirm handler can pair each value with its item's k. Confirm walks the rows in
 * order, stops at the first field that is empty after trimming and shows a toast naming that
 * item's n. Otherwise it dismisses and passes true and an AddMissInfoApi carrying the given type
 * and the values as JSON. Cancel only dismisses, so the listener is never called with false from
 * here.
 */
package com.zalmero.app.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.lxj.xpopup.core.CenterPopupView;
import com.zalmero.app.R;
import com.zalmero.app.http.api.AddMissInfoApi;
import com.zalmero.app.http.api.CheckMissInfoApi;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks for the missing information CheckMissInfoApi listed (one field per item, pre-filled with its
 * value). Confirm with every field filled calls back with a ready AddMissInfoApi (content = JSON {k: value}).
 */
public class PerfectDialog extends CenterPopupView {

    public interface OnLoadingClick {
        void onClick(boolean isSure, AddMissInfoApi addMissInfoApi);
    }

    private final String type;
    /**
     * Must not be null; a null list gives no rows, and confirm then sends an empty JSON object.
     */
    private final CheckMissInfoApi.DataBean data;
    private final OnLoadingClick listener;

    public PerfectDialog(Context context, String type, CheckMissInfoApi.DataBean data, OnLoadingClick listener) {
        super(context);
        this.type = type;
        this.data = data;
        this.listener = listener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_perfect;
    }

    @Override
    protected void onCreate() {
        // Without a title the layout's own title text stays.
        if (!TextUtils.isEmpty(data.getTitle())) {
            ((TextView) findViewById(R.id.tvPerfectTitle)).setText(data.getTitle());
        }
        LinearLayout fields = findViewById(R.id.perfectFields);
        List<CheckMissInfoApi.DataBean.ItemBean> items = data.getList() == null ? new ArrayList<>() : data.getList();
        List<EditText> edits = new ArrayList<>();
        for (CheckMissInfoApi.DataBean.ItemBean item : items) {
            View row = LayoutInflater.from(getContext()).inflate(R.layout.dialog_perfect_item, fields, false);
            ((TextView) row.findViewById(R.id.tvPerfectLabel)).setText(item.getN());
            EditText edit = row.findViewById(R.id.etPerfectValue);
            edit.setHint(item.getN());
            edit.setText(item.getV());
            edits.add(edit);
            fields.addView(row);
        }
        findViewById(R.id.tvPerfectCancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.tvPerfectConfirm).setOnClickListener(v -> {
            // LinkedHashMap keeps the items' order in the JSON, and a k repeated in the list keeps
            // only the later value; e.g. k "a" and "b" with values "1" and "2" give
            // {"a":"1","b":"2"}.
            Map<String, String> content = new LinkedHashMap<>();
            for (int i = 0; i < items.size(); i++) {
                String value = edits.get(i).getText().toString().trim();
                if (value.isEmpty()) {
                    ToastUtils.showShort(getContext().getString(R.string.dlg_perfect_fill) + items.get(i).getN());
                    return;
                }
                content.put(items.get(i).getK(), value);
            }
            dismiss();
            // listener must be non-null, as it is called without a check.
            listener.onClick(true, new AddMissInfoApi().setType(type).setContent(GsonUtils.toJson(content)));
        });
    }
}
