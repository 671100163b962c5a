/*
 * Three no-argument callbacks for a list being opened, closed and refreshed.
 */
package com.eltetec.offerwall.core;

public interface ListActions {
    void onOpen();

    void onClose();

    void onRefresh();
}
