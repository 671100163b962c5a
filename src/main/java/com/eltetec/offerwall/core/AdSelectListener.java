package com.eltetec.offerwall.core;

/**
 * Choice made in the contact dialog: a contact type (name only) or an offer.
 */
public interface AdSelectListener {
    void onSelected(String contactType);

    void onSelected(ContactApp contactApp);
}
