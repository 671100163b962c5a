/*
 * Mutable, Serializable record of one point-history entry: point type, period type, registration
 * and expiry dates, status and point amount, plus title, description, url, label, index, priority
 * and count. It holds no logic; whatever parses history data fills it through setters, and fields
 * stay null or 0 until set. Every field except periodType also has a getter.
 */
package com.eltetec.offerwall.core;

import java.io.Serializable;

public class HistoryItem
        implements Serializable {
    /**
     * Read through getPointType, whose rule is that 0 means points earned.
     */
    private int pointType;
    private int periodType;
    /**
     * Both dates are kept as plain strings, with no parsing or format check here, so callers must
     * agree on their format.
     */
    private String regDate;
    private String expireDate;
    private String status;
    private int point;


    /**
     * index, priority and count start at 0, so an item built without those setters reads back 0
     * rather than an unset marker.
     */
    private int index = 0;
    private String title;
    private String description;
    private String url;
    private String label;
    private int priority = 0;
    private int count = 0;

    public String getTitle() {
        return title;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLabel() {
        return label;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getCount() {
        return count;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getPriority() {
        return priority;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getIndex() {
        return index;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public void setPointType(int pointType) {
        this.pointType = pointType;
    }

    public void setPeriodType(int periodType) {
        this.periodType = periodType;
    }

    public void setRegDate(String regDate) {
        this.regDate = regDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public String getRegDate() {
        return regDate;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public int getPoint() {
        return point;
    }

    public String getStatus() {
        return status;
    }

    /** 0 = points earned, other point types are shown greyed. */
    public int getPointType() {
        return pointType;
    }
}
