/*
 * Request body for a chat connect call, serialized by Gson under the @SerializedName keys, with
 * Lombok @Data generating the accessors.
 */
package com.belvelor.secret.service.request.chat;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class ConnectRequest {

    @SerializedName("genderFilter")
    private String genderFilter;

    @SerializedName("distanceFilter")
    private String distanceFilter;

    /**
     * Boxed Doubles let lat and lon stay null when no location is set.
     */
    @SerializedName("lat")
    private Double lat;

    @SerializedName("lon")
    private Double lon;

}
