package kr.mibemex.offerwall_sdk;

import android.Manifest;

/**
 * 오퍼월이 요청하는 런타임 퍼미션 (광고 참여 시 통신사/네트워크 정보)
 */
public class PermissionConstants {
    public static String[] permissions = {Manifest.permission.READ_PHONE_STATE};
}
