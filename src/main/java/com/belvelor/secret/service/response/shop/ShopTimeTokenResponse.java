/*
 * Read-only Gson model of a time-token reply: points and time remaining, a start time and a
 * response code.
 */
package com.belvelor.secret.service.response.shop;

import com.google.gson.annotations.SerializedName;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
public class ShopTimeTokenResponse {

    @SerializedName("pointsRemaining")
    private long pointsRemaining;
    /**
     * Missing keys leave these long fields at 0, so a zero cannot be told apart from an absent
     * value.
     */
    @SerializedName("timeRemaining")
    private long timeRemaining;
    @SerializedName("startTime")
    private long startTime;
    @SerializedName("responseCode")
    private int responseCode;

}
