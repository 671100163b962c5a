package com.eltetec.offerwall.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds one event banner plus its item list; both start non-null so toString and callers can read
 * them before any setter runs.
 */
public class PayInfo implements Serializable {
    public static final String TAG = "com.eltetec.offerwall.a.d0";

    private List<BannerItem2> items = new ArrayList<>();

    private EventBanner eventBanner = new EventBanner();

    public List<BannerItem2> getItems() {
        return this.items;
    }

    public void setEventBanner(EventBanner eventBanner) {
        this.eventBanner = eventBanner;
    }

    public void setItems(List<BannerItem2> list) {
        this.items = list;
    }

    public EventBanner getEventBanner() {
        return this.eventBanner;
    }

    @Override
    public String toString() {
        // Throws if setItems or setEventBanner was given null, since size() and the getters are called
        // without checks.
        return "KbPayInfo : size=" + getItems().size() + ", eventCode=" + getEventBanner().getUrl() + ", title=" + getEventBanner().getTitle() + ", button=" + getEventBanner().getSubtitle() + ", status=" + getEventBanner().getStatus();
    }
}
