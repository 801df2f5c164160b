/*
 * Shows a paged list of find-car entries from FindCarIndexApi, with a model filter opened as a
 * routed page, an area filter shown as a popup, and a publish button. initView wires the views and
 * adapter, and initData registers for EventBus and starts the first load. Every load goes through
 * loadData, which posts the shared findApi request with the current page and passes the list to
 * showDataSuccess. A page-1 response also stores the last id, sends the "findcar" broadcast,
 * refreshes the brand and area lists and rebuilds the area popup. Filter choices, publishing, a
 * "refreshFind" event and becoming visible with red dots all lead back to loadData.
 */
package com.zalmero.app.ui.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.EncodeUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.OnHttpListener;
import com.luck.picture.lib.utils.DensityUtil;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.souche.android.router.core.Callback;
import com.souche.android.router.core.Router;
import com.zalmero.app.R;
import com.zalmero.app.bean.RefreshEvent;
import com.zalmero.app.dialog.HomeFindCityPopup;
import com.zalmero.app.http.api.main.FindCarIndexApi;
import com.zalmero.app.http.model.HttpData;
import com.zalmero.app.manager.MobStart;
import com.zalmero.app.manager.app.AppConfig;
import com.zalmero.app.ui.activity.MainActivity;
import com.zalmero.app.ui.adapter.main.FindAdapter;
import com.zalmero.app.ui.base.AppActivity;
import com.zalmero.app.ui.base.TitleBarFragment;
import com.zalmero.app.ui.base.action.LoadMoreAction;
import com.zalmero.app.ui.base.action.PageBean;
import com.zalmero.app.util.DpUtils;
import com.zalmero.app.widget.layout.MRefreshLayout;
import com.zalmero.app.widget.layout.StatusLayout;
import com.zalmero.app.widget.view.DropdownMenu;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import timber.log.Timber;

public class FindFragment extends TitleBarFragment<AppActivity>implements LoadMoreAction<FindCarIndexApi.DataBean.ListBean> {

    /**
     * One request object is reused for every load, so the page, country, pbid and psid set on it
     * persist across refreshes and load-more calls.
     */
    private FindCarIndexApi findApi = new FindCarIndexApi();
    private DropdownMenu menuCar,menuAddress;

    private LinearLayout menuLayout;
    private BasePopupView areaPopup;

    private FindAdapter findAdapter;
    private StatusLayout statusLayout;

    private MRefreshLayout refreshLayout;

    private RecyclerView recyclerView;

    private LinearLayout roomView;

    /**
     * Menu titles taken from the first page-1 response; defModelName is put back on menuCar when
     * the model filter returns pbid "0".
     */
    private String defModelName,defAreaName;

    private RelativeLayout titleBar ;

    /**
     * These overrides give LoadMoreAction the views, adapter and page state that its helpers used
     * here, initRefreshAndLoadMore and showDataSuccess, work on.
     */
    @Override
    public StatusLayout getStatusLayout() {
        return statusLayout;
    }

    @Override
    public BaseQuickAdapter<FindCarIndexApi.DataBean.ListBean, BaseViewHolder> getAdapter() {
        return findAdapter;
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

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_find;
    }

    @Override
    public boolean isStatusBarEnabled() {
        return true;
    }

    @Override
    protected void initView() {

        menuLayout = findViewById(R.id.menuLayout);
        statusLayout = findViewById(R.id.statusLayout);
        refreshLayout = findViewById(R.id.refreshLayout);
        recyclerView = findViewById(R.id.recyclerView);

        menuCar = findViewById(R.id.menuCar);
        menuCar.setTextBold();
        menuAddress = findViewById(R.id.menuAddress);
        menuAddress.setTextBold();

        titleBar = findViewById(R.id.titleBar);
        roomView = findViewById(R.id.roomView);
        // ImmersionBar pads roomView by the status bar height so the title area sits below it.
        ImmersionBar.setTitleBar(getActivity(), roomView);
        titleBar.setVisibility(View.VISIBLE);

        showStatusLoading();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        findAdapter = new FindAdapter();
        recyclerView.setAdapter(findAdapter);
        setOnClickListener(R.id.menuCar,R.id.menuAddress,R.id.btnPublish);

        // Pull-to-refresh and load-more both call loadData, so the page requested is whatever
        // pageRequestBean holds at that moment.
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

        findAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                MobStart.event(getAttachActivity(),"InterLgt_SY_QGLB_QGXX_C");
                // The tapped entry's URL is opened through Router, and once that page returns a
                // result the row at the position captured at click time is removed.
                Router.parse(findAdapter.getItem(position).getUrl()).call(getActivity(), new Callback() {
                    @Override
                    public void onResult(Map<String, Object> result) {
                        findAdapter.remove(position);
                        findAdapter.notifyDataSetChanged();
                    }
                });

            }
        });
    }

    @Override
    protected void initData() {
        // Registered here and unregistered in onDestroy, so refreshList only receives events
        // between those two calls.
        EventBus.getDefault().register(this);
        Timber.v("HaoRan_注册EventBus");
        showStatusLoading();
        loadData();
    }

    public void loadData(){

        EasyHttp.post(this).api(findApi.setPage(pageRequestBean.getPage())).request(new OnHttpListener<HttpData<FindCarIndexApi.DataBean>>() {
            @Override
            public void onSucceed(HttpData<FindCarIndexApi.DataBean> result) {
                // With null data the empty state is shown and the list is left untouched.
                // showDataSuccess is not reached, so the refresh is ended here.
                if (result.getData()==null){
                    refreshLayout.finishRefresh();
                    showStatusEmpty(R.drawable.base_empty_car);
                    return;
                }
                showStatusComplete();

                // Only first-page responses update the filter state and the stored last id, so a
                // load-more page never resets menus or rebuilds the popup.
                if (pageRequestBean.getPage()==1){
                    SPUtils.getInstance().put(AppConfig.FIND_CAR_LASTID,result.getData().getFindCarLastId());
                    Intent intent = new Intent("findcar");
                    if (!getAttachActivity().isFinishing()){
                        getAttachActivity().sendBroadcast(intent);
                    }
                    // brandList is null only before the first page-1 response, so the server's
                    // model title is applied once and later reloads keep the label the user
                    // picked.
                    if (brandList==null){
                        menuCar.setText(result.getData().getModelTitle());
                        defModelName = result.getData().getModelTitle();
                    }
                    String priceTips = result.getData().getPriceTips();
                    brandList = result.getData().getPbid();
                    // Same rule for the area title: it is set only while areaList is still null.
                    if (areaList==null){
                        menuAddress.setText(result.getData().getAreaTitle());
                        defAreaName = result.getData().getAreaTitle();
                    }

                    areaList = result.getData().getArea();


                    // A new popup is built on each page-1 response so it holds the latest areaList
                    // and countryId; price tips reach the adapter only when the area list is
                    // present.
                    if (areaList!=null){
                        HomeFindCityPopup cityPopup = new HomeFindCityPopup(getAttachActivity(),menuAddress,areaList,findApi.getCountryId());
                        cityPopup.setOnItemClick(new HomeFindCityPopup.OnItemClick() {
                            @Override
                            public void onSelect(String item, int position) {
                                // The selection is read from areaList by position, the country id
                                // on findApi is replaced, and loading restarts at page 1.
                                menuAddress.setText(areaList.get(position).getV() );
                                findApi.setCountryId(areaList.get(position).getK() );
                                showStatusLoading();
                                pageRequestBean.setPage(1);
                                loadData();
                            }
                        });
                        areaPopup = new XPopup.Builder(getActivity())
                                .atView(menuLayout)
                                .maxHeight(DensityUtil.getScreenHeight(getContext())-DpUtils.dip2px(getContext(), 200f))
                                .asCustom(cityPopup);
                        findAdapter.setPriceTips(priceTips);
                    }
                }


                // The list and the page info from the response go to showDataSuccess on both first
                // and later pages.
                showDataSuccess(result.getData().getList(), result.getData().getPage());


            }
            @Override
            public void onFail(Exception e) {
                // A failure replaces the content with the error layout, and retrying always
                // restarts from page 1 with the current filters.
                showStatusErrorLayout(new StatusLayout.OnRetryListener() {
                    @Override
                    public void onRetry(StatusLayout layout) {
                        showStatusLoading();
                        pageRequestBean.setPage(1);
                        loadData();
                    }
                });
            }
        });

    }

    /**
     * Both lists stay null until the first page-1 response, and that null check is what marks the
     * first load above.
     */
    private List<FindCarIndexApi.DataBean.BrandBean> brandList;
    private List<FindCarIndexApi.DataBean.AreaBean> areaList;
    @Override
    public void onClick(View view) {

        switch (view.getId()){

            case R.id.menuCar:
                // Until a response supplies a non-empty brand list, tapping the model menu does
                // nothing.
                if (brandList == null || brandList.size() <= 0) {
                    return;
                }
                MobStart.event(getAttachActivity(),"InterLgt_SY_QGLB_CXSX_C");
                // The route carries two encoded parameters: the filter page path with the current
                // countryId, and the brand list serialized to JSON.
                Router.parse("InterLgt://open/htmlcontainer?url=" + EncodeUtils.urlEncode("findcar/filterPbList?nav=1&countryId="+findApi.getCountryId()) + "&content=" + EncodeUtils.urlEncode(GsonUtils.toJson(brandList)) )
                        .call(getActivity(), new Callback(){
                            public void onResult(Map<String, Object> result) {
                                // On "success" the content map gives the chosen ids, and appending
                                // "" turns them into strings whatever type the map holds.
                                if (result.get("status").equals("success")){
                                    Map map = (Map) result.get("content");
                                    String pbid = map.get("pbid")+"";
                                    String psid = map.get("psid")+"";
                                    String pbname = (String) map.get("pbname");
                                    String psname = (String) map.get("psname");
                                    findApi.setPbid(pbid);
                                    findApi.setPsid(psid);

                                    // The label follows the choice: pbid "0" restores the default
                                    // title, otherwise psid "0" shows the brand name, and any
                                    // other psid shows the series name.
                                    if (TextUtils.equals(pbid,"0")){
                                        menuCar.setText(defModelName);
                                    }else{
                                        if (TextUtils.equals(psid,"0")){
                                            menuCar.setText(pbname);
                                        }else{
                                            menuCar.setText(psname);
                                        }
                                    }
                                }

                                // The reload runs even when the status is not "success", and
                                // autoRefresh reaches loadData through the onRefresh listener.
                                showStatusLoading();
                                refreshLayout.autoRefresh();

                            }
                        });
                break;
            case R.id.menuAddress:
                MobStart.event(getAttachActivity(),"InterLgt_SY_QGLB_DQSX_C");
                // The popup exists only after a page-1 response that carried a non-null area list,
                // so earlier taps only log the event.
                if (areaPopup!=null) {
                    areaPopup.show();
                }
                break;
            case R.id.btnPublish:
                MobStart.event(getAttachActivity(),"InterLgt_SY_QGLB_FB_C");
                // The publish page opens only through the AppConfig.auth callback for "FBQG", and
                // any result it returns reloads the list from page 1.
                AppConfig.auth(getActivity(), "FBQG",new Callback(){
                    public void onResult(Map<String, Object> result) {
                        Router.parse("InterLgt://open/htmlcontainer?url=" + EncodeUtils.urlEncode("findcar/publish?nav=0") ).call(getActivity(), new Callback(){
                            public void onResult(Map<String, Object> result) {
                                Timber.v("HaoRan_Refresh_find"+result.toString());
                                getPageBean().setPage(1);
                                loadData();
                            }
                        });
                    }
                });

                break;
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }

    @Subscribe
    public void refreshList(RefreshEvent event){

        // Only events whose key is "refreshFind" reload the list, and always from page 1.
        if (event.getKey().equals("refreshFind")){
            Timber.v("HaoRan_Event_Refresh_find");
            getPageBean().setPage(1);
            loadData();
        }

    }
    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        if (!hidden)
        {
            Timber.v("FindFragment_visi");
            // On becoming visible the host is cast to MainActivity; a positive redDotNumber
            // scrolls to the top and starts a refresh.
            if (((MainActivity)getActivity()).redDotNumber>0){
                recyclerView.scrollToPosition(0);
                refreshLayout.autoRefresh();
            }
        }
    }

}
