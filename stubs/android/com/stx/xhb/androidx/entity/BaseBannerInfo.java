// Stand-in for XBanner's BaseBannerInfo (com.stx.xhb.androidx), which no registry serves: a banner model.
package com.stx.xhb.androidx.entity;

public interface BaseBannerInfo {

    Object getXBannerUrl();

    String getXBannerTitle();
}
