/*
 * Binds conversation list entries into item_home_message rows and supports load-more paging. Each
 * row shows the avatar, name, content, date and VIP mark. It then shows an unread indicator that
 * depends on the unread count and the shield flag, and routes taps to the ItemLinstener. Both view
 * types use the same layout. Only type 0 gets a delete handler, and the delete button is shown
 * only for type 0 rows when sharing is off.
 */
package com.zalmero.app.ui.adapter.main;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zalmero.app.R;
import com.zalmero.app.http.api.main.HomeMessageApi;
import com.zalmero.app.http.glide.GlideUtils;
import com.zalmero.app.util.DpUtils;

public class MessageAdapter extends BaseMultiItemQuickAdapter<HomeMessageApi.DataBean.ListDTO, BaseViewHolder> implements LoadMoreModule {

    private ItemLinstener itemLinstener;
    /**
     * When true, the delete button is hidden on every row at its next bind.
     */
    private boolean isShare;

    public MessageAdapter(ItemLinstener itemLinstener) {
        addItemType(0, R.layout.item_home_message);
        addItemType(1, R.layout.item_home_message);
        this.itemLinstener = itemLinstener;
    }

    public void setShare(boolean share) {
        isShare = share;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, HomeMessageApi.DataBean.ListDTO item) {
        ImageView ivImage = baseViewHolder.getView(R.id.ivImg);
        GlideUtils.loadImgRound(getContext(), item.getAvatar(), ivImage, DpUtils.dp2px(getContext(), 20f));
        baseViewHolder.setText(R.id.tvName, item.getName());
        baseViewHolder.setText(R.id.tvContent, item.getContent());
        baseViewHolder.setText(R.id.tvDate, item.getPdate());
        // ivVip stays visible only when getIsVip returns 1.
        baseViewHolder.setGone(R.id.ivVip, item.getIsVip() == 1 ? false : true);
        TextView tvNum = baseViewHolder.getView(R.id.tvNum);
        ImageView iv_m_ic = baseViewHolder.getView(R.id.iv_m_ic);
        ImageView iv_m_red = baseViewHolder.getView(R.id.iv_m_red);
        // Worked cases: unread 3 with shield 0 shows tvNum as 3. Unread 3 with shield 1 shows the
        // shield icon and the red dot instead of the number. Unread 0 shows only the shield icon
        // when shield is 1, and nothing otherwise.
        if (item.getUnreadNum()>0){
            if (item.getIsShield()==1){
                iv_m_ic.setVisibility(View.VISIBLE);
                iv_m_red.setVisibility(View.VISIBLE);
                tvNum.setVisibility(View.GONE);
            }else {
                iv_m_ic.setVisibility(View.GONE);
                iv_m_red.setVisibility(View.GONE);
                tvNum.setVisibility(View.VISIBLE);
                tvNum.setText(item.getUnreadNum() + "");
            }
        }else {
            if (item.getIsShield()==1){
                iv_m_ic.setVisibility(View.VISIBLE);
            }else {
                iv_m_ic.setVisibility(View.GONE);
            }
            iv_m_red.setVisibility(View.GONE);
            tvNum.setVisibility(View.GONE);
        }

        // Repeats the tvNum rule from the branches above: the count is gone when nothing is unread
        // or when shield is 1.
        baseViewHolder.setGone(R.id.tvNum, item.getUnreadNum() <= 0 || item.getIsShield() == 1);
        RelativeLayout rootView = baseViewHolder.getView(R.id.rootView);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens, so it reflects moves made since
                // binding. Unlike the delete callback, it is not adjusted for header rows.
                if (itemLinstener != null)
                    itemLinstener.onItemClick(baseViewHolder.getLayoutPosition(), item);
            }
        });
        if (baseViewHolder.getItemViewType() == 0) {
            Button btnDelete = baseViewHolder.getView(R.id.btnDelete);
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Subtracts getHeaderLayoutCount so the reported position indexes the data
                    // list. For example, layout position 3 with one header reports 2.
                    if (itemLinstener != null)
                        itemLinstener.onDeleteClick(baseViewHolder.getLayoutPosition() - getHeaderLayoutCount(), item);
                }
            });
        }
        // The button is visible only for type 0 rows while isShare is false.
        baseViewHolder.setGone(R.id.btnDelete,isShare||baseViewHolder.getItemViewType()!=0);
    }

    public interface ItemLinstener {
        void onItemClick(int position, HomeMessageApi.DataBean.ListDTO dataBean);

        void onDeleteClick(int position, HomeMessageApi.DataBean.ListDTO dataBean);
    }
}
