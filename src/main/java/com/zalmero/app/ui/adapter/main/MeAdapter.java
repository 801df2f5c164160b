/*
 * Shows the profile page action menu as groups. Each outer item is a list of actions, which is
 * bound into item_home_me_actions through its own inner adapter on recyclerView. Inner rows load
 * the action picture, show its text, and show a tag only when getV2 has text. A tap on any inner
 * row passes that action to the OnMenuClickLinstener given at construction.
 */
package com.zalmero.app.ui.adapter.main;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zalmero.app.R;
import com.zalmero.app.http.api.main.MeIndexApi;
import com.zalmero.app.http.glide.GlideUtils;

import java.util.List;

public class MeAdapter extends BaseQuickAdapter<List<MeIndexApi.DataBean.ActionsDTO>,BaseViewHolder> {

    private OnMenuClickLinstener onMenuClickLinstener;
    public MeAdapter(OnMenuClickLinstener onMenuClickLinstener) {
        super(R.layout.item_home_me_actions);
        this.onMenuClickLinstener=onMenuClickLinstener;
    }

    @Override
    protected void convert(BaseViewHolder holder, List<MeIndexApi.DataBean.ActionsDTO> item) {
        RecyclerView recyclerView=holder.getView(R.id.recyclerView);

        // A new inner adapter is created on every bind, so each group's data and click handler
        // belong to that bind only.
        BaseQuickAdapter adapter = new BaseQuickAdapter<MeIndexApi.DataBean.ActionsDTO, BaseViewHolder>(R.layout.item_home_me_action_item) {

            @Override
            protected void convert(BaseViewHolder holder, MeIndexApi.DataBean.ActionsDTO item) {
                ImageView ivLeft=holder.getView(R.id.ivLeft);
                GlideUtils.loadImg1_1(getContext(),item.getPic(),ivLeft);
                holder.setText(R.id.tvTitle,item.getV());
                // The tag is hidden first and shown again only for a non-empty getV2. This keeps a
                // recycled inner row from showing a stale tag.
                holder.setGone(R.id.tvTag,true);
                if (!TextUtils.isEmpty(item.getV2())){
                    holder.setText(R.id.tvTag,item.getV2());
                    holder.setGone(R.id.tvTag,false);
                }
            }
        };
        recyclerView.setAdapter(adapter);
        adapter.setNewData(item);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The adapter parameter here is the inner adapter, so getItem returns an action
                // from this group.
                if (onMenuClickLinstener!=null)
                    onMenuClickLinstener.onMenuClick((MeIndexApi.DataBean.ActionsDTO) adapter.getItem(position));
            }
        });
    }

    public interface OnMenuClickLinstener{
        void onMenuClick(MeIndexApi.DataBean.ActionsDTO dataBean);
    }
}
