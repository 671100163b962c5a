/*
 * Request exception that can carry an Intent. When an Intent is attached, getMessage returns a
 * fixed prompt to re-enter credentials instead of the parent's message.
 */
package com.eltetec.offerwall.core;

import android.content.Intent;

public class ApiException extends RequestException {
    private Intent intent;

    public ApiException() {
        super();
    }

    /**
     * Only this constructor sets intent. The other constructors leave it null, so getMessage
     * defers to the parent.
     */
    public ApiException(Intent intent) {
        super();
        this.intent = intent;
    }

    public ApiException(String body) {
        super(body);
    }

    public ApiException(RawResponse response) {
        super(response);
    }

    public ApiException(String body, Exception cause) {
        super(body, cause);
    }

    @Override
    public String getMessage() {
        if ((intent != null)) {
            return "User needs to (re)enter credentials.";
        }
        return super.getMessage();
    }

    public Intent getIntent() {
        return intent;
    }

}
