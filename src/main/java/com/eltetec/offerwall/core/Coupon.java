/*
 * Serializable holder of one ticket-shop product. It is filled through setters and read through
 * getters, several of which use other names than their fields.
 */
package com.eltetec.offerwall.core;

import com.eltetec.offerwall.R;

import java.io.Serializable;

/**
 * A ticket-shop product (prod_list / prod_view): number, type, brand, name, image, price in points.
 */
public class Coupon implements Serializable {
    /**
     * Product number, read back through getIndex.
     */
    private int couponNo;
    /**
     * Read back through getType.
     */
    private int productType;
    private String brand;
    private String name;
    /**
     * Image URL, read back through getImageUrl.
     */
    private String image;
    /**
     * Price in points, read back through getPoint.
     */
    private int minusPoint;
    private String description;

    public void setCouponNo(int couponNo) {
        this.couponNo = couponNo;
    }

    public void setProductType(int productType) {
        this.productType = productType;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setMinusPoint(int minusPoint) {
        this.minusPoint = minusPoint;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getIndex() {
        return couponNo;
    }

    public int getType() {
        return productType;
    }

    public String getBrand() {
        return brand;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return image;
    }

    public int getPoint() {
        return minusPoint;
    }

    public String getDescription() {
        return description;
    }

    /** Picture of the offerwall's own (first) coupon, which has no image URL. */
    public int getBackgroundResId() {
        // A fixed drawable, the same for every coupon whatever its fields hold.
        return R.drawable.ic_eltetec_ticket_coupon;
    }
}
