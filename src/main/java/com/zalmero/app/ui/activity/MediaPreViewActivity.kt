/*
 * Shows a full-screen, swipeable gallery of media items that arrive as a JSON array, opening at a
 * requested position. initView reads the "position" and "mediaArray" values, parses the array into
 * mediaList and then calls initBanner. initBanner gives XBanner an adapter that loads each item's
 * url through Glide into a LargeImageView. It keeps the pager hidden briefly before jumping to
 * mediaIndex, and a page listener keeps mediaIndex on the page in view. createStatusBarConfig
 * hides the system bars.
 */
package com.zalmero.app.ui.activity

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import android.widget.ImageView

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.blankj.utilcode.util.GsonUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.shizhefei.view.largeimage.LargeImageView
import com.stx.xhb.androidx.XBanner
import com.stx.xhb.androidx.XBannerViewPager
import com.zalmero.app.R
import com.zalmero.app.bean.kotlin.MediaBean
import com.zalmero.app.ui.base.AppActivity

class MediaPreViewActivity : AppActivity() {

    /**
     * Stays an empty list when "mediaArray" is empty, and initBanner then configures nothing.
     */
    private var mediaList: List<MediaBean> = mutableListOf()

    /**
     * Starting page taken from "position", then overwritten on every page selection.
     */
    var mediaIndex: Int = 0

    lateinit var ivBack: ImageView

    lateinit var mBanner: XBanner

    private var mBannerViewPager: XBannerViewPager? = null

    override fun getContentViewId(): Int {
        return R.layout.activity_media_preview
    }

    override fun initData() {
    }

    override fun initView() {
        mediaIndex = getInt("position", 0)
        // takeIf skips parsing for an empty string, so mediaList keeps its empty default.
        getString("mediaArray").takeIf { it.isNotEmpty() }?.also {
            // Gson needs a Type that carries the element class to build MediaBean objects instead
            // of generic maps.
            val type = GsonUtils.getListType(MediaBean::class.java)
            mediaList = GsonUtils.fromJson(it, type)
        }

        mBanner = findViewById(R.id.banner)
        ivBack = findViewById(R.id.ivBack)
        ivBack.setOnClickListener {
            finish()
        }

        initBanner()
    }

    private fun initBanner() {
        mediaList?.also {
            if (it.size > 0) {
                mBanner.setAutoPlayAble(false)
                mBanner.loadImage(object : XBanner.XBannerAdapter {
                    override fun loadBanner(
                        banner: XBanner?,
                        model: Any?,
                        view: View,
                        position: Int
                    ) {
                        // The model is one of the mediaList elements handed to setBannerData.
                        val bean = model as MediaBean
                        val imageView: LargeImageView = view.findViewById(R.id.image_view)
                        val url = bean.url
                        // The request is bound to the application context, so its lifecycle is the
                        // application's rather than this activity's.
                        Glide.with(applicationContext)
                            .asBitmap()
                            .load(url)
                            .into(object : CustomTarget<Bitmap>() {
                                override fun onResourceReady(
                                    resource: Bitmap,
                                    transition: Transition<in Bitmap>?
                                ) {
                                    imageView.setImage(resource)
                                }

                                override fun onLoadCleared(placeholder: Drawable?) {
                                }

                            })
                        // Only items whose type is not "video" are made visible here; video items
                        // keep the visibility the layout gives the view.
                        if (!TextUtils.equals(bean.type, "video")) {
                            imageView.visibility = View.VISIBLE
                        }
                    }
                })
                mBanner.setBannerData(R.layout.gallery_image_layout, mediaList)
                mBannerViewPager = mBanner.viewPager
                // The guard below requires mediaIndex to be a valid page; for example, position 5
                // with three items skips the delayed step.
                mBannerViewPager?.visibility = View.GONE
                if (mBannerViewPager != null && mediaIndex < mediaList.size) {
                    // Show the pager at the requested page after a short delay
                    mBannerViewPager?.postDelayed({
                        mBannerViewPager?.setVisibility(View.VISIBLE)
                        mBannerViewPager?.currentItem = mediaIndex
                    }, 100)

                }
                mBanner.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                    override fun onPageScrolled(
                        position: Int,
                        positionOffset: Float,
                        positionOffsetPixels: Int
                    ) {
                    }

                    override fun onPageScrollStateChanged(state: Int) {
                    }

                    // Keeps mediaIndex on the page the user has swiped to.
                    override fun onPageSelected(currentItem: Int) {
                        mediaIndex = currentItem
                    }

                })
                mBanner.onPageSelected(mediaIndex)
            }
        }
    }

    private fun downLoadImage() {
    }

    // Returns the child view of the current page, with children ordered by their left edge
    fun getCurChild_vp(vp: ViewPager): View? {
        val childCount = vp.childCount //获取子view数量
        // The !! throws if the pager has no adapter yet.
        val adapter: PagerAdapter = vp.getAdapter()!!
        val count = adapter.count //获取页面数量
        var curItem = vp.currentItem
        // With fewer children than a full window of offscreenPageLimit*2+1, the current page's
        // slot is its own index near the start, otherwise offscreenPageLimit. For example, with
        // limit 1, five pages, two children and currentItem 4, the slot becomes 1, while with
        // currentItem 0 it stays 0.
        if (childCount < vp.offscreenPageLimit * 2 + 1) {
            if (childCount != count && curItem - vp.offscreenPageLimit >= 0) {
                curItem = vp.offscreenPageLimit
            }
        } else {
            curItem = vp.offscreenPageLimit
        }
        val childViews = ArrayList<View>()
        for (i in 0 until childCount) {
            val childView = vp.getChildAt(i)
            childViews.add(childView)
        }
        // Sorting by left edge puts the children in on-screen order, so the slot index matches
        // page order.
        childViews.sortWith(
            Comparator { v1, v2 ->
                if (v1.left > v2.left) {
                    1
                } else if (v1.left < v2.left) {
                    -1
                } else {
                    0
                }
            })

        // Returns null when the computed slot is past the last child.
        return if (childViews.size > curItem) childViews[curItem] else null
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Adds hiding of the status and navigation bars to the base configuration.
     */
    override fun createStatusBarConfig(): ImmersionBar {
        return super.createStatusBarConfig()
            .hideBar(BarHide.FLAG_HIDE_BAR)
    }
}
