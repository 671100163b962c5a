/*
 * Serializable holder of a TextBanner list and one EventBanner, both non-null at construction;
 * toString sums up the item count and the banner's fields.
 */
package com.eltetec.offerwall.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PayInfo implements Serializable {
    public static final String TAG = "com.eltetec.offerwall.a.d0";

    private List<TextBanner> items = new ArrayList<>();

    private EventBanner info = new EventBanner();

    public List<TextBanner> getItems() {
        return this.items;
    }

    public void setInfo(EventBanner eventBanner) {
        this.info = eventBanner;
    }

    public void setItems(List<TextBanner> list) {
        this.items = list;
    }

    public EventBanner getInfo() {
        return this.info;
    }

    @Override
    public String toString() {
        // Reads through both fields, so it throws if a setter stored null in either.
        return "KbPayInfo : size=" + getItems().size() + ", eventCode=" + getInfo().getEventCode() + ", title=" + getInfo().getTitle() + ", button=" + getInfo().getSubtitle() + ", status=" + getInfo().getStatus();
    }
}
