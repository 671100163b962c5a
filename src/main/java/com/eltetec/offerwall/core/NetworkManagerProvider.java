/*
 * Lazily creates one process-wide ImageLoader on the shared request queue and returns it
 * afterwards.
 */
package com.eltetec.offerwall.core;

import android.content.Context;

import com.eltetec.offerwall.util.network.tools.ImageLoader;

public class NetworkManagerProvider {

    private static ImageLoader imageLoader;

    public static ImageLoader getImageLoader(Context context) {

        // A new Cache is built on every call, but only the first call's instance is used.
        Cache imageCache = new Cache();

        if (imageLoader == null) {
            imageLoader = new ImageLoader(RequestQueueHolder.getRequestQueue(context), imageCache);
        }

        return imageLoader;
    }
}
