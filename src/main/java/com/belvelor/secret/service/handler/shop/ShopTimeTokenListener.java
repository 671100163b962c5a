/*
 * Outcomes of a shop time token request: the token body, a failure, or server status 1 or 2.
 */
package com.belvelor.secret.service.handler.shop;

import com.belvelor.secret.service.response.shop.ShopTimeTokenResponse;

public interface ShopTimeTokenListener {
    void onTokenReceived(ShopTimeTokenResponse response);
    void onRequestFailed();
    void onStatusOne();
    void onStatusTwo();
}
