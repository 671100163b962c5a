/*
 * Retrofit endpoint definitions for the chat backend: chat connect and cancel, one-time-password
 * request and verification, user registration and check, questions and answers, shop purchases,
 * reports, premium config and availability, status check and startup. Each method takes its
 * headers as a map that @HeaderMap adds to the request. Each method except disconnect sends a
 * @Body object, serialized by the Gson converter set up in RChatServiceProvider. Paths are
 * relative to the provider's base URL. Each method returns a Call that the caller must execute or
 * enqueue before any request is sent.
 */
package com.belvelor.secret.service;

import com.belvelor.secret.service.request.chat.ConnectRequest;
import com.belvelor.secret.service.request.login.CheckUserRequest;
import com.belvelor.secret.service.request.login.OtpRequest;
import com.belvelor.secret.service.request.login.OtpVerifyRequest;
import com.belvelor.secret.service.request.login.RegisterUserRequest;
import com.belvelor.secret.service.request.qna.QuestionRequest;
import com.belvelor.secret.service.request.qna.ReportRequest;
import com.belvelor.secret.service.request.shop.ConfirmDistanceRequest;
import com.belvelor.secret.service.request.shop.ShopPointsRequest;
import com.belvelor.secret.service.request.shop.ShopTimeTokenRequest;
import com.belvelor.secret.service.response.login.OtpResponse;
import com.belvelor.secret.service.response.login.RegisterUserResponse;
import com.belvelor.secret.service.response.login.StartupResponse;
import com.belvelor.secret.service.response.premium.ServiceAvailabilityResponse;
import com.belvelor.secret.service.response.premium.ServiceConfigResponse;
import com.belvelor.secret.service.response.qna.AnswersResponse;
import com.belvelor.secret.service.response.shop.ShopPointsResponse;
import com.belvelor.secret.service.response.shop.ShopTimeTokenResponse;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

public interface RChatService {

    /**
     * Returns the raw ResponseBody unparsed; the caller reads it and must close it afterwards.
     */
    @POST("chat/connect")
    Call<ResponseBody> connectRequest(@Body ConnectRequest connectRequest, @HeaderMap Map<String, String> headers);

    /**
     * Sends no body; Call<Void> means only the status matters, and any response body is discarded.
     */
    @POST("chat/cancel")
    Call<Void> disconnect(@HeaderMap Map<String, String> headers);

    /**
     * Requests a one-time password; the reply parses into OtpResponse.
     */
    @POST("otp")
    Call<OtpResponse> otp(@Body OtpRequest otpRequest, @HeaderMap Map<String, String> headers);

    /**
     * Shares OtpResponse with otp, so both steps parse the same reply shape.
     */
    @POST("verifyOtp")
    Call<OtpResponse> verifyOtp(@Body OtpVerifyRequest otpVerifyRequest, @HeaderMap Map<String, String> headers);

    @POST("user/register")
    Call<RegisterUserResponse> createUser(@Body RegisterUserRequest registerUserRequest, @HeaderMap Map<String, String> headers);

    /**
     * Call<Void>: the outcome is carried only by the HTTP status.
     */
    @POST("user/check")
    Call<Void> checkUser(@Body CheckUserRequest checkUserRequest, @HeaderMap Map<String, String> headers);

    /**
     * GET with headers only; the JSON reply parses into AnswersResponse.
     */
    @GET("qna/answers")
    Call<AnswersResponse> getAnswers(@HeaderMap Map<String, String> headers);

    @POST("qna/question")
    Call<Void> postQuestion(@Body QuestionRequest request, @HeaderMap Map<String, String> headers);

    @POST("shop/points")
    Call<ShopPointsResponse> shopPoints(@Body ShopPointsRequest request, @HeaderMap Map<String, String> headers);

    @POST("shop/timetoken")
    Call<ShopTimeTokenResponse> shopTimeToken(@Body ShopTimeTokenRequest request, @HeaderMap Map<String, String> headers);

    /**
     * Call<Object>: Gson turns whatever JSON comes back into generic maps, lists, strings, doubles
     * or booleans.
     */
    @POST("shop/confirmdistance")
    Call<Object> confirmDistance(@Body ConfirmDistanceRequest request, @HeaderMap Map<String, String> headers);

    /**
     * Call<Void>, like checkUser and postQuestion: success or failure shows only in the status.
     */
    @POST("report")
    Call<Void> reportUser(@Body ReportRequest request, @HeaderMap Map<String, String> headers);

    /**
     * The result of this call fills PremiumFeaturesConfigData maps keyed by String.
     */
    @GET("premium/config")
    Call<ServiceConfigResponse> getPremiumConfig(@HeaderMap Map<String, String> headers);

    @GET("premium/availability")
    Call<ServiceAvailabilityResponse> getPremiumAvailability(@HeaderMap Map<String, String> headers);

    /**
     * Also Call<Object>, so the reply has no fixed type and is parsed generically.
     */
    @GET("statuscheck")
    Call<Object> checkStatus(@HeaderMap Map<String, String> headers);

    @GET("startup")
    Call<StartupResponse> startApp(@HeaderMap Map<String, String> headers);
}
