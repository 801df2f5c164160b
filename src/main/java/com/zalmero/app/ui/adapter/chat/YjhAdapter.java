/*
 * Shows each language entry from the chat message list response as one item_chat_worddemo row.
 * Only the value from getV is written into tvTitle, and no click handling is set here.
 */
package com.zalmero.app.ui.adapter.chat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zalmero.app.R;
import com.zalmero.app.http.api.chat.ChatMessageListApi;

public class YjhAdapter extends BaseQuickAdapter<ChatMessageListApi.DataBean.LanguageListBean.LanguageBean, BaseViewHolder> {


    public YjhAdapter() {
        super(R.layout.item_chat_worddemo);
    }

    @Override
    protected void convert(BaseViewHolder holder, ChatMessageListApi.DataBean.LanguageListBean.LanguageBean item) {
        holder.setText(R.id.tvTitle, item.getV());
    }
}
