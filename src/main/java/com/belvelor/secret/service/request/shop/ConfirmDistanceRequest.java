/*
 * Pairs a product id with a latitude and longitude, which Gson writes under the keys productId,
 * lat and lon.
 */
package com.belvelor.secret.service.request.shop;

import com.google.gson.annotations.SerializedName;

import lombok.Data;
import lombok.Getter;
import lombok.Setter;

@Data
@Getter
@Setter
public class ConfirmDistanceRequest {

    @SerializedName("productId")
    private String productId;

    /**
     * This is a boxed Double, so an unset coordinate stays null and Gson leaves it out by default.
     */
    @SerializedName("lat")
    private Double lat;

    @SerializedName("lon")
    private Double lon;
}
