/*
 * Public entry point of an offerwall SDK. Each open or create method first saves the user data
 * through DeviceInfo and writes the chosen colours and list type to shared preferences, then
 * starts AdActivity or returns an AdTabFragment. getPoint and usePoint send point requests through
 * ApiClient, cache the returned balance in DeviceInfo, and report to a listener. The report
 * carries a hash built from the user id, the point value and a per-call transaction key.
 * isValidTransaction rebuilds that hash so a caller can check a listener result against the key
 * the call returned.
 */
package kr.mibemex.offerwall_sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Base64;

import androidx.annotation.Keep;
import androidx.fragment.app.Fragment;

import java.util.Calendar;

import kr.mibemex.offerwall_sdk.device.DeviceInfo;
import kr.mibemex.offerwall_sdk.util.HashUtil;
import kr.mibemex.offerwall_sdk.util.ResourceUtils;
import kr.mibemex.offerwall_sdk.network.ApiCallback;
import kr.mibemex.offerwall_sdk.network.ApiClient;
import kr.mibemex.offerwall_sdk.network.ApiRequest;
import kr.mibemex.offerwall_sdk.network.ApiResponse;
import kr.mibemex.offerwall_sdk.screens.ads.AdActivity;
import kr.mibemex.offerwall_sdk.screens.ads.AdTabFragment;

@Keep
public final class IveOfferwall {
    public static final String TAG = "IveOfferWall";

    @Keep
    public enum Sex {
        NONE,
        MALE,
        FEMALE
    }

   /**
    * The operation name goes into the transaction key, so a read and a use made in the same
    * millisecond get different keys.
    */
   public enum Op {
       GET_POINT,
       USE_POINT
   }

    @Keep
    public static class UserData {

        private String mUserId;
        /**
         * When the setters are never called, age stays 0 and sex stays Sex.NONE.
         */
        private int mAge = 0;
        private Sex mSex = Sex.NONE;

        public UserData(String userId) {
            mUserId = userId;
        }

        public String getUserId() {
            return mUserId;
        }

        public void setAge(int age) {
            this.mAge = age;
        }

        public int getAge() {
            return mAge;
        }

        public void setSex(Sex sex) {
            this.mSex = sex;
        }

        public Sex getSex() {
            return mSex;
        }
    }

    /**
     * Builds a default style from the SDK's resource colours and passes it on.
     */
    public static void openActivity(Activity activity, UserData userData){
        openActivity(activity, userData, makeDefaultStyle(activity));
    }

    public static void openActivity(Activity activity, UserData userData, IveOfferwallStyle style){

        // User data and style are stored before the activity is started, so both are already saved
        // by the time the launch is requested.
        DeviceInfo.getInstance().saveUserData(activity, userData);

        setStyle(activity, style);

        Intent intent = new Intent(activity, AdActivity.class);
        activity.startActivity(intent);
    }

    public static void openActivityForResult(Activity activity, UserData userData, int requestCode){
        openActivityForResult(activity, userData, requestCode, makeDefaultStyle(activity));
    }

    public static void openActivityForResult(Activity activity, UserData userData, int requestCode, IveOfferwallStyle style){

        DeviceInfo.getInstance().saveUserData(activity, userData);

        setStyle(activity, style);

        Intent intent = new Intent(activity, AdActivity.class);
        // The result comes back to the caller's onActivityResult under requestCode.
        activity.startActivityForResult(intent, requestCode);
    }

    public static Fragment createFragment(Context context, UserData userData){
        return createFragment(context, userData, makeDefaultStyle(context));
    }

    public static Fragment createFragment(Context context, UserData userData, IveOfferwallStyle style){
        // This follows the same order as openActivity: user data and style are saved before the
        // fragment is created.
        DeviceInfo.getInstance().saveUserData(context, userData);

        setStyle(context, style);

        return AdTabFragment.newInstance("");
    }

   public static String getPoint(Context context, String userId, GetPointListener listener){
        // The key is made before the request so that it can be returned to the caller and also
        // used in both callbacks.
        final String transactionKey = makeTransactionKey(userId, Op.GET_POINT);

       // The id is stored first, and the uid parameter below reads it back from DeviceInfo.
       DeviceInfo.getInstance().setUserId(context, userId);
       ApiRequest request = new ApiRequest.Builder("/sdk/media_user/get_point", ApiRequest.HttpMethod.GET)
               .addParam("appcode", DeviceInfo.getInstance().getAppCode(context))
               .addParam("uid", DeviceInfo.getInstance().getUserId(context))
               .addParam("dvc", DeviceInfo.getInstance().getDeviceId())
               .build();

       ApiClient client = new ApiClient(context);
       client.send(request, new ApiCallback.Listener() {
           @Override
           public void onIveApiFail(ApiRequest request, ApiResponse response) {

               // On failure, the cached balance is reset to 0 and the hash covers 0, so
               // isValidTransaction(userId, 0, key, hash) holds.
               DeviceInfo.getInstance().setPoint(0);
               String hash = makeHash(userId, 0, transactionKey);

               if( listener != null ){
                   listener.onGetPointComplete(false, 0, response.message, hash);
               }
           }

           @Override
           public void onIveApiSuccess(ApiRequest request, ApiResponse response) {
               String point = response.getValue("point");

               // If "point" is missing or not a number, Long.parseLong throws
               // NumberFormatException before the cache or the listener is touched.
               long pointL = Long.parseLong(point);
               DeviceInfo.getInstance().setPoint(pointL);
               // The hash uses the userId parameter rather than the id read back from DeviceInfo.
               String hash = makeHash(userId, pointL, transactionKey);

               if( listener != null ){
                   listener.onGetPointComplete(true, pointL, "", hash);
               }
           }
       });

       // The returned key does not depend on whether the callbacks have run yet.
       return transactionKey;
    }

    public interface GetPointListener {
        void onGetPointComplete(boolean isSuccess, long point, String errMessage, String hash);
    }

    public static String usePoint(Context context, String userId, int point, UsePointListener listener){
        final String transactionKey = makeTransactionKey(userId, Op.USE_POINT);

        DeviceInfo.getInstance().setUserId(context, userId);
        ApiRequest request = new ApiRequest.Builder("/sdk/media_user/use_point", ApiRequest.HttpMethod.POST)
                .addParam("appcode", DeviceInfo.getInstance().getAppCode(context))
                .addParam("uid", DeviceInfo.getInstance().getUserId(context))
                .addParam("dvc", DeviceInfo.getInstance().getDeviceId())
                .addParam("point", String.valueOf(point))
                .build();

        ApiClient client = new ApiClient(context);
        client.send(request, new ApiCallback.Listener() {
            @Override
            public void onIveApiFail(ApiRequest request, ApiResponse response) {

                // Unlike getPoint, a failure here reports the last cached balance instead of
                // resetting it. This local point shadows the requested amount.
                long point = DeviceInfo.getInstance().getPoint();
                String hash = makeHash(userId, point, transactionKey);

                if( listener != null ){
                    listener.onUsePointComplete(false, point, response.message, hash);
                }
            }

            @Override
            public void onIveApiSuccess(ApiRequest request, ApiResponse response) {
                String strPoint = response.getValue("point");

                // The value the server returns under "point" replaces the cached balance, not the
                // requested amount.
                long point = Long.parseLong(strPoint);
                DeviceInfo.getInstance().setPoint(point);

                String hash = makeHash(userId, point, transactionKey);

                if( listener != null ){
                    listener.onUsePointComplete(true, point, "", hash);
                }
            }
        });

        return transactionKey;
    }

    public interface UsePointListener {
        void onUsePointComplete(boolean isSuccess, long point, String errMessage, String hash);
    }

    /**
     * The hash is rebuilt from the same three values, so the check passes only if userId, point
     * and key all match the ones used in the callback.
     */
    public static boolean isValidTransaction(String userId, long point, String transactionKey, String hash){
        String validHash = makeHash(userId, point, transactionKey);
        return validHash.equals(hash);
    }

    /**
     * Fills all seven colour keys from SDK resources, and the type stays NORMAL.
     */
    private static IveOfferwallStyle makeDefaultStyle(Context context){

      Resources res = context.getResources();
      IveOfferwallStyle style = new IveOfferwallStyle();
      style.setColor(IveOfferwallStyle.Color.STATUS_BAR, res.getColor(R.color.kr_mibemex_offerwall_sdk_colorPrimaryDark));
      style.setColor(IveOfferwallStyle.Color.TOOL_BAR_BG, res.getColor(R.color.kr_mibemex_offerwall_sdk_colorPrimary));
      style.setColor(IveOfferwallStyle.Color.TOOL_BAR_TEXT, res.getColor(R.color.kr_mibemex_offerwall_sdk_colorIndex01));
      style.setColor(IveOfferwallStyle.Color.BUTTON_BG, res.getColor(R.color.kr_mibemex_offerwall_sdk_colorIndex03));
      style.setColor(IveOfferwallStyle.Color.BUTTON_TEXT, res.getColor(R.color.kr_mibemex_offerwall_sdk_colorIndex01));
      style.setColor(IveOfferwallStyle.Color.ACCENT_TEXT, res.getColor(R.color.kr_mibemex_offerwall_sdk_colorIndex03));
      style.setColor(IveOfferwallStyle.Color.TAB_INDICATOR, res.getColor(R.color.kr_mibemex_offerwall_sdk_colorAccent));

      return style;
    }

    private static void setStyle(Context context, IveOfferwallStyle style){

        Resources res = context.getResources();
        SharedPreferences.Editor editor = ResourceUtils.getEditor(context);
        // For each key, the style's own colour is written, or the resource default when the style
        // lacks that key, so a partly filled style still stores a full set.
        editor.putInt(IveOfferwallStyle.Color.STATUS_BAR, style.getColor(IveOfferwallStyle.Color.STATUS_BAR, res.getColor(R.color.kr_mibemex_offerwall_sdk_colorPrimaryDark)));
        editor.putInt(IveOfferwallStyle.Color.TOOL_BAR_BG, style.getColor(IveOfferwallStyle.Color.TOOL_BAR_BG, res.getColor(R.color.kr_mibemex_offerwall_sdk_colorPrimary)));
        editor.putInt(IveOfferwallStyle.Color.TOOL_BAR_TEXT, style.getColor(IveOfferwallStyle.Color.TOOL_BAR_TEXT, res.getColor(R.color.kr_mibemex_offerwall_sdk_colorIndex01)));
        editor.putInt(IveOfferwallStyle.Color.BUTTON_BG, style.getColor(IveOfferwallStyle.Color.BUTTON_BG, res.getColor(R.color.kr_mibemex_offerwall_sdk_colorIndex03)));
        editor.putInt(IveOfferwallStyle.Color.BUTTON_TEXT, style.getColor(IveOfferwallStyle.Color.BUTTON_TEXT, res.getColor(R.color.kr_mibemex_offerwall_sdk_colorIndex01)));
        editor.putInt(IveOfferwallStyle.Color.ACCENT_TEXT, style.getColor(IveOfferwallStyle.Color.ACCENT_TEXT, res.getColor(R.color.kr_mibemex_offerwall_sdk_colorIndex03)));
        editor.putInt(IveOfferwallStyle.Color.TAB_INDICATOR, style.getColor(IveOfferwallStyle.Color.TAB_INDICATOR, res.getColor(R.color.kr_mibemex_offerwall_sdk_colorAccent)));

        editor.putString("pref_key_list_type", style.getType());

        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        editor.apply();
    }

    private static String makeTransactionKey(String userId, Op op){
        // For example, "u1" + millis + "GET_POINT". Two calls for the same user and operation
        // within one millisecond produce the same key.
        String value = userId + Calendar.getInstance().getTimeInMillis() + op;

        try {
            return HashUtil.hash(value);
        } catch (Exception e){
            // If hashing throws, the raw value is Base64-encoded instead. Base64.DEFAULT output
            // wraps lines and ends with a newline.
            return Base64.encodeToString(value.getBytes(), Base64.DEFAULT);
        }
    }

    private static String makeHash(String userId, long point, String transactionKey){
        // The parts are joined without a separator, so user "u1" with point 100 hashes the text
        // "u1100" followed by the key.
        String value = userId + point + transactionKey;

        try {
            return HashUtil.hash(value);
        } catch (Exception e){
            return Base64.encodeToString(value.getBytes(), Base64.DEFAULT);
        }
    }
}
