/*
 * Holds one app entry for the contact screen: a name and, with the two-argument constructor, a
 * key. nameOnly records which constructor built it, and setNameOnly can change that later.
 */
package com.eltetec.offerwall.core;

public class ContactApp {
    private String appName;
    private String appKey;
    private boolean nameOnly;

    /**
     * Leaves appKey null and sets nameOnly true, so callers can tell this entry carries no key.
     */
    public ContactApp(String appName) {
        this.appName = appName;
        nameOnly = true;
    }

    public ContactApp(String appKey, String appName) {
        this.appKey = appKey;
        this.appName = appName;
        nameOnly = false;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setNameOnly(boolean nameOnly) {
        this.nameOnly = nameOnly;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public boolean isNameOnly() {
        return nameOnly;
    }

}
