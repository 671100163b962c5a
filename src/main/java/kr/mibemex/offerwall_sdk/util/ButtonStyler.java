/*
 * Sets a button's text colour and replaces its background with a flat colour; both are packed ARGB
 * ints.
 */
package kr.mibemex.offerwall_sdk.util;

import android.widget.Button;

/**
 * 버튼에 스타일 색상 적용
 */
public class ButtonStyler {

    public static void apply(Button button, int textColor, int bgColor) {
        button.setTextColor(textColor);
        button.setBackgroundColor(bgColor);
    }
}
