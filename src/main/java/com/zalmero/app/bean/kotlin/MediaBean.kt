package com.zalmero.app.bean.kotlin

import com.stx.xhb.androidx.entity.SimpleBannerInfo

// One page of the media preview: url and type ("video" or an image)
class MediaBean(var url: String? = null, var type: String? = null) : SimpleBannerInfo() {
    override fun getXBannerUrl(): Any? = url
}
