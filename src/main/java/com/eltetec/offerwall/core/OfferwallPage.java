/*
 * Holds one parsed shop page as a plain mutable holder: a parser fills it through the setters and
 * screens read it through the getters, with no checks or copying in between.
 */
package com.eltetec.offerwall.core;

import java.util.ArrayList;
import java.util.List;

/**
 * The ticket shop page (offer_total_point_prod_list.pin): products, banners, the big banner and the point total.
 */
public class OfferwallPage {
    /**
     * Both lists start empty, so a page whose response had no products or banners still returns a
     * list; passing null to a setter removes that guarantee.
     */
    private List<Coupon> coupons = new ArrayList<>();
    private List<BannerItem> banners = new ArrayList<>();
    private String bigBannerImage;
    private String bigBannerUrl;
    /**
     * Stays 0 until setTotalPoint is called.
     */
    private int totalPoint;

    public void setCoupons(List<Coupon> coupons) {
        this.coupons = coupons;
    }

    public void setBanners(List<BannerItem> banners) {
        this.banners = banners;
    }

    public void setBigBannerImage(String bigBannerImage) {
        this.bigBannerImage = bigBannerImage;
    }

    public void setBigBannerUrl(String bigBannerUrl) {
        this.bigBannerUrl = bigBannerUrl;
    }

    public void setTotalPoint(int totalPoint) {
        this.totalPoint = totalPoint;
    }

    public List<Coupon> getCoupons() {
        return coupons;
    }

    public List<BannerItem> getBanners() {
        return banners;
    }

    public String getBigBannerImage() {
        return bigBannerImage;
    }

    public String getBigBannerUrl() {
        return bigBannerUrl;
    }

    public int getTotalPoint() {
        return totalPoint;
    }

}
