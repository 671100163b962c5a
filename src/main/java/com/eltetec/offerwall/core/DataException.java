/*
 * A RequestException subtype that adds no state; each constructor calls the matching parent
 * constructor.
 */
package com.eltetec.offerwall.core;

public class DataException extends RequestException {

    public DataException() {
        super();
    }

    public DataException(Throwable cause) {
        super(cause);
    }

    public DataException(RawResponse payload) {
        super(payload);
    }
}
