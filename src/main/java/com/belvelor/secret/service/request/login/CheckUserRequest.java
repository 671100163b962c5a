/*
 * Gson request body holding a single userId, with Lombok-generated accessors.
 */
package com.belvelor.secret.service.request.login;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class CheckUserRequest {

    @SerializedName("userId")
    private String userId;
}
