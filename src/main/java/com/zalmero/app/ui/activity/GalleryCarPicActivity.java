/*
 * Shows a car's pictures as swipeable pages. initData posts CarPicApi with the car id and type
 * from the extras under a loading dialog; on success showPics builds one Glide-loaded ImageView
 * per URL, hands them to the pager and keeps the title in step with the selected page. A failure
 * shows the error's message.
 */
package com.zalmero.app.ui.activity;

import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.OnHttpListener;
import com.zalmero.app.R;
import com.zalmero.app.http.api.car.CarPicApi;
import com.zalmero.app.http.model.HttpData;
import com.zalmero.app.ui.adapter.chat.FaceVPAdapter;
import com.zalmero.app.ui.base.AppActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of car "infoId" (of "infotype") from the server, one per page, opened at
 * "position"; the title shows the page number.
 */
public class GalleryCarPicActivity extends AppActivity {

    private ViewPager viewPager;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_gallery_car_pic;
    }

    @Override
    protected void initView() {
        showBackButton();
        viewPager = findViewById(R.id.viewPager);
    }

    @Override
    protected void initData() {
        showLoadingDialog();
        CarPicApi api = new CarPicApi().setInfoId(getString("infoId")).setInfotype(getString("infotype"));
        EasyHttp.post(this).api(api).request(new OnHttpListener<HttpData<CarPicApi.DataBean>>() {
            @Override
            public void onSucceed(HttpData<CarPicApi.DataBean> result) {
                hideLoadingDialog();
                // A reply without data or pics only closes the dialog and leaves the pager empty.
                if (result.getData() == null || result.getData().getPics() == null) return;
                showPics(result.getData().getPics());
            }

            @Override
            public void onFail(Exception e) {
                hideLoadingDialog();
                showToast(e.getMessage());
            }
        });
    }

    private void showPics(List<String> pics) {
        List<View> views = new ArrayList<>();
        for (String pic : pics) {
            ImageView imageView = new ImageView(this);
            Glide.with(this).load(pic).into(imageView);
            views.add(imageView);
        }
        viewPager.setAdapter(new FaceVPAdapter(views));
        // Each page change rewrites the title as page/count, e.g. the third of 5 pictures shows
        // "3/5".
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showTitle((position + 1) + "/" + views.size());
            }
        });
        viewPager.setCurrentItem(getInt("position", 0), false);
        // Set here too, since opening at the requested page may not fire onPageSelected (page 0 is
        // already current); reading getCurrentItem makes the title match the page the pager
        // actually shows.
        showTitle((viewPager.getCurrentItem() + 1) + "/" + views.size());
    }
}
