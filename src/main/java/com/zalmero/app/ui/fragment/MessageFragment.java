/*
 * Shows the message screen: a paged list of conversations loaded from HomeMessageApi, optionally
 * topped by a header strip of pinned entries, with pull-to-refresh and load-more driven by
 * LoadMoreAction through the getters overridden here. Every reload goes through loadData, which
 * runs on first data setup, on refresh and load-more, on "normal message" or "notify" broadcasts,
 * when the fragment is shown again and after marking read. Opening a chat stores its uid in goUid
 * so onResume can mark that conversation read before reloading, while opening a routed header link
 * sets notifier so onResume reloads instead. Deleting, marking one read and marking all read each
 * call their own API and then update the adapter or list.
 */
package com.zalmero.app.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SPUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.http.request.PostRequest;
import com.souche.android.router.core.Router;
import com.zalmero.app.R;
import com.zalmero.app.http.api.chat.DeleteMessageApi;
import com.zalmero.app.http.api.chat.UpdateUnreadAllApi;
import com.zalmero.app.http.api.chat.UpdateUnreadApi;
import com.zalmero.app.http.api.main.HomeMessageApi;
import com.zalmero.app.http.model.HttpData;
import com.zalmero.app.manager.MobStart;
import com.zalmero.app.ui.activity.ChatActivity;
import com.zalmero.app.ui.activity.MainActivity;
import com.zalmero.app.ui.adapter.main.MessageAdapter;
import com.zalmero.app.ui.adapter.main.MessageHeadAdapter;
import com.zalmero.app.ui.base.AppActivity;
import com.zalmero.app.ui.base.TitleBarFragment;
import com.zalmero.app.ui.base.action.LoadMoreAction;
import com.zalmero.app.ui.base.action.PageBean;
import com.zalmero.app.widget.layout.MRefreshLayout;
import com.zalmero.app.widget.layout.StatusLayout;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

//消息
public class MessageFragment extends TitleBarFragment<AppActivity> implements LoadMoreAction<HomeMessageApi.DataBean.ListDTO> {
    /**
     * These getters hand the views, adapter and page counter to LoadMoreAction's refresh and
     * paging logic; the view and adapter getters return null until initView has assigned them.
     */
    @Override
    public StatusLayout getStatusLayout() {
        return statusLayout;
    }

    @Override
    public BaseQuickAdapter<HomeMessageApi.DataBean.ListDTO, BaseViewHolder> getAdapter() {
        return messageAdapter;
    }

    @Override
    public PageBean getPageBean() {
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

    private StatusLayout statusLayout;
    private RelativeLayout titleBar;
    private MRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * Reused for every response: loadData clears it and refills it with only that response's items
     * before passing it to showDataSuccess.
     */
    private List<HomeMessageApi.DataBean.ListDTO> dataList = new ArrayList<>();
    private MessageAdapter messageAdapter;
    private MessageHeadAdapter messageHeadAdapter;
    /**
     * Uid of the conversation last opened from the list or header; while non-empty, onResume calls
     * readyMessage, which empties it once the server accepts the read update.
     */
    private String goUid;
    /**
     * Non-empty only after a header item opened a routed URL; onResume consumes it by resetting it
     * to "", reloading page 1 and rechecking the main tab's red dot.
     */
    private String notifier;
    private ImageView ivSetting;
    /**
     * Created once and reused, so every register and unregister call works on the same instance.
     */
    private MessageNormalReceiver receiver;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_message;
    }

    @Override
    protected void initView() {
        setOnClickListener(R.id.ivKeFu, R.id.ivSetting, R.id.tvClearRead);
        statusLayout = findViewById(R.id.statusLayout);
        ivSetting = findViewById(R.id.ivSetting);
        titleBar = findViewById(R.id.titleBar);
        refreshLayout = findViewById(R.id.refreshLayout);
        recyclerView = findViewById(R.id.recyclerView);
        // Pads the status layout by the status bar height so the title bar sits below the system
        // bar.
        ImmersionBar.setTitleBar(getActivity(), statusLayout);
        titleBar.setVisibility(View.VISIBLE);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // A list tap records goUid before starting ChatActivity, so that returning to this
        // fragment marks that conversation read.
        messageAdapter = new MessageAdapter(new MessageAdapter.ItemLinstener() {
            @Override
            public void onItemClick(int position, HomeMessageApi.DataBean.ListDTO bean) {
                MobStart.event(getAttachActivity(), "InterLgt_SY_XXLB_DJXX_C");
                goUid = bean.getUid();
                Intent intent = new Intent(getActivity(), ChatActivity.class);
                intent.putExtra("uid", bean.getUid());
                startActivity(intent);
            }

            @Override
            public void onDeleteClick(int position, HomeMessageApi.DataBean.ListDTO bean) {
                deleteMessage(position, bean.getUid());
            }
        });
        recyclerView.setAdapter(messageAdapter);
        // Refresh and load-more both call loadData; which page is fetched depends only on the page
        // held in pageRequestBean.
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
        initPush();
    }

    @Override
    protected void initData() {
        showStatusLoading();
        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers the receiver on every resume because onPause unregisters it.
        initPush();
        // goUid wins: if both goUid and notifier are set, only readyMessage runs and notifier
        // stays set until a later resume.
        if (!TextUtils.isEmpty(goUid)) {
            readyMessage();
        } else {
            if (!TextUtils.isEmpty(notifier)) {
                notifier = "";
                pageRequestBean.setPage(1);
                loadData();
                ((MainActivity) getAttachActivity()).checkRedDot();
            }
        }
    }

    @Override
    public boolean isStatusBarEnabled() {
        return true;
    }

    public void initPush() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("normal message");
        filter.addAction("notify");
        if (receiver == null) {
            receiver = new MessageNormalReceiver();
        }
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
        ContextCompat.registerReceiver(getAttachActivity(), receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    class MessageNormalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both actions are handled the same way: back to page 1 and reload.
            pageRequestBean.setPage(1);
            loadData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        getAttachActivity().unregisterReceiver(receiver);
    }

    public void loadData() {
        EasyHttp.post(this).api(new HomeMessageApi().setPage(pageRequestBean.getPage())).request(new OnHttpListener<HttpData<HomeMessageApi.DataBean>>() {
            @Override
            public void onSucceed(HttpData<HomeMessageApi.DataBean> result) {

                // A response without data switches to the empty state and leaves the adapter's
                // current rows as they are.
                if (result.getData() == null) {
                    showStatusEmpty();
                    return;
                }

                try {
                    showStatusComplete();

                    dataList.clear();
                    // Page 1 also carries screen-wide state. The unread flag saved under
                    // "main_tab"/"readMessage" is true when unreadNum is 0 or less, so 0 stores
                    // true and 3 stores false, and MainActivity then rechecks its red dot.
                    if (pageRequestBean.getPage() == 1) {
                        SPUtils.getInstance("main_tab").put("readMessage", result.getData().getUnreadNum() <= 0);
                        if (getAttachActivity() != null) {
                            ((MainActivity) getAttachActivity()).checkRedDot();
                        }
                        // The settings icon shows only when isMessageSet is exactly 1.
                        ivSetting.setVisibility(result.getData().getIsMessageSet() == 1 ? View.VISIBLE : View.GONE);

                        // The old header is removed before the new one is added, so repeated
                        // page-1 loads never stack headers; when topList is null the previous
                        // header stays in place.
                        if (result.getData().getTopList() != null) {
                            messageAdapter.removeAllHeaderView();
                            View headView = LayoutInflater.from(getAttachActivity()).inflate(R.layout.message_headview, null);
                            RecyclerView headRecyclerView = headView.findViewById(R.id.headRecyclerView);
                            messageHeadAdapter = new MessageHeadAdapter(new MessageHeadAdapter.ItemLinstener() {
                                @Override
                                public void onItemClick(int position, HomeMessageApi.DataBean.ListDTO listDTO) {
                                    // A header entry with a URL opens it through the router and
                                    // sets notifier; an entry without one opens the chat like a
                                    // list row and records goUid.
                                    if (!TextUtils.isEmpty(listDTO.getUrl())) {
                                        notifier = "notifier";
                                        Router.start(getAttachActivity(), listDTO.getUrl());
                                    } else {
                                        goUid = listDTO.getUid();
                                        Intent intent = new Intent(getActivity(), ChatActivity.class);
                                        intent.putExtra("uid", listDTO.getUid());
                                        startActivity(intent);
                                    }
                                }

                            });

                            messageHeadAdapter.setNewData(result.getData().getTopList());
                            headRecyclerView.setAdapter(messageHeadAdapter);
                            messageAdapter.addHeaderView(headView);
                        }
                    }

                    if (result.getData().getList() != null && result.getData().getList().size() > 0) {
                        dataList.addAll(result.getData().getList());
                    }

                    // The page number passed on is the one the server returned, not the one
                    // requested.
                    showDataSuccess(dataList, result.getData().getPage());
                } catch (Exception e) {
                    onFail(e);
                }
            }

            @Override
            public void onFail(Exception e) {
                showStatusErrorLayout(new StatusLayout.OnRetryListener() {
                    @Override
                    public void onRetry(StatusLayout layout) {
                        showStatusLoading();
                        // Retry always starts again from page 1.
                        pageRequestBean.setPage(1);
                        loadData();
                    }
                });
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivKeFu:
//              咨询客服
                Router.start(getAttachActivity(), "InterLgt://open/htmlcontainer?url=" + "/message/support?nav=1");
                break;
            case R.id.ivSetting:
//              设置
                Router.start(getActivity(), "InterLgt://open/htmlcontainer?url=" + "message/set?nav=1");
                break;
            case R.id.tvClearRead:
//              全部已读
                readAllMessage();
                break;
        }
    }

    private void readyMessage() {
        // Tells the server the conversation in goUid was read. On failure goUid stays set, so the
        // next onResume tries again.
        EasyHttp.post(this).api(new UpdateUnreadApi().setUid(goUid)).request(new OnHttpListener<HttpData>() {
            @Override
            public void onSucceed(HttpData result) {
                // Cleared before reloading so the next resume does not send the same read update
                // again.
                goUid = "";
                pageRequestBean.setPage(1);
                loadData();
                ((MainActivity) getAttachActivity()).checkRedDot();

            }

            @Override
            public void onFail(Exception e) {
            }
        });
    }

    private void readAllMessage() {
        EasyHttp.post(this).api(new UpdateUnreadAllApi()).request(new OnHttpListener<HttpData>() {
            @Override
            public void onSucceed(HttpData result) {
                // autoRefresh fires the refresh listener, which calls loadData, and the main tab's
                // red dot is cleared at the same time.
                refreshLayout.autoRefresh();
                ((MainActivity) getAttachActivity()).clearRedDot();

            }

            @Override
            public void onFail(Exception e) {
            }
        });
    }

    /**
     * Deletes the conversation on the server and, only after success, removes the row at the
     * position captured when delete was tapped, with no reload from the server.
     */
    private void deleteMessage(int position, String uid) {
        showProgressLoading();
        EasyHttp.post(this).api(new DeleteMessageApi().setUid(uid)).request(new OnHttpListener<HttpData>() {
            @Override
            public void onSucceed(HttpData result) {
                hideProgressLoading();
                messageAdapter.remove(position);
                messageAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(Exception e) {
                hideProgressLoading();
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment becomes visible again the list is reloaded from page 1.
        if (!hidden) {
            Timber.v("FindFragment_visi");
            pageRequestBean.setPage(1);
            loadData();
        }
    }
}
