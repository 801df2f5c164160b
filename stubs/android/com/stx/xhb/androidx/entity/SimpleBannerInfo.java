// Stand-in for XBanner's SimpleBannerInfo (com.stx.xhb.androidx), which no registry serves: a banner model
// without a title.
package com.stx.xhb.androidx.entity;

public abstract class SimpleBannerInfo implements BaseBannerInfo {

    @Override
    public String getXBannerTitle() {
        return null;
    }
}
