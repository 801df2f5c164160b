/*
 * Binds chat menu actions into item_chat_menu rows. Each row loads the action icon through
 * GlideUtils, shows the action name, and shows the description tag only when the description has
 * text.
 */
package com.zalmero.app.ui.adapter.chat;

import android.text.TextUtils;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zalmero.app.R;
import com.zalmero.app.http.api.chat.ActionsBean;
import com.zalmero.app.http.glide.GlideUtils;

public class ChatMenuAdapter extends BaseQuickAdapter<ActionsBean, BaseViewHolder> {


    public ChatMenuAdapter() {
        super(R.layout.item_chat_menu);
    }

    @Override
    protected void convert(BaseViewHolder holder, ActionsBean item) {
        ImageView ivImg = holder.getView(R.id.ivImg);
        GlideUtils.loadImg1_1(getContext(), item.getIcon(), ivImg);
        holder.setText(R.id.tvTitle, item.getName());
        // A null or empty description hides tvTag. The else branch is needed because a recycled
        // row could otherwise still show an earlier item's tag.
        if (!TextUtils.isEmpty(item.getDesc())) {
            holder.setGone(R.id.tvTag, false);
            holder.setText(R.id.tvTag, item.getDesc());
        } else {
            holder.setGone(R.id.tvTag, true);
        }
    }
}
