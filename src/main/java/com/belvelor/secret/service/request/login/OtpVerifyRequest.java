/*
 * Gson request body pairing an otp value with a phoneNumber, serialized under those keys, with
 * Lombok-generated getters and setters.
 */
package com.belvelor.secret.service.request.login;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class OtpVerifyRequest {

    @SerializedName("otp")
    private String otp;
    @SerializedName("phoneNumber")
    private String phoneNumber;
}
