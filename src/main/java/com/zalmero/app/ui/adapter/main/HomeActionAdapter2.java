/*
 * Shows home page actions in item_home_action_type2 rows. Each row loads the action image into
 * ivImg through GlideUtils and writes the action title into tvTitle. The adapter keeps no state of
 * its own and sets no click handling.
 */
package com.zalmero.app.ui.adapter.main;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zalmero.app.R;
import com.zalmero.app.http.api.main.HomeIndexApi;
import com.zalmero.app.http.glide.GlideUtils;

public class HomeActionAdapter2 extends BaseQuickAdapter<HomeIndexApi.DataBean.ActionsDTO, BaseViewHolder> {


    public HomeActionAdapter2() {
        super(R.layout.item_home_action_type2);
    }

    @Override
    protected void convert(BaseViewHolder holder, HomeIndexApi.DataBean.ActionsDTO item) {
        ImageView ivImg= holder.getView(R.id.ivImg);
        GlideUtils.loadImg1_1(getContext(),item.getImg(),ivImg);
        holder.setText(R.id.tvTitle, item.getTitle());
    }
}
