/*
 * Loads images through a request queue, serving them from a BitmapCache when present and merging
 * repeated requests for the same URL, size and scale type into one network request. get first
 * reports a cache hit or a placeholder to the listener at once, then joins an existing request or
 * starts one. Finished results move from inFlightRequests to batchedResponses, and one delayed
 * runnable on the main looper delivers them together. The maps are unsynchronised, and get,
 * isInCache and cancel check that they run on the main thread.
 */
package com.eltetec.offerwall.util.network.tools;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.eltetec.offerwall.core.ApiRequest;
import com.eltetec.offerwall.core.ImageRequest;
import com.eltetec.offerwall.core.NetworkResponse;
import com.eltetec.offerwall.core.RequestException;
import com.eltetec.offerwall.core.RequestQueue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImageLoader {

    private final RequestQueue requestQueue;

    /**
     * Milliseconds that the first finished result waits, so results finishing meanwhile go out in
     * the same pass; setBatchDelay changes it.
     */
    private int batchDelayMs = 100;

    /**
     * Requests sent but not finished, keyed by cache key, each listing the containers waiting on
     * it.
     */
    private final HashMap<String, PendingRequest> inFlightRequests =
            new HashMap<String, PendingRequest>();

    /**
     * Finished requests awaiting the batch runnable. get also joins these, so a result that has
     * arrived is not fetched again.
     */
    private final HashMap<String, PendingRequest> batchedResponses =
            new HashMap<String, PendingRequest>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Non-null only while a batch is scheduled; batchResponse uses it to post at most one runnable
     * at a time.
     */
    private Runnable pendingRunnable;

    private final BitmapCache bitmapCache;

    public ImageLoader(RequestQueue queue, BitmapCache imageCache) {
        requestQueue = queue;
        bitmapCache = imageCache;
    }

    public static interface ImageListener extends NetworkResponse.ErrorListener {

        public void onResponse(ImageContainer response, boolean isImmediate);
    }

    /**
     * A resource id of 0 means that case does nothing. An error then leaves the view unchanged,
     * and a response without a bitmap keeps the current image.
     */
    public static ImageListener listenerFor(final ImageView imageView,
                                            final int defaultImageResId, final int errorImageResId) {
        return new ImageListener() {
            @Override
            public void onErrorResponse(RequestException error) {
                if (errorImageResId != 0) {
                    imageView.setImageResource(errorImageResId);
                }
            }

            @Override
            public void onResponse(ImageContainer response, boolean isImmediate) {
                // get calls this at once with a null bitmap while loading, so that first call
                // shows the default image.
                if (response.getBitmap() != null) {
                    imageView.setImageBitmap(response.getBitmap());
                } else if (defaultImageResId != 0) {
                    imageView.setImageResource(defaultImageResId);
                }
            }

        };
    }

    public boolean isCached(String requestUrl, int maxWidth, int maxHeight) {
        return isInCache(requestUrl, maxWidth, maxHeight, ImageView.ScaleType.CENTER_INSIDE);
    }

    /**
     * Uses the same key as get, so a check with another size or scale type misses an image cached
     * for different dimensions.
     */
    public boolean isInCache(String requestUrl, int maxWidth, int maxHeight, ScaleType scaleType) {
        ThreadChecker.throwIfNotOnMainThread();
        String cacheKey = getCacheKey(requestUrl, maxWidth, maxHeight, scaleType);
        return bitmapCache.getBitmap(cacheKey) != null;
    }

    public interface BitmapCache {

        public Bitmap getBitmap(String url);

        public void putBitmap(String url, Bitmap bitmap);
    }

    public ImageContainer get(String requestUrl, final ImageListener imageListener) {
        return get(requestUrl, imageListener, 0, 0);
    }

    public ImageContainer get(String requestUrl, ImageListener imageListener,
                              int maxWidth, int maxHeight) {
        return get(requestUrl, imageListener, maxWidth, maxHeight, ImageView.ScaleType.CENTER_INSIDE);
    }

    public ImageContainer get(String requestUrl, ImageListener imageListener,
                              int maxWidth, int maxHeight, ScaleType scaleType) {
        ThreadChecker.throwIfNotOnMainThread();

        final String cacheKey = getCacheKey(requestUrl, maxWidth, maxHeight, scaleType);

        Bitmap cachedBitmap = bitmapCache.getBitmap(cacheKey);
        if (cachedBitmap != null) {
            // A cache hit returns a container with no cache key or listener, so cancel on it
            // returns at once.
            ImageContainer container = new ImageContainer(cachedBitmap, requestUrl, null, null);
            imageListener.onResponse(container, true);
            return container;
        }

        ImageContainer imageContainer =
                new ImageContainer(null, requestUrl, cacheKey, imageListener);

        // The listener hears immediately with a null bitmap, before any network result.
        imageListener.onResponse(imageContainer, true);

        // Both maps are checked, so a second get for the same key joins either a running request
        // or a finished one not yet delivered, and sends nothing new.
        PendingRequest pendingRequest = inFlightRequests.get(cacheKey);
        if (pendingRequest == null) {
            pendingRequest = batchedResponses.get(cacheKey);
        }
        if (pendingRequest != null) {
            pendingRequest.addContainer(imageContainer);
            return imageContainer;
        }

        ApiRequest<Bitmap> newRequest =
                makeImageRequest(requestUrl, maxWidth, maxHeight, scaleType, cacheKey);

        // The new entry starts with this container only; later gets for the key add theirs to it.
        requestQueue.add(newRequest);
        inFlightRequests.put(cacheKey,
                new PendingRequest(newRequest, imageContainer));
        return imageContainer;
    }

    public void setBatchDelay(int newBatchDelayInMillis) {
        this.batchDelayMs = newBatchDelayInMillis;
    }

    public class ImageContainer {

        private Bitmap bitmap;

        private final ImageListener listener;

        private final String requestUrl;

        private final String cacheKey;

        public ImageContainer(Bitmap bitmap, String requestUrl,
                              String cacheKey, ImageListener listener) {
            this.bitmap = bitmap;
            this.requestUrl = requestUrl;
            this.cacheKey = cacheKey;
            this.listener = listener;
        }

        /**
         * Removes this container from whichever request it waits on. If it was the last container
         * on an in-flight request, removeContainer cancels the network request and the entry is
         * dropped.
         */
        public void cancel() {
            ThreadChecker.throwIfNotOnMainThread();

            if (listener == null) {
                return;
            }

            PendingRequest request = inFlightRequests.get(cacheKey);
            if (request != null) {
                boolean canceled = request.removeContainer(this);
                if (canceled) {
                    inFlightRequests.remove(cacheKey);
                }
            } else {
                request = batchedResponses.get(cacheKey);
                if (request != null) {
                    request.removeContainer(this);
                    // A finished request leaves the batch once no container waits on it, so the
                    // runnable has nothing to deliver for it.
                    if (request.containers.size() == 0) {
                        batchedResponses.remove(cacheKey);
                    }
                }
            }
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public String getRequestUrl() {
            return requestUrl;
        }
    }

    /**
     * Shared by every container that asked for the same key; holds the bitmap or the error until
     * the batch delivers it.
     */
    private static class PendingRequest {
        private Bitmap bitmap;
        private RequestException error;

        private final List<ImageContainer> containers = new ArrayList<ImageContainer>();

        private final ApiRequest<?> request;

        public PendingRequest(ApiRequest<?> request, ImageContainer container) {
            this.request = request;
            containers.add(container);
        }

        public RequestException getError() {
            return error;
        }

        public void setError(RequestException error) {
            this.error = error;
        }

        public void addContainer(ImageContainer imageContainer) {
            containers.add(imageContainer);
        }

        /**
         * Cancels the underlying request and returns true once the last container leaves, so no
         * request runs with nobody waiting.
         */
        public boolean removeContainer(ImageContainer container) {
            containers.remove(container);
            if (containers.size() == 0) {
                request.cancel();
                return true;
            }
            return false;
        }
    }

    /**
     * Example: url a.png, 100 by 50, and a scale type of ordinal 3 give the key #W100#H50#S3a.png.
     */
    private static String getCacheKey(String url, int maxWidth, int maxHeight, ScaleType scaleType) {
        return new
                StringBuilder(url.length() + 12).append("#W").append(maxWidth).append("#H").append(maxHeight)
                .append("#S").append(scaleType.ordinal()).append(url).toString();
    }

    /**
     * Decodes to RGB_565. Both callbacks carry only the cache key, so the loader finds the waiting
     * containers through the maps.
     */
    protected ApiRequest<Bitmap> makeImageRequest(String requestUrl, int maxWidth, int maxHeight,
                                                  ScaleType scaleType, final String cacheKey) {
        return new ImageRequest(requestUrl, new NetworkResponse.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                onGetImageSuccess(cacheKey, bitmap);
            }
        }, maxWidth, maxHeight, scaleType, Config.RGB_565, new NetworkResponse.ErrorListener() {
            @Override
            public void onErrorResponse(RequestException error) {
                onGetImageError(cacheKey, error);
            }
        });
    }

    protected void onGetImageSuccess(String cacheKey, Bitmap response) {
        // The bitmap is cached even when every container has cancelled and no entry remains. Later
        // gets for the key then become cache hits.
        bitmapCache.putBitmap(cacheKey, response);

        PendingRequest request = inFlightRequests.remove(cacheKey);

        if (request != null) {
            request.bitmap = response;

            batchResponse(cacheKey, request);
        }
    }

    protected void onGetImageError(String cacheKey, RequestException error) {
        // Errors are not cached, so a later get for the same key sends a new request.
        PendingRequest request = inFlightRequests.remove(cacheKey);

        if (request != null) {

            request.setError(error);

            batchResponse(cacheKey, request);
        }
    }

    /**
     * Only the first result in a window posts the runnable. Results arriving within batchDelayMs
     * are delivered together; the runnable clears the map before any listener runs.
     */
    private void batchResponse(String cacheKey, PendingRequest request) {
        batchedResponses.put(cacheKey, request);

        // Example with the default 100 ms: results at 0 ms and 60 ms both go out at 100 ms. A
        // result at 130 ms opens a new window that ends at 230 ms.
        if (pendingRunnable == null) {
            pendingRunnable = new Runnable() {

                @Override
                public void run() {
                    // The batch leaves the map before delivery, so a listener that asks for the
                    // same image again starts a new request instead of joining this finished one.
                    List<PendingRequest> batch = new ArrayList<PendingRequest>(batchedResponses.values());
                    batchedResponses.clear();
                    pendingRunnable = null;
                    for (PendingRequest pr : batch) {
                        for (ImageContainer container : pr.containers) {

                            // A container without a listener has no one to notify.
                            if (container.listener == null) {
                                continue;
                            }
                            // On success the bitmap is set on the container before the listener
                            // runs with isImmediate false. On error the container's bitmap stays
                            // null.
                            if (pr.getError() == null) {
                                container.bitmap = pr.bitmap;
                                container.listener.onResponse(container, false);
                            } else {
                                container.listener.onErrorResponse(pr.getError());
                            }
                        }
                    }
                }
            };

            mainHandler.postDelayed(pendingRunnable, batchDelayMs);
        }
    }
}
