/*
 * Bundles a purchase's product id, order id, token, raw data, signature and time into one object
 * that Gson serializes.
 */
package com.belvelor.secret.service.request.shop;

import com.google.gson.annotations.SerializedName;

import lombok.Data;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Data
public class ShopPointsRequest {

    @SerializedName("productId")
    private String productId;

    @SerializedName("signature")
    private String signature;

    @SerializedName("orderId")
    private String orderId;

    @SerializedName("purchaseToken")
    private String purchaseToken;

    @SerializedName("purchaseData")
    private String purchaseData;

    /**
     * This is a boxed Long, so an unset purchase time stays null instead of 0 and Gson omits it.
     */
    @SerializedName("purchaseTime")
    private Long purchaseTime;


}
