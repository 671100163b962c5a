/*
 * Gson reads the remaining points, the time remaining and a start time from a JSON reply as
 * primitive longs.
 */
package com.belvelor.secret.service.response.premium;

import com.google.gson.annotations.SerializedName;

import lombok.Data;
import lombok.Getter;
import lombok.Setter;

@Data
@Getter
@Setter
public class ServiceAvailabilityResponse {

    /**
     * Each of these fields is a primitive long, so a key missing from the reply leaves its field
     * at 0.
     */
    @SerializedName("remainingPoints")
    private long remainingPoints;

    @SerializedName("timeRemaining")
    private long timeRemaining;

    @SerializedName("startTime")
    private long startTime;



}
