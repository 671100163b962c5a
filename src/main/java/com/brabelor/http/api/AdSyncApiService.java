/*
 * Retrofit interface for the ad server's four form-encoded POST calls; each returns a Call whose
 * answer Gson parses into BaseResult or a subclass. getPackages returns a package list whose order
 * setPackages must follow, and getAdList returns the ads, banners and points for one partner, user
 * and publisher.
 */
package com.brabelor.http.api;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface AdSyncApiService {

    @FormUrlEncoded
    @POST("api/set_cpi.php")
    Call<BaseResult> setCpi(@Field("ad_no") String adNo, @Field("uid") String uid, @Field("partner_no") String partnerNo,
                            @Field("device_id") String deviceId, @Field("adid") String adId);

    /** target 이 null 이면 보내지 않는다 */
    @FormUrlEncoded
    @POST("api/get_packages.php")
    Call<ResGetPackages> getPackages(@Field("uid") String uid, @Field("adid") String adId, @Field("target") String target);

    /** installed: getPackages 목록 순서대로 설치 여부 ("1"/"0") */
    @FormUrlEncoded
    @POST("api/set_packages.php")
    Call<BaseResult> setPackages(@Field("package_num") int packageNum, @Field("uid") String uid, @Field("adid") String adId,
                                 @Field("installed") String installed);

    @FormUrlEncoded
    @POST("api/get_ad_list.php")
    Call<ResAdList> getAdList(@Field("partner_no") String partnerNo, @Field("uid") String uid, @Field("pub_idx") String pubIdx);
}
