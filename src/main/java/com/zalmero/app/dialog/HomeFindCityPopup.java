/*
 * Shows the area list as a part-shadow drop-down tied to a DropdownMenu. The adapter is built in
 * onCreate over the list passed in; each row shows an area's v and is coloured when its k equals
 * countryId. A row tap dismisses, then reports that area's v and position through OnItemClick if
 * one is set. onShow and onDismiss keep the menu's selected state in step with whether the popup
 * is visible.
 */
package com.zalmero.app.dialog;

import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lxj.xpopup.impl.PartShadowPopupView;
import com.zalmero.app.R;
import com.zalmero.app.http.api.main.FindCarIndexApi;
import com.zalmero.app.ui.base.AppActivity;
import com.zalmero.app.widget.view.DropdownMenu;

import java.util.List;

/**
 * Drop-down list of the find-car areas under the filter menu; the current country is marked and
 * the menu shows as selected (arrow turned) while the list is open.
 */
public class HomeFindCityPopup extends PartShadowPopupView {

    /**
     * Receives the tapped area's display text v and its index in the areas list.
     */
    public interface OnItemClick {
        void onSelect(String item, int position);
    }

    private final DropdownMenu menu;
    /**
     * The same list backs the adapter and the lookup in the click handler, so a reported position
     * indexes the row that was shown.
     */
    private final List<FindCarIndexApi.DataBean.AreaBean> areas;
    private final String countryId;
    private OnItemClick onItemClick;

    public HomeFindCityPopup(AppActivity context, DropdownMenu menu, List<FindCarIndexApi.DataBean.AreaBean> areas,
                             String countryId) {
        super(context);
        this.menu = menu;
        this.areas = areas;
        this.countryId = countryId;
    }

    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_find_city;
    }

    @Override
    protected void onCreate() {
        BaseQuickAdapter<FindCarIndexApi.DataBean.AreaBean, BaseViewHolder> adapter =
                new BaseQuickAdapter<FindCarIndexApi.DataBean.AreaBean, BaseViewHolder>(R.layout.popup_item_list, areas) {
                    @Override
                    protected void convert(@NonNull BaseViewHolder holder, FindCarIndexApi.DataBean.AreaBean item) {
                        TextView tv = holder.getView(R.id.tvItem);
                        tv.setText(item.getV());
                        // TextUtils.equals treats two nulls as equal, so a null countryId marks
                        // every area whose k is also null.
                        boolean selected = TextUtils.equals(item.getK(), countryId);
                        tv.setTextColor(ContextCompat.getColor(getContext(), selected ? R.color.btn_bg_blue : R.color.color_111111));
                    }
                };
        adapter.setOnItemClickListener((a, view, position) -> {
            dismiss();
            if (onItemClick != null) {
                // Reports v, the shown text, not the key k; the position can be used to reach the
                // key in the same list.
                onItemClick.onSelect(areas.get(position).getV(), position);
            }
        });
        RecyclerView recyclerView = findViewById(R.id.cityRecycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onShow() {
        // Marks the menu as selected only while the list is on screen.
        menu.setSelected(true);
    }

    @Override
    protected void onDismiss() {
        // Runs however the popup closes (row tap, outside tap or back), so the menu never stays
        // marked.
        menu.setSelected(false);
    }
}
