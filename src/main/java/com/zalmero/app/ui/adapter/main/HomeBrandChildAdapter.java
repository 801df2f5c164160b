/*
 * Shows the brand entries of one hot brand group in item_home_brand_content rows. Each row loads
 * the picture into ivImg and writes the name into tvTitle. Unlike HomeBrandAdapter, this adapter
 * takes its list at construction.
 */
package com.zalmero.app.ui.adapter.main;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zalmero.app.R;
import com.zalmero.app.http.api.HotBrandApi;
import com.zalmero.app.http.glide.GlideUtils;

import java.util.List;

public class HomeBrandChildAdapter extends BaseQuickAdapter<HotBrandApi.Pbrand.LDTO, BaseViewHolder> {


    public HomeBrandChildAdapter(List<HotBrandApi.Pbrand.LDTO> data) {
        super(R.layout.item_home_brand_content, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, HotBrandApi.Pbrand.LDTO item) {
        ImageView ivImg = holder.getView(R.id.ivImg);
        GlideUtils.loadImg1_1(getContext(), item.getPic(),ivImg);
        holder.setText(R.id.tvTitle, item.getName());
    }
}
