/*
 * Read-only Gson model of a points reply: a response code, the remaining points as a long, and a
 * purchase token and product id.
 */
package com.belvelor.secret.service.response.shop;

import com.google.gson.annotations.SerializedName;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
public class ShopPointsResponse {

    @SerializedName("responseCode")
    private int responseCode;
    /**
     * Keys missing from the JSON leave the field at 0 for numbers and null for strings.
     */
    @SerializedName("remainingPoints")
    private long remainingPoints;
    @SerializedName("purchaseToken")
    private String purchaseToken;
    @SerializedName("productId")
    private String productId;

}
