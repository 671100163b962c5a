/*
 * Keeps the list of ad join events in memory and mirrors it to one preference string as a JSON
 * array. load replaces the list with the stored array and save writes the whole list back, so
 * changes made through add stay in memory until save is called. add replaces an earlier event that
 * has the same ad index.
 */
package kr.mibemex.offerwall_sdk.model;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

import kr.mibemex.offerwall_sdk.util.Logger;
import kr.mibemex.offerwall_sdk.util.ResourceUtils;

/**
 * 광고 참여 기록 저장소 (SharedPreferences 에 JSON 으로 저장)
 */
public class AdStore {
    private static final String KEY = "pref_key_ad_events";

    private final List<AdEvent> events = new ArrayList<>();

    public void load(Context context) {
        // Clearing first stops repeated loads from doubling the list. If parsing fails partway,
        // events read before the failure stay in the list.
        events.clear();
        try {
            JSONArray array = new JSONArray(ResourceUtils.getPreferences(context).getString(KEY, "[]"));
            for (int i = 0; i < array.length(); i++) {
                events.add(new AdEvent(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            Logger.error("AdStore", e.getMessage());
        }
    }

    public void save(Context context) {
        JSONArray array = new JSONArray();
        try {
            for (AdEvent e : events) {
                array.put(e.toJson());
            }
        } catch (JSONException e) {
            Logger.error("AdStore", e.getMessage());
        }
        // commit writes at once. If converting an event failed, the array holds only the events
        // converted before it, and that shorter array is still written.
        ResourceUtils.getEditor(context).putString(KEY, array.toString()).commit();
    }

    /** 같은 광고의 기록은 새 기록으로 바뀜 */
    public void add(AdEvent event) {
        AdEvent old = findByAdIndex(event.getAdIndex());
        if (old != null) events.remove(old);
        // The new event goes to the end, so list order follows the order of the latest adds.
        events.add(event);
    }

    private AdEvent findByAdIndex(String adIndex) {
        for (AdEvent e : events) {
            if (e.getAdIndex().equals(adIndex)) return e;
        }
        return null;
    }

    /**
     * Returns the first match in list order, or null when no event has that package name.
     */
    public AdEvent findByPackageName(String packageName) {
        for (AdEvent e : events) {
            if (e.getPackageName().equals(packageName)) return e;
        }
        return null;
    }
}
