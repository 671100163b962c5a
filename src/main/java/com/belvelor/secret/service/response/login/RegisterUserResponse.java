/*
 * Gson reads gender, secret, token, a response code and a response message from a JSON reply into
 * this object.
 */
package com.belvelor.secret.service.response.login;

import com.google.gson.annotations.SerializedName;

import lombok.Data;
import lombok.Getter;
import lombok.Setter;

@Data
@Getter
@Setter
public class RegisterUserResponse {

    @SerializedName("gender")
    private String gender;

    @SerializedName("secret")
    private String secret;

    @SerializedName("token")
    private String token;


    /**
     * This is a primitive int, so a reply without responseCode leaves it at 0 instead of null.
     */
    @SerializedName("responseCode")
    private int responseCode;

    @SerializedName("responseMessage")
    private String responseMessage;

}
