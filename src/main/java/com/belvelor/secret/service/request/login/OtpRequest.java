/*
 * Gson request body holding only phoneNumber, with accessors generated by Lombok @Data.
 */
package com.belvelor.secret.service.request.login;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class OtpRequest {

    @SerializedName("phoneNumber")
    private String phoneNumber;
}
