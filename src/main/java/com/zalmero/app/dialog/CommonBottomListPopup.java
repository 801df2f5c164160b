/*
 * Builds a bottom sheet whose rows come from a BaseQuickAdapter created in the constructor, so
 * setSelectPosition and subclasses can use adapter before the popup is shown. Title, cancel button
 * and row clicks are wired later, in onCreate. Each row's colour is recomputed in convert from
 * type and selectPosition, so changing either needs an adapter refresh. Subclasses change
 * behaviour through the protected dismissOnSelect, selectPosition and adapter fields.
 */
package com.zalmero.app.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.zalmero.app.R;
import com.zalmero.app.bean.MenuItemBean;

import java.util.ArrayList;
import java.util.List;

/**
 * A bottom list of MenuItemBean titles with an optional title and a cancel button. A tap calls
 * onSelect(position, title) and dismisses; TYPE_SELECT marks the selected row in colour.
 */
public class CommonBottomListPopup extends BottomPopupView {

    /**
     * Every row keeps the plain text colour and taps never move a highlight.
     */
    public static final int TYPE_NO_COLOR = 0;
    /**
     * The row at selectPosition gets the highlight colour, and a tap moves the highlight to the
     * tapped row.
     */
    public static final int TYPE_SELECT = 1;

    private final int type;
    private final String title;
    private final String cancelText;
    private final OnSelectListener listener;
    private int gravity = Gravity.START | Gravity.CENTER_VERTICAL;
    /**
     * When false, a tap leaves the popup open and only the highlight and listener run, as
     * AreaBottomListPopup does.
     */
    protected boolean dismissOnSelect = true;
    /**
     * -1 marks no row, because layout positions start at 0.
     */
    protected int selectPosition = -1;
    protected BaseQuickAdapter<MenuItemBean, BaseViewHolder> adapter;

    public CommonBottomListPopup(Context context, int type, String title, String cancelText,
                                 List<MenuItemBean> items, OnSelectListener listener) {
        super(context);
        this.type = type;
        this.title = title;
        this.cancelText = cancelText;
        this.listener = listener;
        // A null list is replaced with an empty one, so the adapter always has a list to work
        // with.
        adapter = new BaseQuickAdapter<MenuItemBean, BaseViewHolder>(R.layout.popup_item_list,
                items == null ? new ArrayList<>() : items) {
            @Override
            protected void convert(@NonNull BaseViewHolder holder, MenuItemBean item) {
                TextView tv = holder.getView(R.id.tvItem);
                tv.setText(item.getTitle());
                tv.setGravity(gravity);
                // Example: TYPE_SELECT with selectPosition 2 colours only the third row blue;
                // under TYPE_NO_COLOR every row stays dark whatever selectPosition holds.
                boolean selected = type == TYPE_SELECT && holder.getLayoutPosition() == selectPosition;
                tv.setTextColor(ContextCompat.getColor(getContext(), selected ? R.color.btn_bg_blue : R.color.color_111111));
            }
        };
    }

    public CommonBottomListPopup setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public CommonBottomListPopup setSelectPosition(int position) {
        selectPosition = position;
        // Rebinds all rows, so the previously highlighted row also loses its colour.
        adapter.notifyDataSetChanged();
        return this;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_bottom_list;
    }

    @Override
    protected void onCreate() {
        TextView tvTitle = findViewById(R.id.tvListTitle);
        tvTitle.setText(title);
        // A null or empty title hides the header row instead of leaving a blank gap.
        tvTitle.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
        TextView tvCancel = findViewById(R.id.tvListCancel);
        tvCancel.setText(cancelText);
        tvCancel.setVisibility(TextUtils.isEmpty(cancelText) ? GONE : VISIBLE);
        tvCancel.setOnClickListener(v -> dismiss());
        RecyclerView recyclerView = findViewById(R.id.listRecycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // Order per tap: move the highlight, dismiss if allowed, then report the position and the
        // item's title, not the bean, to the listener if one was given.
        adapter.setOnItemClickListener((a, view, position) -> {
            if (type == TYPE_SELECT) {
                setSelectPosition(position);
            }
            if (dismissOnSelect) {
                dismiss();
            }
            if (listener != null) {
                listener.onSelect(position, adapter.getItem(position).getTitle());
            }
        });
    }
}
