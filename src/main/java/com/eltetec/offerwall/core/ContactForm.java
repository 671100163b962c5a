package com.eltetec.offerwall.core;

import java.io.Serializable;

/**
 * Serializable so the filled form can be passed between screens.
 */
public class ContactForm implements Serializable {
    private String appKey;
    private String appName;
    private String contactName;
    private String contactPhone;
    private String contactEmail;
    private String inquiryText;

    public ContactForm(String appKey, String appName, String contactName, String contactPhone, String contactEmail, String inquiryText) {
        this.appKey = appKey;
        this.appName = appName;
        this.contactName = contactName;
        this.contactPhone = contactPhone;
        this.contactEmail = contactEmail;
        this.inquiryText = inquiryText;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getInquiryText() {
        return inquiryText;
    }

    public void setInquiryText(String inquiryText) {
        this.inquiryText = inquiryText;
    }

    public String getContactEmail() {
        return contactEmail;
    }

    public void setContactEmail(String contactEmail) {
        this.contactEmail = contactEmail;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

}
