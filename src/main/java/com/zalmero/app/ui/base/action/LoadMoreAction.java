package com.zalmero.app.ui.base.action;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zalmero.app.widget.layout.MRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged list with pull-to-refresh and load-more (the adapter implements LoadMoreModule). The page
 * to request is getPageBean(): refresh puts it back to 1, load-more moves it to the next page.
 */
public interface LoadMoreAction<T> {

    interface RefreshAndLoadLinstener {
        void onRefresh();

        void onLoadMore();
    }

    BaseQuickAdapter<T, BaseViewHolder> getAdapter();

    PageBean getPageBean();

    MRefreshLayout getPUllRefreshLayout();

    RecyclerView getRecyclerView();

    default void initRefreshAndLoadMore(RefreshAndLoadLinstener listener) {
        getPUllRefreshLayout().setOnRefreshListener(layout -> {
            getPageBean().setPage(1);
            listener.onRefresh();
        });
        getAdapter().getLoadMoreModule().setOnLoadMoreListener(() -> {
            getPageBean().setPage(getPageBean().getPage() + 1);
            listener.onLoadMore();
        });
    }

    /**
     * Shows one page of rows: page 1 replaces the list, later pages are appended. pageCount is the
     * server's number of pages: when the page just shown is the last one (or it brought no rows)
     * load-more ends.
     */
    default void showDataSuccess(List<T> data, int pageCount) {
        BaseQuickAdapter<T, BaseViewHolder> adapter = getAdapter();
        if (getPageBean().getPage() == 1) {
            adapter.setList(data == null ? new ArrayList<>() : data);
        } else if (data != null) {
            adapter.addData(data);
        }
        getPUllRefreshLayout().finishRefresh();
        BaseLoadMoreModule loadMore = adapter.getLoadMoreModule();
        if (data == null || data.isEmpty() || getPageBean().getPage() >= pageCount) {
            loadMore.loadMoreEnd();
        } else {
            loadMore.loadMoreComplete();
        }
    }
}
