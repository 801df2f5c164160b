/*
 * Binds the pinned rows above the message list from HomeMessageApi ListDTO items and forwards taps
 * to the ItemLinstener given at construction.
 */
package com.zalmero.app.ui.adapter.main;

import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zalmero.app.R;
import com.zalmero.app.http.api.main.HomeMessageApi;
import com.zalmero.app.http.glide.GlideUtils;
import com.zalmero.app.util.DpUtils;

/**
 * The pinned entries above the conversation list: avatar, name, content, date and an unread dot.
 * A tap reports the position and the item.
 */
public class MessageHeadAdapter extends BaseQuickAdapter<HomeMessageApi.DataBean.ListDTO, BaseViewHolder> {

    private final ItemLinstener itemLinstener;

    public MessageHeadAdapter(ItemLinstener itemLinstener) {
        super(R.layout.item_message_head);
        this.itemLinstener = itemLinstener;
    }

    /**
     * Sets a vertical LinearLayoutManager only when none is present, so a manager set elsewhere is
     * kept, and does so before the base attach code runs.
     */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // the header's RecyclerView gets no LayoutManager in code
        if (recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        }
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    protected void convert(BaseViewHolder holder, HomeMessageApi.DataBean.ListDTO item) {
        ImageView avatar = holder.getView(R.id.ivImg);
        GlideUtils.loadImgRound(getContext(), item.getAvatar(), avatar, DpUtils.dp2px(getContext(), 20f));
        holder.setText(R.id.tvName, item.getName());
        holder.setText(R.id.tvContent, item.getContent());
        holder.setText(R.id.tvDate, item.getPdate());
        // The red dot is hidden for zero or negative counts; any positive count shows it, without
        // a number.
        holder.setGone(R.id.ivRed, item.getUnreadNum() <= 0);
        // The position is read at tap time rather than bind time, so it stays correct after rows
        // above are inserted or removed.
        holder.itemView.setOnClickListener(v -> itemLinstener.onItemClick(holder.getLayoutPosition(), item));
    }

    public interface ItemLinstener {
        void onItemClick(int position, HomeMessageApi.DataBean.ListDTO item);
    }
}
