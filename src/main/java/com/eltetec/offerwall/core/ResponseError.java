/*
 * Marks a request failure as a response error, passing each constructor argument unchanged to
 * RequestException.
 */
package com.eltetec.offerwall.core;

public class ResponseError extends RequestException {

    public ResponseError() {
        super();
    }

    public ResponseError(RawResponse res) {
        super(res);
    }

    public ResponseError(Throwable e) {
        super(e);
    }

}
