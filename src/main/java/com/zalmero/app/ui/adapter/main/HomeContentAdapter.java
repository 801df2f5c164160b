/*
 * Binds home car listings with two row kinds, chosen by each item's type: type 1 is a car card and
 * type 2 is an ad image. A car card loads the picture with two rounded corners and joins the price
 * type and price into one styled line. It also fills the title, description and area text, and
 * picks an icon from getNylx. An ad row only loads its picture with GlideUtils.loadImg3_4Round.
 */
package com.zalmero.app.ui.adapter.main;

import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.SpanUtils;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zalmero.app.R;
import com.zalmero.app.http.api.main.HomeIndexApi;
import com.zalmero.app.http.glide.GlideUtils;

public class HomeContentAdapter extends BaseMultiItemQuickAdapter<HomeIndexApi.DataBean.CarBean, BaseViewHolder> {

    public HomeContentAdapter() {
        addItemType(1, R.layout.item_home_content);
        addItemType(2, R.layout.item_home_list_ad);
    }

    @Override
    protected void convert(BaseViewHolder holder, HomeIndexApi.DataBean.CarBean item) {
        if (holder.getItemViewType() == 1) {
            ImageView ivImg = holder.getView(R.id.ivImg);
            // The two dp_8 radii go to the first two corner arguments and 0 goes to the last two,
            // so only two corners are rounded.
            GlideUtils.loadImgRound(getContext(), item.getPic(), ivImg, (int) getContext().getResources().getDimension(R.dimen.dp_8),
                    (int) getContext().getResources().getDimension(R.dimen.dp_8), 0, 0);
            TextView tvPrice = holder.getView(R.id.tvPrice);
            // The price type is drawn at 14dp and the price at 16dp bold, vertically centered.
            // Both are in one span chain, which create writes into tvPrice.
            SpanUtils.with(tvPrice).append(item.getPriceType()).setFontSize(14, true)
                    .append(item.getPrice()).setFontSize(16, true).setBold().setVerticalAlign(SpanUtils.ALIGN_CENTER).create();
            holder.setText(R.id.tvTitle, item.getTitle());
            holder.setText(R.id.tvDesc, item.getDesc());
            holder.setText(R.id.tvAddress, item.getInfoArea());
            ImageView ivIcon = holder.getView(R.id.ivIcon);
            // getNylx must not be null, since equals is called on it. Only "cdd", "ry" and "ydhh"
            // pick an icon. Any other value clears ivIcon.
            if (item.getNylx().equals("cdd"))
                ivIcon.setImageResource(R.mipmap.car_list_icon_d);
            else if (item.getNylx().equals("ry"))
                ivIcon.setImageResource(R.mipmap.car_list_icon_y);
            else if (item.getNylx().equals("ydhh"))
                ivIcon.setImageResource(R.mipmap.car_list_icon_yd);
            else
                ivIcon.setImageDrawable(null);
        } else if (holder.getItemViewType() == 2) {
            ImageView ivImg = holder.getView(R.id.ivImg);
            GlideUtils.loadImg3_4Round(getContext(), item.getPic(), ivImg, (int) getContext().getResources().getDimension(R.dimen.dp_8));
        }

    }
}
