/*
 * Shows hot brands from the home index response in item_home_brand rows. Each row loads the brand
 * picture into ivImg through GlideUtils and writes the brand name into tvTitle. The data is
 * supplied after construction, since the constructor passes only the layout.
 */
package com.zalmero.app.ui.adapter.main;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zalmero.app.R;
import com.zalmero.app.http.api.main.HomeIndexApi;
import com.zalmero.app.http.glide.GlideUtils;

public class HomeBrandAdapter extends BaseQuickAdapter<HomeIndexApi.DataBean.HotPbrand, BaseViewHolder> {


    public HomeBrandAdapter() {
        super(R.layout.item_home_brand);
    }

    @Override
    protected void convert(BaseViewHolder holder, HomeIndexApi.DataBean.HotPbrand item) {
        ImageView ivImg = holder.getView(R.id.ivImg);
        GlideUtils.loadImg1_1(getContext(), item.getPic(),ivImg);
        holder.setText(R.id.tvTitle, item.getName());
    }
}
