package com.eltetec.offerwall.core;

import android.content.Context;

import java.io.File;

public class VolleyFactory {

    /** Default on-disk cache directory. */
    private static final String CACHE_DIR_NAME = "volley";

    /**
     * Creates a default instance of the worker pool and calls {@link RequestQueue#start()} on it.
     *
     * @param context A {@link Context} to use for creating the cache dir.
     * @return A started {@link RequestQueue} instance.
     */
    public static RequestQueue newRequestQueue(Context context) {
        // The cast picks the HttpCall overload, so the default HurlStack is used.
        return newRequestQueue(context, (HttpCall) null);
    }

    /**
     * Creates a default instance of the worker pool and calls {@link RequestQueue#start()} on it.
     *
     * @param context A context to use for creating the cache dir.
     *
     * @param stack A {@link HttpCall} to use for the network, or null for default.
     * @return A started {@link RequestQueue} instance.
     */
    public static RequestQueue newRequestQueue(Context context, HttpCall stack) {
        // Only the transport differs; both branches wrap it in a BasicNetwork with the default
        // byte pool.
        BasicNetwork network;
        if (stack == null) {
            network = new BasicNetwork(new HurlStack());
        } else {
            network = new BasicNetwork(stack);
        }
        return createRequestQueue(context, network);
    }

    private static RequestQueue createRequestQueue(final Context context, Network network) {
        // The application context is used so that the queue, which is kept for the life of the
        // process, does not hold on to an Activity.
        final Context appContext = context.getApplicationContext();
        // Use a lazy supplier for the cache directory so that newRequestQueue can be called on main
        // thread without causing strict mode violation.
        DiskBasedCache.FileProvider supplier =
                new DiskBasedCache.FileProvider() {
                    // Created on first get() and cached after that, so getCacheDir() runs on the
                    // cache thread, not on the caller's thread.
                    private File rootDirectory = null;

                    @Override
                    public File get() {
                        if (rootDirectory == null) {
                            rootDirectory = new File(appContext.getCacheDir(), CACHE_DIR_NAME);
                        }
                        return rootDirectory;
                    }
                };
        RequestQueue queue =
                new RequestQueue(new DiskBasedCache(supplier), network);
        // The queue is started before it is returned, so callers can add requests right away.
        queue.start();

        return queue;
    }
}
