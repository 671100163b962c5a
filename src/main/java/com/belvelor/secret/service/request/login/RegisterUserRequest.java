/*
 * Gson request body with eight string fields, each sent under its @SerializedName key, and Lombok
 * @Data generating accessors, equals, hashCode and toString. Fields never set stay null, and
 * Gson's default configuration leaves nulls out of the JSON.
 */
package com.belvelor.secret.service.request.login;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class RegisterUserRequest {

    @SerializedName("deviceId")
    private String deviceId;

    @SerializedName("gender")
    private String gender;

    @SerializedName("phoneNumber")
    private String phoneNumber;

    @SerializedName("otpToken")
    private String otpToken;

    @SerializedName("ipAddress")
    private String ipAddress;

    @SerializedName("device")
    private String device;

    @SerializedName("os")
    private String os;

    @SerializedName("firebaseToken")
    private String firebaseToken;

}
