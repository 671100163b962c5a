/*
 * Stateless helpers for the offerwall screens: pixel and screen-width math, colors per offer type,
 * null-guarded dialog calls, app and URL launching, number, point and date formatting, and theme
 * and orientation setup from OfferData's display settings. Each method works only from its
 * arguments and Android services. The request helpers just forward to an OfferwallViewModel, which
 * posts results to its LiveData.
 */
package com.eltetec.offerwall.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.CompoundButtonCompat;

import com.eltetec.offerwall.EltetecOfferwall;
import com.eltetec.offerwall.R;
import com.eltetec.offerwall.ui.common.web.EltetecWebViewActivity;

import java.text.DecimalFormat;

/**
 * Static helpers shared by the offerwall screens; every OfferData accessor goes through hasViewInfo
 * so a null offer or null display settings yields a fallback instead of a crash.
 */
public class OfferwallUtils {

    /**
     * The cast truncates toward zero: at density 2.75, 10dp gives 27.5 and returns 27.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Types 4 and 999 share the cpc color; every value not listed, including 0 and negatives, gets
     * the default color.
     */
    public static int getOfferColor(Context context, int type) {
        int colorResId;
        switch (type) {
            case 1:
                colorResId = R.color.eltetec_offerwall_cpi;
                break;

            case 2:
                colorResId = R.color.eltetec_offerwall_cpe;
                break;

            case 3:
                colorResId = R.color.eltetec_offerwall_cps;
                break;

            case 4:
            case 999:
                colorResId = R.color.eltetec_offerwall_cpc;
                break;

            case 5:
                colorResId = R.color.eltetec_offerwall_cpa;
                break;

            case 6:
                colorResId = R.color.eltetec_offerwall_cpm;
                break;

            default:
                colorResId = R.color.eltetec_offerwall_default;
                break;
        }
        return ContextCompat.getColor(context, colorResId);
    }

    public static void showSafely(Dialog dialog) {
        if (dialog != null) {
            dialog.show();
        }
    }

    public static void dismissSafely(Dialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Returns 0 when there is no WindowManager. An odd width truncates, so 1081 gives 540.
     */
    public static int getHalfScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = 0;
        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            screenWidth = (int) (size.x / 2f);
        }
        return screenWidth;
    }

    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = 0;
        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            screenWidth = size.x;
        }
        return screenWidth;
    }

    /**
     * Subtracts 32dp of margin, then divides the rest by 2.5. For example, 1080px at density 3
     * gives (1080 - 96) / 2.5 = 393.6, which returns 393.
     */
    public static int getCardWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = 0;
        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            screenWidth = (int) ((size.x - dpToPx(context, 32)) / 2.5f);
        }
        return screenWidth;
    }

    /**
     * A NameNotFoundException means the package is absent; a null or empty name returns false
     * without asking the PackageManager.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return false;
    }

    /**
     * Every exception from the lookup or the start is caught and printed, so a failed launch does
     * nothing visible.
     */
    public static void launchApp(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        try {
            PackageManager manager = context.getPackageManager();
            Intent launchIntent = manager.getLaunchIntentForPackage(packageName);
            context.startActivity(launchIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openWebView(Context context, String url) {
        Intent intent = new Intent(context, EltetecWebViewActivity.class);
        intent.putExtra("ELTETEC_OFFERWALL_WEBVIEW_URL", url);
        context.startActivity(intent);
    }

    /**
     * True only for a non-null OfferData whose isValid agrees.
     */
    public static boolean isInitialized(OfferData offerData) {
        return offerData != null && offerData.isValid();
    }

    /**
     * An offerwall type of zero or below counts as the bar type, so unset settings land here.
     */
    public static boolean isBarType(OfferData offerData) {
        return hasViewInfo(offerData) && offerData.getViewInfo().getOfferwallType() <= EltetecOfferwall.BAR_TYPE;
    }

    public static boolean isBarPremiumType(OfferData offerData) {
        return hasViewInfo(offerData) && EltetecOfferwall.BAR_PREMIUM_TYPE == offerData.getViewInfo().getOfferwallType();
    }

    public static boolean isPremiumType(OfferData offerData) {
        return hasViewInfo(offerData) && EltetecOfferwall.PREMIUM_TYPE == offerData.getViewInfo().getOfferwallType();
    }

    public static boolean hasViewInfo(OfferData offerData) {
        return offerData != null && offerData.getViewInfo() != null;
    }

    public static boolean isLandscapeOrientation(OfferData offerData) {
        return hasViewInfo(offerData) && offerData.getViewInfo().isLandscape();
    }

    public static boolean isTitleAlignedStart(OfferData offerData) {
        return hasViewInfo(offerData) && offerData.getViewInfo().isTitleAlignedStart();
    }

    public static boolean isAdDetailEnabled(OfferData offerData) {
        return hasViewInfo(offerData) && offerData.getViewInfo().isShowAdDetail();
    }

    /**
     * Compares only the night bits of uiMode, so other mode bits do not affect the result.
     */
    public static boolean isDarkMode(Context context) {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * Expects three dash-separated parts. "A-B-C" becomes A plus the year string, a space, B plus
     * the month string, a space, and C plus the day string. Null or empty input, a null context,
     * or any other part count returns the input unchanged.
     */
    public static String formatLocalizedDate(Context context, String date) {
        if (TextUtils.isEmpty(date) || context == null) {
            return date;
        }
        String[] parts = date.split("-");
        if (parts.length != 3) {
            return date;
        }
        return parts[0] + context.getString(R.string.eltetec_year) + " " + parts[1] + context.getString(R.string.eltetec_month) + " " + parts[2] + context.getString(R.string.eltetec_day);
    }

    /**
     * Groups thousands with the default locale's symbols, for example 1234567 as 1,234,567 and
     * -1500 as -1,500.
     */
    public static String formatNumber(int number) {
        return new DecimalFormat("#,##0").format(number);
    }

    /**
     * Puts a space before the unit, for example 1500 with unit P as "1,500 P";
     * formatPointsWithPlus below joins them without a space inside its plus string.
     */
    public static String formatPointsWithUnit(int points, OfferData offerData) {
        return formatNumber(points) + " " + getPointUnit(offerData);
    }

    public static String formatPointsWithPlus(Context context, int points, OfferData offerData) {
        return context.getString(R.string.eltetec_offerwall_plus, formatNumber(points) + getPointUnit(offerData));
    }

    /**
     * Shows "0" with the fixed unit string when there are no display settings or no unit; otherwise
     * the total point is shown with the point unit.
     */
    public static String formatPointsOrDefault(Context context, OfferData offerData) {
        if (!hasViewInfo(offerData) || TextUtils.isEmpty(offerData.getViewInfo().getPointUnit())) {
            return "0 " + context.getString(R.string.eltetec_offerwall_lezhin_point_unit);
        }
        return formatNumber(offerData.getViewInfo().getTotalPoint()) + " " + offerData.getViewInfo().getPointUnit();
    }

    /**
     * Returns 0 when there are no display settings.
     */
    public static int getTitleImageRes(OfferData offerData) {
        if (hasViewInfo(offerData)) {
            return offerData.getViewInfo().getTitleImageRes();
        }
        return 0;
    }

    /**
     * With settings present, the label is returned as is, even when null or empty; the default
     * title is used only when settings are missing.
     */
    public static String getOfferTitle(Context context, OfferData offerData) {
        if (hasViewInfo(offerData)) {
            return offerData.getViewInfo().getLabel();
        }
        return context.getString(R.string.eltetec_offerwall_title);
    }

    // 마지막 글자가 한글 음절이면 받침 유무에 따라 조사를 붙인다
    public static String appendKoreanParticle(String targetText, String batchimText, String noBatchimText) {
        // Requires a non-empty targetText, since the last character is read directly.
        char lastChar = targetText.charAt(targetText.length() - 1);
        if (lastChar < 0xAC00 || lastChar > 0xD7A3) {
            return targetText;
        }
        // Hangul syllables step through 28 final-consonant slots, so remainder 0 means no final
        // consonant. '가' (U+AC00) gives 0 and takes noBatchimText, while '각' (U+AC01) gives 1 and
        // takes batchimText.
        int code = (lastChar - 0xAC00) % 28;
        return targetText + (code > 0 ? batchimText : noBatchimText);
    }

    /**
     * The point unit of the display settings; "P" is used when it is empty.
     */
    public static String getPointUnit(OfferData offerData) {
        return hasViewInfo(offerData) && !TextUtils.isEmpty(offerData.getViewInfo().getPointUnit())
                ? offerData.getViewInfo().getPointUnit()
                : "P";
    }

    /**
     * 1 forces light, 2 forces dark, and 0 follows the system on Android 10 and above; any other
     * value leaves the night mode untouched.
     */
    private static void applyNightMode(int themeFlag) {
        switch (themeFlag) {
            case 0:
                int mode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                        ? AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
                        : AppCompatDelegate.MODE_NIGHT_UNSPECIFIED;
                AppCompatDelegate.setDefaultNightMode(mode);
                break;

            case 2:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                break;

            case 1:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                break;

            default:
                break;
        }
    }

    public static void applyNightModeByType(Context context, OfferData offerData) {
        if (hasViewInfo(offerData)) {
            // Mode 1 asks for light and 2 for dark, matching applyNightMode; any other value,
            // including 0, changes nothing here.
            int nightMode = offerData.getViewInfo().getMode();
            boolean shouldSetNightMode = false;

            // 설정된 모드가 현재 화면 모드와 다를 때만 적용한다
            if ((nightMode == 1 && isDarkMode(context))
                    || (nightMode == 2 && !isDarkMode(context))) {
                shouldSetNightMode = true;
            }

            if (shouldSetNightMode) {
                applyNightMode(nightMode);
            }
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    public static void applyOrientation(Activity activity, OfferData offerData) {
        // Without display settings this falls to portrait. Sensor landscape lets the device turn
        // between both landscape directions.
        if (isLandscapeOrientation(offerData)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Unlike applyNightModeByType this always sets a mode and reads the flag from getDarkMode; any
     * value other than 1 or 2 follows the system.
     */
    public static void applyThemeMode(OfferData offerData) {
        if (hasViewInfo(offerData)) {
            int themeFlag = offerData.getViewInfo().getDarkMode();

            switch (themeFlag) {
                case EltetecOfferwall.DARK:
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    break;

                case EltetecOfferwall.LIGHT:
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    break;

                default:
                    AppCompatDelegate.setDefaultNightMode(
                            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                                    ? AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
                                    : AppCompatDelegate.MODE_NIGHT_UNSPECIFIED
                    );
                    break;
            }
        }
    }

    /**
     * Both methods read the theme color and differ only in the fallback without display settings.
     */
    public static int getThemeColorOrDefault(OfferData offerData) {
        return hasViewInfo(offerData)
                ? getThemeColor(offerData.getViewInfo())
                : ColorFlags.DEFAULT_COLOR;
    }

    public static int getThemeColorOrZero(OfferData offerData) {
        return hasViewInfo(offerData)
                ? getThemeColor(offerData.getViewInfo())
                : 0;
    }

    /**
     * Expects non-null settings; the two wrappers above check for that first.
     */
    public static int getThemeColor(DisplaySettings displaySettings) {
        return displaySettings.getColor();
    }

    public static void openUrl(Context context, String url) {
        // Only http and https links are opened. If no app can handle the link, the
        // ActivityNotFoundException is caught and printed.
        if (isHttpUrl(url)) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean isHttpUrl(String url) {
        return !TextUtils.isEmpty(url) && (url.startsWith("https://") || url.startsWith("http://"));
    }

    /**
     * This and the next two helpers forward unchanged; results arrive through the view model's
     * LiveData, not through a return value.
     */
    public static void requestSdkKey(OfferwallViewModel viewModel, Context context, String publicKey) {
        viewModel.requestSdkKey(context, publicKey);
    }

    public static void requestAttp(OfferwallViewModel viewModel, Context context, OfferData offerData, String appKey) {
        viewModel.requestAttp(context, offerData, appKey);
    }

    public static void requestComp(OfferwallViewModel viewModel, Context context, OfferData offerData, String appKey) {
        viewModel.requestComp(context, offerData, appKey);
    }

    public static void tintCheckBox(Context context, AppCompatCheckBox checkBox, int color) {
        // The first matching state wins and the empty set matches every state, so it must stay
        // last; checked boxes get the given color and all others gray.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_checked},
                new int[]{}
        };
        int[] colors = new int[]{
                color,
                ContextCompat.getColor(context, R.color.eltetec_offerwall_gray_02)
        };

        CompoundButtonCompat.setButtonTintList(checkBox, new ColorStateList(states, colors));
    }

    public static void tintImage(AppCompatImageView imageView, int color) {
        if (imageView == null) return;
        // SRC_ATOP tints only the pixels the image draws, so its transparent areas stay
        // transparent.
        imageView.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    public static void showNotFoundToast(Context context) {
        MessageDialogs.makeShortToast(context, R.string.eltetec_offerwall_info_not_found)
                .show();
    }
}
