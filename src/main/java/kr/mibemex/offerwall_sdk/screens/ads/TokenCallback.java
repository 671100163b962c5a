/*
 * Receives a fetched token, saves it through SdkSettings using the owning loader's context, then
 * reloads that loader's ad list from offset 0.
 */
package kr.mibemex.offerwall_sdk.screens.ads;

import kr.mibemex.offerwall_sdk.model.SdkSettings;
import kr.mibemex.offerwall_sdk.util.TokenFetcher;

class TokenCallback implements TokenFetcher.TokenListener {

    final AdLoader owner;

    TokenCallback(AdLoader owner) {
        this.owner = owner;
    }

    @Override
    public void onTokenFetched(String token) {
        SdkSettings.getInstance().setToken(owner.context, token);
        owner.loadPage(0);
    }
}
