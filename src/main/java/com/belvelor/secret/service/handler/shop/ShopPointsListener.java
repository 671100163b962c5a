/*
 * Outcomes of a shop points request: the points body, a failure, or server status 1 or 3.
 */
package com.belvelor.secret.service.handler.shop;

import com.belvelor.secret.service.response.shop.ShopPointsResponse;

public interface ShopPointsListener {
    void onPointsReceived(ShopPointsResponse response);
    void onRequestFailed();
    void onStatusOne();
    void onStatusThree();
}
