/*
 * Serializable holder for the six text fields of one contact inquiry: category, app key, name,
 * phone, email and inquiry text. The constructor sets all of them at once, and the setters change
 * them one at a time. ContactViewModel.requestRegistration takes one of these and hands it to
 * offerData.buildContactParams to build the request parameters.
 */
package com.eltetec.offerwall.core;

import java.io.Serializable;

public class ContactForm implements Serializable {
    private String category;
    private String appKey;
    private String contactName;
    private String contactPhone;
    private String contactEmail;
    private String inquiryText;

    /**
     * Takes its arguments in field order. Nothing here checks them, so any of them may be null or
     * empty.
     */
    public ContactForm(String category, String appKey, String contactName, String contactPhone, String contactEmail, String inquiryText) {
        this.category = category;
        this.appKey = appKey;
        this.contactName = contactName;
        this.contactPhone = contactPhone;
        this.contactEmail = contactEmail;
        this.inquiryText = inquiryText;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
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
