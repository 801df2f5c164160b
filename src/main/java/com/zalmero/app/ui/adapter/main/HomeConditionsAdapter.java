/*
 * Binds home action entries into item_home_conditions rows. Each row loads the image into ivImg
 * through GlideUtils and sets the title directly on the tvTitle view. It uses the same ActionsDTO
 * type as HomeActionAdapter2 but a different row layout.
 */
package com.zalmero.app.ui.adapter.main;

import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zalmero.app.R;
import com.zalmero.app.http.api.main.HomeIndexApi;
import com.zalmero.app.http.glide.GlideUtils;

public class HomeConditionsAdapter extends BaseQuickAdapter<HomeIndexApi.DataBean.ActionsDTO, BaseViewHolder> {


    public HomeConditionsAdapter() {
        super(R.layout.item_home_conditions);
    }

    @Override
    protected void convert(BaseViewHolder holder, HomeIndexApi.DataBean.ActionsDTO item) {
        ImageView ivImg=holder.getView(R.id.ivImg);
        TextView textView = holder.getView(R.id.tvTitle);
        GlideUtils.loadImg1_1(getContext(),item.getImg(),ivImg);
        textView.setText(item.getTitle());
    }
}
