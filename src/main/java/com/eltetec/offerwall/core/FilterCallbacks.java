package com.eltetec.offerwall.core;

/**
 * Result of the ticket history search dialog: the chosen positions in the date and condition lists.
 */
public interface FilterCallbacks {
    void onCancel();

    void onSearch(int datePosition, int conditionPosition);
}
