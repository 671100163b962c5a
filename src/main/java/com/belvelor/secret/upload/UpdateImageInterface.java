/*
 * Retrofit declaration of an HTTP PUT to a full URL supplied on each call, sending the raw request
 * body and ignoring any response body.
 */
package com.belvelor.secret.upload;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.PUT;
import retrofit2.http.Url;

public interface UpdateImageInterface {

    @PUT
    Call<Void> updateImage(@Url String url, @Body RequestBody file);

}
