/*
 * Sends only a product id, which Gson writes under the JSON key productId.
 */
package com.belvelor.secret.service.request.shop;

import com.google.gson.annotations.SerializedName;

import lombok.Data;
import lombok.Getter;
import lombok.Setter;

@Data
@Getter
@Setter
public class ShopTimeTokenRequest {

    @SerializedName("productId")
    private String productId;

}
