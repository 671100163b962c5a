/*
 * Plain holder for one period's history, filled by setters and read by getters; the dates stay
 * unparsed strings.
 */
package com.eltetec.offerwall.core;

import java.util.List;

/**
 * The point history of a period (offer_history.pin): its dates and entries.
 */
public class PointHistory {
    private String startDate;
    private String endDate;
    /**
     * No default list: getItems returns null until setItems is called, so callers must check
     * before iterating.
     */
    private List<HistoryItem> items;

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setItems(List<HistoryItem> items) {
        this.items = items;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public List<HistoryItem> getItems() {
        return items;
    }

}
