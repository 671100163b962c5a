package com.eltetec.offerwall.core;

public class ResponseError extends RequestException {

    public ResponseError() {
        super();
    }

    public ResponseError(ErrorResponse res) {
        super(res);
    }

    public ResponseError(Throwable e) {
        super(e);
    }

}
