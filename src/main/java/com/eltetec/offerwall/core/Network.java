/*
 * Single-method contract for running a request, implemented by BasicNetwork.
 */
package com.eltetec.offerwall.core;

public interface Network {

    RawResponse performRequest(ApiRequest<?> request) throws RequestException;
}
