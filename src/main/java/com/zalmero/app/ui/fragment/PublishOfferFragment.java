/*
 * Each instance shows one status of the user's offers, which is fixed by the "status" argument
 * from getInstance. initView wires the list, row clicks and the refresh and load-more listeners.
 * initData then stores the status on the shared api object and makes the first request. Every
 * request goes through loadData, which sends the page held in pageRequestBean. Its answer feeds
 * showDataSuccess, and a page-1 answer also updates the parent PublishFragment. The same api
 * object keeps the status and the brand and series filters, so every later page is sent with the
 * filters applied last.
 */
package com.zalmero.app.ui.fragment;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.OnHttpListener;
import com.souche.android.router.core.Router;
import com.zalmero.app.R;
import com.zalmero.app.http.api.main.PublishIndexApi;
import com.zalmero.app.http.glide.GlideUtils;
import com.zalmero.app.http.model.HttpData;
import com.zalmero.app.ui.base.AppActivity;
import com.zalmero.app.ui.base.TitleBarFragment;
import com.zalmero.app.ui.base.action.LoadMoreAction;
import com.zalmero.app.ui.base.action.PageBean;
import com.zalmero.app.util.DpUtils;
import com.zalmero.app.widget.layout.MRefreshLayout;
import com.zalmero.app.widget.layout.StatusLayout;

import java.util.List;

/**
 * One page of the publish tab: the user's offers of one status (PublishIndexApi), paged, filtered
 * by brand and series. Its first answer gives PublishFragment the tab titles and the default model
 * name of its menu (status 0: the first menu, else the second).
 */
public class PublishOfferFragment extends TitleBarFragment<AppActivity> implements LoadMoreAction<PublishIndexApi.DataBean.ListBean> {

    /**
     * A single request object is reused for every call, so the status, pbid and psid set on it
     * stay in force until they are changed again.
     */
    private final PublishIndexApi api = new PublishIndexApi();
    private final OfferAdapter adapter = new OfferAdapter();
    private StatusLayout statusLayout;
    private MRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * Taken from each successful page-1 answer, so a refresh replaces it; it stays null until the
     * first one arrives.
     */
    private List<PublishIndexApi.DataBean.BrandBean> brandList;
    /**
     * Filled only once, from the first page-1 answer that has data; later refreshes keep that
     * first value.
     */
    private String defModelName;

    /**
     * The status travels in the arguments bundle; initData and loadData read it back with
     * getArguments(), so instances built without this method would fail there.
     */
    public static PublishOfferFragment getInstance(int status) {
        PublishOfferFragment fragment = new PublishOfferFragment();
        Bundle args = new Bundle();
        args.putInt("status", status);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_publish_offer;
    }

    @Override
    public StatusLayout getStatusLayout() {
        return statusLayout;
    }

    @Override
    public BaseQuickAdapter<PublishIndexApi.DataBean.ListBean, BaseViewHolder> getAdapter() {
        return adapter;
    }

    @Override
    public PageBean getPageBean() {
        // The LoadMoreAction defaults set this page before they call loadData: 1 on
        // pull-to-refresh and page + 1 on load-more.
        return pageRequestBean;
    }

    @Override
    public MRefreshLayout getPUllRefreshLayout() {
        return refreshLayout;
    }

    @Override
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    protected void initView() {
        statusLayout = findViewById(R.id.statusLayout);
        refreshLayout = findViewById(R.id.refreshLayout);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // A tap opens the row's own URL through the router, with the hosting activity as the
        // context.
        adapter.setOnItemClickListener((a, view, position) -> Router.start(getAttachActivity(), adapter.getItem(position).getUrl()));
        // Both callbacks only call loadData, because initRefreshAndLoadMore has already moved the
        // page number before it calls them.
        initRefreshAndLoadMore(new RefreshAndLoadLinstener() {
            @Override
            public void onRefresh() {
                loadData();
            }

            @Override
            public void onLoadMore() {
                loadData();
            }
        });
    }

    @Override
    protected void initData() {
        // The status is copied into the request before the first load, and all later requests
        // reuse it.
        api.setStatus(getArguments().getInt("status"));
        showStatusLoading();
        loadData();
    }

    public void loadData() {
        // The current page is written into the request each time, so the refresh, load-more and
        // retry paths all send the number they set just before.
        EasyHttp.post(this).api(api.setPage(pageRequestBean.getPage())).request(new OnHttpListener<HttpData<PublishIndexApi.DataBean>>() {
            @Override
            public void onSucceed(HttpData<PublishIndexApi.DataBean> result) {
                PublishIndexApi.DataBean data = result.getData();
                // An answer with no data object shows the empty state and leaves the list and the
                // paging unchanged.
                if (data == null) {
                    showStatusEmpty();
                    return;
                }
                showStatusComplete();
                // The tab titles, the model name and the brand list are read only from page-1
                // answers, so load-more answers do not change them.
                if (pageRequestBean.getPage() == 1) {
                    // The cast requires the parent fragment to be a PublishFragment; any other
                    // parent throws ClassCastException here.
                    PublishFragment parent = (PublishFragment) getParentFragment();
                    parent.setTabTitle(data.getStatus());
                    if (defModelName == null) {
                        defModelName = data.getModelTitle();
                        // Status 0 fills the first menu and every other status fills the second.
                        if (getArguments().getInt("status") == 0) {
                            parent.initModelName1(defModelName);
                        } else {
                            parent.initModelName2(defModelName);
                        }
                    }
                    brandList = data.getPbid();
                }
                // data.getPage() is passed as the page count. For example, while page 3 is being
                // shown and it returns 3, load-more ends; if it returns 5, more pages can be
                // loaded.
                showDataSuccess(data.getList(), data.getPage());
            }

            @Override
            public void onFail(Exception e) {
                // Retrying from the error view starts over at page 1, so the list is rebuilt
                // instead of appended to.
                showStatusErrorLayout(layout -> {
                    showStatusLoading();
                    pageRequestBean.setPage(1);
                    loadData();
                });
            }
        });
    }

    /**
     * Returns null until a page-1 answer has arrived.
     */
    public List<PublishIndexApi.DataBean.BrandBean> getBrandList() {
        return brandList;
    }

    public String getDefModelName() {
        return defModelName;
    }

    /** Applies the brand and series filter and reloads from page 1. */
    public void refreshData(String pbid, String psid) {
        // The filters stay on the request, so load-more pages after this call are filtered the
        // same way.
        api.setPbid(pbid);
        api.setPsid(psid);
        refreshData();
    }

    /** Reloads from page 1. */
    public void refreshData() {
        // Going back to page 1 makes showDataSuccess replace the list instead of appending to it.
        pageRequestBean.setPage(1);
        loadData();
    }

    /** An offer row: picture, title, price. */
    static class OfferAdapter extends BaseQuickAdapter<PublishIndexApi.DataBean.ListBean, BaseViewHolder> implements LoadMoreModule {

        OfferAdapter() {
            super(R.layout.item_publish_offer);
        }

        @Override
        protected void convert(BaseViewHolder holder, PublishIndexApi.DataBean.ListBean item) {
            GlideUtils.loadImgRound(getContext(), item.getPic(), holder.getView(R.id.ivImg), DpUtils.dp2px(getContext(), 4));
            holder.setText(R.id.tvTitle, item.getTitle());
            holder.setText(R.id.tvPrice, item.getPrice());
        }
    }
}
