/*
 * Builds the brand picker. initData posts HotBrandApi once, and each returned letter group adds a
 * letter header and a five-column grid to the vertical llGroups container, in the order the server
 * sends them. Each grid has its own HomeBrandChildAdapter over that group's list. Tapping a brand
 * starts SelectHomePsListActivity with the brand name as "title" and the pbid, converted to a
 * String, as "pbid"; these are the two extras that activity reads.
 */
package com.zalmero.app.ui.activity;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.http.EasyHttp;
import com.hjq.http.listener.OnHttpListener;
import com.zalmero.app.R;
import com.zalmero.app.http.api.HotBrandApi;
import com.zalmero.app.http.model.HttpData;
import com.zalmero.app.ui.adapter.main.HomeBrandChildAdapter;
import com.zalmero.app.ui.base.AppActivity;
import com.zalmero.app.util.DpUtils;

import java.util.List;

/**
 * All brands from HotBrandApi, one letter group after the other; a brand opens its series list.
 */
public class SelectBrandListActivity extends AppActivity {

    private LinearLayout groupLayout;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_select_brand_list;
    }

    @Override
    protected void initView() {
        showTitle(R.string.scr_brand_title);
        showBackButton();
        groupLayout = findViewById(R.id.llGroups);
    }

    @Override
    protected void initData() {
        showLoadingDialog();
        EasyHttp.post(this).api(new HotBrandApi()).request(new OnHttpListener<HttpData<List<HotBrandApi.Pbrand>>>() {
            @Override
            public void onSucceed(HttpData<List<HotBrandApi.Pbrand>> result) {
                hideLoadingDialog();
                // A success with null data leaves the container empty; the loading dialog is
                // already hidden by the line above.
                if (result.getData() == null) return;
                for (HotBrandApi.Pbrand group : result.getData()) {
                    addGroup(group);
                }
            }

            @Override
            public void onFail(Exception e) {
                hideLoadingDialog();
                showToast(e.getMessage());
            }
        });
    }

    /** The group's letter, then its brands five to a row. */
    private void addGroup(HotBrandApi.Pbrand group) {
        TextView letter = new TextView(this);
        letter.setText(group.getLetter());
        // 12dp in pixels for the sides, half of it for top and bottom; at density 3 this gives
        // 36px and 18px.
        int padding = DpUtils.dp2px(this, 12);
        letter.setPadding(padding, padding / 2, padding, padding / 2);
        letter.setBackgroundResource(R.drawable.scr_bg_group);
        groupLayout.addView(letter);
        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 5));
        // Each grid is its own RecyclerView stacked in one container per letter, so it is kept
        // from handling nested scroll gestures itself.
        recyclerView.setNestedScrollingEnabled(false);
        HomeBrandChildAdapter adapter = new HomeBrandChildAdapter(group.getL());
        adapter.setOnItemClickListener((a, view, position) -> {
            HotBrandApi.Pbrand.LDTO brand = adapter.getItem(position);
            Intent intent = new Intent(this, SelectHomePsListActivity.class);
            intent.putExtra("title", brand.getName());
            // Sent as a String because SelectHomePsListActivity reads it through getString, which
            // returns "" for an extra that is not a String.
            intent.putExtra("pbid", String.valueOf(brand.getPbid()));
            startActivity(intent);
        });
        recyclerView.setAdapter(adapter);
        groupLayout.addView(recyclerView);
    }
}
