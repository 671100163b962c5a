/*
 * Creates the RequestQueue on the first call and returns that same queue afterwards; contexts
 * passed later are ignored.
 */
package com.eltetec.offerwall.core;

import android.content.Context;

public class RequestQueueHolder {

    private static RequestQueue requestQueue;

    public static RequestQueue getRequestQueue(Context context) {

        if (requestQueue == null) {
            requestQueue = VolleyFactory.newRequestQueue(context);
        }

        return requestQueue;
    }
}
