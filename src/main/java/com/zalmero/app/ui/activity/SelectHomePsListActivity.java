/*
 * Lists the series of one brand. The title comes from the "title" extra, initData posts
 * BrandSeriesApi with the "pbid" extra, and the result's list replaces the adapter's data. Rows
 * use the platform's one-line list item with the series name. A tap passes the series url straight
 * to Router.start, so the server's url decides where a row leads.
 */
package com.zalmero.app.ui.activity;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.OnHttpListener;
import com.souche.android.router.core.Router;
import com.zalmero.app.R;
import com.zalmero.app.http.api.main.BrandSeriesApi;
import com.zalmero.app.http.model.HttpData;
import com.zalmero.app.ui.base.AppActivity;

/**
 * The series of brand "pbid" under the title "title"; a series opens its route.
 */
public class SelectHomePsListActivity extends AppActivity {

    /**
     * Built with the activity as a field, so initView can attach it and set its click listener
     * before initData's request fills it.
     */
    private final BaseQuickAdapter<BrandSeriesApi.DataBean.SeriesBean, BaseViewHolder> adapter =
            new BaseQuickAdapter<BrandSeriesApi.DataBean.SeriesBean, BaseViewHolder>(android.R.layout.simple_list_item_1) {
                @Override
                protected void convert(BaseViewHolder holder, BrandSeriesApi.DataBean.SeriesBean item) {
                    holder.setText(android.R.id.text1, item.getName());
                }
            };

    @Override
    protected int getContentViewId() {
        return R.layout.activity_select_home_ps_list;
    }

    @Override
    protected void initView() {
        showTitle(getString("title"));
        showBackButton();
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // getItem reads the adapter's current list at tap time, so the url matches the tapped row
        // even after setNewData has replaced the data.
        adapter.setOnItemClickListener((a, view, position) -> Router.start(this, adapter.getItem(position).getUrl()));
    }

    @Override
    protected void initData() {
        showLoadingDialog();
        EasyHttp.post(this).api(new BrandSeriesApi().setPbid(getString("pbid"))).request(new OnHttpListener<HttpData<BrandSeriesApi.DataBean>>() {
            @Override
            public void onSucceed(HttpData<BrandSeriesApi.DataBean> result) {
                hideLoadingDialog();
                // With null data the list stays as it was; a non-null list replaces the previous
                // data rather than being appended to it.
                if (result.getData() != null) {
                    adapter.setNewData(result.getData().getList());
                }
            }

            @Override
            public void onFail(Exception e) {
                hideLoadingDialog();
                showToast(e.getMessage());
            }
        });
    }
}
