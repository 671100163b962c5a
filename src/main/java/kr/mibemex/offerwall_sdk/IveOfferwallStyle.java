/*
 * Holds the colour and list-type settings for the offerwall screens: colours in a map keyed by the
 * Color constants, with the type defaulting to NORMAL.
 */
package kr.mibemex.offerwall_sdk;

import androidx.annotation.Keep;

import java.util.HashMap;
import java.util.Map;

@Keep
public final class IveOfferwallStyle {

    @Keep
    public class Color{
        /**
         * These keys name colours in the map and are also used as shared preference keys when the
         * style is saved.
         */
        public static final String STATUS_BAR = "kr.mibemex.offerwall_sdk.style.status_bar";
        public static final String TOOL_BAR_BG = "kr.mibemex.offerwall_sdk.style.tool_bar_bg";
        public static final String TOOL_BAR_TEXT = "kr.mibemex.offerwall_sdk.style.tool_bar_text";
        public static final String BUTTON_BG = "kr.mibemex.offerwall_sdk.style.button_bg";
        public static final String BUTTON_TEXT = "kr.mibemex.offerwall_sdk.style.button_text";
        public static final String ACCENT_TEXT = "kr.mibemex.offerwall_sdk.style.accent_text";
        public static final String TAB_INDICATOR = "kr.mibemex.offerwall_sdk.style.tab_indicator";
    }

    @Keep
    public class Type{
        public static final String NORMAL = "NORMAL";
        public static final String BIG = "BIG";
    }

    private Map<String, Integer> mColorMap = new HashMap<>();
    private String mType = Type.NORMAL;

    public IveOfferwallStyle() {
    }

    public void setColor(String key, int value){
        mColorMap.put(key, value);
    }

    /**
     * A key that was set always wins, even when its value is 0, and the default is used only when
     * the key is absent.
     */
    public int getColor(String key, int defaultValue){
        if(mColorMap.containsKey(key)) {
            return mColorMap.get(key);
        } else {
            return defaultValue;
        }
    }

    /**
     * Any string is accepted, and Type provides NORMAL and BIG.
     */
    public void setType(String type){
        this.mType = type;
    }

    public String getType(){
        return mType;
    }

}
