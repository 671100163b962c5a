/*
 * Bridges a WebView page and the native app. The page sends a URL that starts with CMD_PREFIX.
 * isAppCommand parses that URL's key=value pairs into mParams, and doAlert then acts on the
 * "action" key. Actions include copying text, opening URLs or apps, storing values in
 * SharedPreferences, and returning results to the page as javascript: calls. The constructor
 * stores the context and WebView in static fields, so the most recently built instance's values
 * are used by all instances until destroy() clears them.
 */
package com.brabelor.lib;

import com.ixvofen.naswall.NASWallAdvertisingIdClient;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.Toast;

import com.brabelor.http.api.BaseResult;

import java.io.UnsupportedEncodingException;
import java.net.NetworkInterface;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

public class Utils {
    /**
     * Marker that isAppCommand requires at the start of a URL before it treats the URL as a
     * command.
     */
    public static final String CMD_PREFIX           = "app_cmd>";
    private PackageManager pm;
    private String mAdNo;
    private static Context context;
    private static WebView mWebView;
    /**
     * Filled by isAppCommand and read by doAlert. Keys are never removed, so values from earlier
     * commands remain until a later command overwrites them.
     */
    public Hashtable<String, String> mParams = new Hashtable<>();
    private static String advertising_id;
    private static NASWallAdvertisingIdClient.AdInfo adInfo;

    public Utils(Context context, PackageManager pm, WebView webView) {

        this.context = context;
        this.pm = pm;
        this.mWebView = webView;
    }

    /**
     * DP(Density-independent Pixels) 값을 픽셀크기로 변환
     *
     * @param dp 픽셀크기로 변환할 dp 값
     * @return 변환된 픽셀 크기 값
     */
    public static int dpToPx(final float dp) {
        // Scales by densityDpi/160, since 160 dpi is one pixel per dp. For example, 10dp at 480
        // dpi gives 10 * 3 = 30 px.
        return Math.round(dp * (Resources.getSystem().getDisplayMetrics().densityDpi / 160f));
    }

    public static String getDeviceId(Context ctx) {
        String adid = "";

        // From API 23 the MAC is read from the named network interfaces, trying wlan0 first and
        // falling back to eth0 when it yields an empty string; older releases ask WifiManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            adid = getMACAddress("wlan0");
            if (adid.isEmpty()) {
                adid = getMACAddress("eth0");
            }
        } else {
            WifiManager wifimanager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifimanager.getConnectionInfo();
            adid = wifiInfo.getMacAddress();
        }

        return adid;
    }

    /**
     * Returns "" if no interface matches, if the first matching interface has no hardware address,
     * or if the lookup throws. A null name matches the first interface listed.
     */
    public static String getMACAddress(String interfaceName) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (interfaceName != null) {
                    if (!intf.getName().equalsIgnoreCase(interfaceName)) {
                        continue;
                    }
                }
                byte[] mac = intf.getHardwareAddress();
                if (mac == null) {
                    return "";
                }
                StringBuilder buf = new StringBuilder();
                for (int idx = 0; idx < mac.length; idx++) {
                    // %02X prints each byte as two uppercase hex digits, and Formatter treats
                    // negative bytes as unsigned. For example, bytes 0x0A, 0xBF become "0A:BF:"
                    // before the trailing colon is removed.
                    buf.append(String.format("%02X:", mac[idx]));
                }

                if (buf.length() > 0) {
                    buf.deleteCharAt(buf.length() - 1);
                }
                return buf.toString();
            }
        } catch (Exception ex) {
        } // eat exceptions
        return "";
    }

    // Package명을 이용하여 마켓에 연결하는 함수
    private void goMarket(String PackageName) {
        Uri uri = Uri.parse("market://details?id=" + PackageName);
        Intent MarketIntent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(MarketIntent);
    }

    //어플리케이션 설치 여부 판별 함수
    private boolean isPackageInstalled(String name) {
        PackageManager pm = context.getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed,
            // which is turned into false.
            pm.getPackageInfo(name, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private boolean isInInstalledList (String packageName) {
        boolean installed = false;

        LogUtil.d("isInInstalledList");

        // Unlike isPackageInstalled, this uses the PackageManager given to the constructor and
        // scans the whole list linearly, with GET_UNINSTALLED_PACKAGES passed as the flag.
        List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        LogUtil.i("appinfo: " + packages);
        for (int i = 0; i < packages.size(); i++) {
            PackageInfo pak = packages.get(i);
            if (pak.packageName.equals(packageName)) {
                installed = true;
                break;
            }
        }

        return installed;
    }

    public static void showErrorToast(Context ctx, BaseResult res) {
        // Only shown in debug builds. A positive result-open flag shows the server's message;
        // otherwise a fixed contact text is shown. Both include the result code.
        if(LogUtil.isDebug()) {
                Toast.makeText(ctx,
                        res.getResultOpen() > 0 ? "["+res.getResultCode()+"] "+res.getResultMesg() : "["+res.getResultCode()+"] 궁금한 사항이 있으면 dev@mail.example로 문의바랍니다.",
                        Toast.LENGTH_SHORT).show();
        }

    }

    public void InstalledAppCheck(String packageName) {
        Boolean bInstalled = isInInstalledList(packageName);

        LogUtil.d("javascript:confirm_coupon("+bInstalled+");");
        // Reports the check to the page by calling its confirm_coupon function with true or false.
        mWebView.loadUrl("javascript:confirm_coupon("+bInstalled+");");
    }

    public String base64toString(String bas64str) {
        String tempstr = "";
        // Null or empty input returns "" without decoding.
        if (bas64str == null || bas64str.length() < 1) {
            return tempstr;
        }

        byte[] data = android.util.Base64.decode(bas64str.getBytes(), android.util.Base64.DEFAULT);

        // Bytes are turned into text with the platform default charset.
        tempstr = new String(data);
        return tempstr;
    }

    public void destroy() {
        // After this, any doAlert action that uses context or the WebView fails until a new
        // instance is constructed.
        context = null;
        mWebView = null;
    }

    public void doAlert() {
        String command = mParams.get("action");

        LogUtil.e( "action=["+command+"]" );

        // A command without an action key does nothing.
        if (command == null) {
            return;
        }

        switch (command) {
            case "clipboard":
                try {
                    // Text arrives URL-encoded inside the command URL and is decoded before
                    // copying.
                    String clipText = URLDecoder.decode(mParams.get("text"), "utf8");
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setPrimaryClip(ClipData.newPlainText("text", clipText));
                    showToast("클립보드에 복사되었습니다.");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            case "browse":
                // The URL is Base64-encoded in the command so that its own & and = characters do
                // not break the pair parsing.
                String navUrl = base64toString(mParams.get("url"));
                Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(navUrl));
                try {
                    context.startActivity(intent2);
                } catch (Exception e) {
                    // A dialog is shown only when the URL uses the store scheme checked here;
                    // failures for other URLs are ignored.
                    if (navUrl.startsWith("tstore://") || navUrl.startsWith("tstore:")) {
                        AlertDialog.Builder alertbox = new AlertDialog.Builder(context)
                                .setTitle("알림")
                                .setMessage("티스토어가 설치되어 있지 않습니다.\n" +
                                        "티스토어 설치 후 다시 하십시오")
                                .setPositiveButton(android.R.string.ok, null);

                        alertbox.setCancelable(false);

                        Dialog dialog = alertbox.create();
                        dialog.show();
                    }
                }
                break;
            case "intent":
                String ex_package_name = mParams.get("package_name");

                // Installed apps are launched through their launch intent; if the app is missing,
                // its store page is opened instead.
                if (isPackageInstalled(ex_package_name)) {
                    PackageManager manager2 = context.getPackageManager();
                    intent2 = manager2.getLaunchIntentForPackage(ex_package_name);
                    // 실행 화면이 없는 앱은 열 수 없다
                    if (intent2 != null) {
                        context.startActivity(intent2);
                    }
                } else {
                    goMarket(ex_package_name);
                }
                break;
            case "market":
                Intent intent3 = new Intent( Intent.ACTION_VIEW );

                String strMarket = base64toString(mParams.get("url"));

                LogUtil.d("WebCommand " + String.format("market=> %s", strMarket));

                if( strMarket.startsWith( "market://" ) ) {
                    intent3.setData(Uri.parse(strMarket));
                    intent3.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                    context.startActivity( intent3 );
                }
                break;
            case "close":
                ((Activity)context).finish();
                break;
            case "set_ad":
                // Kept for later reads through getAdNo.
                mAdNo = mParams.get("ad_no");

                break;
            case "device_id":
                String devID    = Utils.getDeviceId( context.getApplicationContext() );

                LogUtil.d( "device_id: " + String.format( "origin => %s", devID ) );

                String tempstr = "";

                try {
                    // The ID is encrypted and then URL-encoded before it is placed inside a quoted
                    // JavaScript argument. If either step throws, the page receives nothing.
                    tempstr = AES_Util.encrypt(devID);
                    tempstr = URLEncoder.encode(tempstr, "UTF-8");

                    LogUtil.e( "device_id=["+tempstr+"]" );
                    mWebView.loadUrl("javascript:setDeviceID('" + tempstr + "');");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case "toast":
                try {
                    String tstr = URLDecoder.decode(mParams.get("text"), "utf8");
                    showToast(tstr);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                break;
            case "popopen":
                String pNo = mParams.get("pno");

                LogUtil.d("doAlert>> popopen.pno: " + pNo);

                // The stored popup number is only logged. The file is then cleared and left
                // holding just the new pno. commit writes synchronously.
                SharedPreferences sp_po = context.getSharedPreferences("PopupData", Context.MODE_PRIVATE);
                String popupNo = sp_po.getString("PopupNo", null);

                LogUtil.d("doAlert>> PopupData.PopupNo: " + popupNo);

                SharedPreferences.Editor e_po = sp_po.edit();
                e_po.clear();
                e_po.remove("PopupNo");
                e_po.putString("PopupNo", pNo);
                e_po.commit();

                break;
            case "packadd":
                String addPN = mParams.get("package_name");

                SharedPreferences sp_pl = context.getSharedPreferences("PackageList", Context.MODE_PRIVATE);
                List<String> basicList = new ArrayList<>();
                // The list is stored as PL_size plus keys PN_0 to PN_(n-1). For example, with
                // PL_size 2 the code reads PN_0 and PN_1, appends the new name, and writes PL_size
                // 3 with PN_0 to PN_2. Duplicates are not filtered.
                int size = sp_pl.getInt("PL_size", 0);

                for (int i=0; i< size; i++) {
                    basicList.add( sp_pl.getString("PN_"+i, null) );
                }

                LogUtil.d("doAlert>> PackageList: " + basicList.toString() );

                basicList.add( addPN );

                LogUtil.d("doAlert>> PackageList + package_name: " + basicList.toString() );

                SharedPreferences.Editor e_pl = sp_pl.edit();
                // An editor's clear() is applied before its puts on commit, so only the rewritten
                // list remains.
                e_pl.clear();
                e_pl.putInt("PL_size", basicList.size() );
                for (int i=0; i< basicList.size(); i++) {
                    e_pl.remove("PN_" + i);
                    e_pl.putString("PN_" + i, basicList.get(i) );
                }
                e_pl.commit();
                break;
            case "installed":
                    InstalledAppCheck(mParams.get("package_name"));
                    break;
            case "advertising_id":
                SharedPreferences defPref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
                // Reads an advertising ID that was stored elsewhere under this key. The page is
                // called only when a non-empty value exists.
                String advertisingId = defPref.getString( "pref_key_adver_id", "" );
                LogUtil.d("case adid = " + advertisingId );

                if(advertisingId.length() > 0) {
                    mWebView.loadUrl("javascript:setAdvertisingID('" + advertisingId + "');");
                }

                break;
            case "onestore":
                String strOneStore = base64toString(mParams.get("url"));

                Intent intentOneStore = new Intent(Intent.ACTION_VIEW );
                // Only URLs with this store scheme are opened. If no app handles them, a
                // non-cancelable dialog's OK button opens the store's website in a browser.
                if( strOneStore.startsWith( "onestore://" ) ) {
                    intentOneStore.setData(Uri.parse(strOneStore));
                    try {
                        context.startActivity(intentOneStore);
                    } catch (Exception e) {
                        AlertDialog.Builder alertbox = new AlertDialog.Builder(context)
                                .setTitle("알림")
                                .setMessage("ONE 스토어 앱이 설치되어 있지 않습니다.\nONE 스토어 설치 후 다시 시도해 주세요.")
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.onestore.co.kr"));
                                        context.startActivity(intent2);
                                    }
                                });

                        alertbox.setCancelable(false);

                        Dialog dialog = alertbox.create();
                        dialog.show();
                    }
                }
                break;
        }
    }

    public String getAdNo() {
        return mAdNo;
    }
    public Hashtable<String, String> getParam() {
        return mParams;
    }
    public boolean isAppCommand(String url) {
        // Returns false for ordinary URLs without touching mParams.
        if (!url.startsWith(CMD_PREFIX)) {
            return false;
        }

        // 커맨드 명령어를 파싱...

        String sub = url.substring(CMD_PREFIX.length());
        // For example, "app_cmd>action=toast&text=hi" yields action=toast and text=hi. Values keep
        // their encoding, and each doAlert case decodes its own.
        String[] params = sub.split("\\&");

        for (int i = 0; i < params.length; i++) {
            String[] kv = params[i].split("\\=");
            // Pairs without "=" or with an empty value are skipped. For "a=b=c" only "b" is
            // stored, because later parts are ignored.
            if (kv.length < 2) continue;

            mParams.put(kv[0], kv[1]);
        }

        // Returns true for any prefixed URL, even when no pair was parsed.
        return true;
    }

    public void setAdNo(String aAdNo) {
        mAdNo = aAdNo;
    }

    public void showToast(String aMessage) {
        // Uses the application context so the toast does not depend on an Activity window.
        Toast.makeText(context.getApplicationContext(), aMessage, Toast.LENGTH_SHORT).show();
    }
}
