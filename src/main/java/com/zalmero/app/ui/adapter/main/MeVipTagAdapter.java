/*
 * Binds user tags into item_home_me_viptag rows in one of two looks. Tags of type ghsvip or fusvip
 * show only their image in ivVipTag. Any other type hides that image and shows roomView with the
 * tag text and the image in ivImg.
 */
package com.zalmero.app.ui.adapter.main;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.hjq.shape.layout.ShapeLinearLayout;
import com.zalmero.app.R;
import com.zalmero.app.bean.UserTagsDTO;
import com.zalmero.app.http.glide.GlideUtils;

import java.util.List;

public class MeVipTagAdapter extends BaseQuickAdapter<UserTagsDTO, BaseViewHolder> {


    public MeVipTagAdapter() {
        super(R.layout.item_home_me_viptag);
    }
    public MeVipTagAdapter(List<UserTagsDTO> data) {
        super(R.layout.item_home_me_viptag,data);
    }

    @Override
    protected void convert(BaseViewHolder holder, UserTagsDTO item) {
        ImageView ivvip=holder.getView(R.id.ivVipTag);
        ImageView ivImg = holder.getView(R.id.ivImg);
        ShapeLinearLayout roomView=holder.getView(R.id.roomView);

        // getT must not be null, because equals is called on it. Every branch sets the visibility
        // of both ivVipTag and roomView, so a recycled row never shows both looks at once.
        if (item.getT().equals("ghsvip")){
            GlideUtils.loadImg1_1(getContext(),item.getImg(),ivvip);
            ivvip.setVisibility(View.VISIBLE);
            roomView.setVisibility(View.GONE);
        }else if (item.getT().equals("fusvip")){
            GlideUtils.loadImg1_1(getContext(),item.getImg(),ivvip);
            ivvip.setVisibility(View.VISIBLE);
            roomView.setVisibility(View.GONE);
        }else {
            holder.setText(R.id.tvTag, item.getText());

            GlideUtils.loadImg1_1(getContext(), item.getImg(), ivImg);
            roomView.setVisibility(View.VISIBLE);
            ivvip.setVisibility(View.GONE);
        }

    }
}
