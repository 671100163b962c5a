/*
 * Serializable holder for an event banner's code, title, subtitle and integer status. It is filled
 * through setters and read through getters, and it holds no logic.
 */
package com.eltetec.offerwall.core;

import java.io.Serializable;

public class EventBanner implements Serializable {
    /**
     * Stays 0 until setStatus is called, so a banner that is never populated reports status 0.
     */
    private int status = 0;
    private String eventCode;
    private String title;
    private String subtitle;

    public String getEventCode() {
        return eventCode;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setEventCode(String eventCode) {
        this.eventCode = eventCode;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getStatus() {
        return status;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSubtitle() {
        return subtitle;
    }
}
