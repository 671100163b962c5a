/*
 * Gson fills code, message and otpToken from the JSON keys of the same names, and any key missing
 * from the reply leaves its field null.
 */
package com.belvelor.secret.service.response.login;

import com.google.gson.annotations.SerializedName;

import lombok.Data;
import lombok.Getter;
import lombok.Setter;

@Data
@Getter
@Setter
public class OtpResponse {

    @SerializedName("code")
    private String code;

    @SerializedName("message")
    private String message;

    @SerializedName("otpToken")
    private String otpToken;

}
