/*
 * Binds found-car listings into item_home_find rows and supports load-more paging. Each row loads
 * the picture, builds a horizontal tag strip with a fresh inner adapter, composes a styled title,
 * and fills the price, color, remark, bottom and time fields. It also highlights the count inside
 * the bottom text. The text set through setPriceTips appears as a popup only on the row at layout
 * position 0, and only when the network language is en or ru.
 */
package com.zalmero.app.ui.adapter.main;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SpanUtils;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.hjq.shape.view.ShapeTextView;
import com.zalmero.app.R;
import com.zalmero.app.dialog.XpopupHelper;
import com.zalmero.app.http.api.main.FindCarIndexApi;
import com.zalmero.app.http.glide.GlideUtils;
import com.zalmero.app.manager.app.AppConfig;
import com.zalmero.app.util.DpUtils;

import java.util.regex.Pattern;

public class FindAdapter extends BaseMultiItemQuickAdapter<FindCarIndexApi.DataBean.ListBean, BaseViewHolder> implements LoadMoreModule {

    public void setPriceTips(String priceTips) {
        this.priceTips = priceTips;
    }

    /**
     * Text for the guide price popup. When it is null or empty, no popup is shown.
     */
    private String priceTips;

    public FindAdapter() {
        // Maps view type 0 to item_home_find. It is the only type this adapter registers.
        addItemType(0, R.layout.item_home_find);
    }

    @Override
    protected void convert(BaseViewHolder holder, FindCarIndexApi.DataBean.ListBean item) {
        ImageView ivImg = holder.getView(R.id.ivImg);
        GlideUtils.loadImg1_1(this.getContext(),item.getPic(),ivImg);
        RecyclerView recyclerView = holder.getView(R.id.recyclerTag);
        // A new LayoutManager and a new adapter are set on every bind. When tags are null or
        // empty, the strip is hidden, so a recycled row does not keep showing an earlier item's
        // tags.
        if (item.getTags()!=null&&item.getTags().size()>0){
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext(),LinearLayoutManager.HORIZONTAL,false));
            recyclerView.setAdapter(new BaseQuickAdapter<FindCarIndexApi.DataBean.Tags,BaseViewHolder>(R.layout.item_home_find_tags,item.getTags()) {
                @Override
                protected void convert(BaseViewHolder holder, FindCarIndexApi.DataBean.Tags item) {
                    ShapeTextView textView = holder.getView(R.id.tvTag);
                    textView.setText(item.getName());
                    // Each tag color must parse with Color.parseColor, for example #FF7F00, or
                    // binding throws. The same color sets both the stroke and the text.
                    textView.getShapeDrawableBuilder().setStrokeColor(Color.parseColor(item.getColor())).intoBackground();
                    textView.setTextColor(Color.parseColor(item.getColor()));
                }
            });
        }else {
            recyclerView.setVisibility(View.GONE);
        }
        TextView textView =holder.getView(R.id.tvTitle);
        SpanUtils spanUtils = SpanUtils.with(textView);
        // When a tag title is present, it is placed in orange at 12dp before the 16dp bold title.
        // create writes the combined spans into tvTitle.
        if (!TextUtils.isEmpty(item.getTagTitle())) {
            spanUtils.append(item.getTagTitle()).setForegroundColor(Color.parseColor("#FF7F00")).setFontSize(12,true);
        }
        spanUtils.append(item.getTitle()).setFontSize(16,true).setBold().create();
        holder.setText(R.id.tvGuidePrice, item.getGuideprice());
        holder.setText(R.id.tvColor, item.getDesc());
        holder.setText(R.id.tvDesc,item.getRemark());
        // tvDesc is hidden when the remark is null or empty.
        holder.setGone(R.id.tvDesc,TextUtils.isEmpty(item.getRemark()));
        holder.setText(R.id.tvCounts, item.getBottom());
        holder.setText(R.id.tvDate,item.getTime());
        TextView tvCounts =holder.getView(R.id.tvCounts);
        // Highlights count inside bottom only when count is non-empty, not "0" and found in
        // bottom. Otherwise tvCounts keeps the plain text from above. split takes count literally
        // and cuts only at its first occurrence. For example, bottom "Seen by 128 users" with
        // count "128" splits into "Seen by " and " users", and 128 is drawn bold in color_264aff
        // between them.
        if (!TextUtils.isEmpty(item.getCount()) && !item.getCount().equals("0")&&item.getBottom().indexOf(item.getCount())>-1){
            String[]counts = item.getBottom().split(Pattern.quote(item.getCount()), 2);
            SpanUtils spanUtils1 = SpanUtils.with(tvCounts);
            if (counts.length>0) {
                spanUtils1.append(counts[0]);
                spanUtils1.append(item.getCount()).setForegroundColor(ContextCompat.getColor(getContext(),R.color.color_264aff)).setBold();
            }
            if (counts.length>1)
                spanUtils1.append(counts[1]);
            spanUtils1.create();
        }

        // getLanguageNet must not return null here, because equals is called on it. The popup is
        // anchored to tvGuidePrice under the key find_tip_guidePrice. It receives 20dp and 10dp,
        // each converted to pixels with DpUtils.
        if (holder.getLayoutPosition()==0 && (AppConfig.getLanguageNet().equals("en")||AppConfig.getLanguageNet().equals("ru")) &&!TextUtils.isEmpty(priceTips)){
            XpopupHelper.showTipAuto(getContext(),holder.getView(R.id.tvGuidePrice),"find_tip_guidePrice",R.color.black90,priceTips,XpopupHelper.TYPE_LEFT, DpUtils.dip2px(getContext(),20f),DpUtils.dip2px(getContext(),10f),true,null);
        }
    }
}
