/*
 * Fetches an image and turns the response bytes into a Bitmap, downscaled to fit maxWidth and
 * maxHeight under the given ScaleType when either limit is non-zero. parseNetworkResponse runs
 * decodeBitmap under one process-wide lock. decodeBitmap gets the target size from two
 * resizeDimension calls, picks a power-of-two sample size with calculateInSampleSize, decodes, and
 * then scales down further if needed. The result reaches the listener through deliverResponse, and
 * cancel clears that listener under a per-request lock. Every request uses a 1 s timeout, 2
 * retries, backoff multiplier 2 and LOW priority.
 */
package com.eltetec.offerwall.core;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

public class ImageRequest extends ApiRequest<Bitmap> {

    public static final int DEFAULT_MAX_RETRIES = 2;
    public static final int DEFAULT_TIMEOUT_MS = 1 * 1000;
    public static final float DEFAULT_BACKOFF_MULTIPLIER = 2f;

    /**
     * Static, so it is shared by every ImageRequest: at most one image is decoded at a time in the
     * process.
     */
    private static final Object DECODE_LOCK = new Object();

    /**
     * Per-instance lock for listener, which cancel and deliverResponse may touch from different
     * threads.
     */
    private final Object listenerLock = new Object();

    private NetworkResponse.ResponseListener<Bitmap> listener;

    private final Config decodeConfig;
    private final int maxWidth;
    private final int maxHeight;
    private final ImageView.ScaleType scaleType;

    /**
     * Keeps older callers working by defaulting scaleType to CENTER_INSIDE.
     */
    @Deprecated
    public ImageRequest(String url, NetworkResponse.ResponseListener<Bitmap> listener,
                        int maxWidth, int maxHeight, Config decodeConfig, NetworkResponse.ErrorListener errorListener) {
        this(url, listener, maxWidth, maxHeight, ScaleType.CENTER_INSIDE, decodeConfig, errorListener);
    }

    public ImageRequest(String url, NetworkResponse.ResponseListener<Bitmap> listener, int maxWidth, int maxHeight, ScaleType scaleType,
                        Config decodeConfig, NetworkResponse.ErrorListener errorListener) {
        // Method code 0 with no body; the retry policy set next replaces whatever the base class
        // set.
        super(0, url, errorListener);

        setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, DEFAULT_MAX_RETRIES,
                DEFAULT_BACKOFF_MULTIPLIER));

        this.listener = listener;
        this.decodeConfig = decodeConfig;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.scaleType = scaleType;
    }


    /**
     * Returns the largest power of two not exceeding the smaller of the two shrink ratios.
     * Example: a 4000x3000 image for 1000x1000 gives ratios 4 and 3, min 3; n goes 1 to 2, and 4 >
     * 3 stops the loop, so 2. Using the smaller ratio keeps the decoded image at least as large as
     * requested on both axes.
     */
    static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {

        double widthRatio = (double) width / reqWidth;
        double heightRatio = (double) height / reqHeight;
        double sampleSize = Math.min(widthRatio, heightRatio);
        float n = 1.0f;
        while ((n * 2) <= sampleSize) {
            n *= 2;
        }
        return (int) n;
    }


    /**
     * Computes one axis (primary) of the target size; decodeBitmap calls it once for width and
     * once with the arguments swapped for height. Example: a 400x200 image with 100x100 limits
     * gives 100x50 under CENTER_INSIDE, which fits inside, and 200x100 under CENTER_CROP, which
     * covers. The result can exceed the actual size, because a non-zero max is returned as is.
     */
    private static int resizeDimension(int maxPrimary, int maxSecondary, int actualPrimary, int actualSecondary, ScaleType scaleType) {
        // No limits on either axis means the natural size is kept.
        if (maxPrimary == 0 && maxSecondary == 0) {
            return actualPrimary;
        }
        int resized;
        // FIT_XY ignores aspect ratio and takes the limit for this axis, or the natural size when
        // this limit is 0.
        if (scaleType == ScaleType.FIT_XY) {
            resized = maxPrimary == 0 ? actualPrimary : maxPrimary;
        } else if (maxPrimary == 0) {
            double scale = (double) maxSecondary / actualSecondary;
            resized = (int) (actualPrimary * scale);
        } else if (maxSecondary == 0) {
            resized = maxPrimary;
        } else {
            // Both axes are limited: scale is the aspect ratio (secondary over primary), used to
            // test whether maxPrimary would overshoot or undershoot the other limit.
            double scale = (double) actualSecondary / actualPrimary;
            if (scaleType == ScaleType.CENTER_CROP) {
                resized = maxPrimary * scale < maxSecondary ?
                        (int) (maxSecondary / scale) : maxPrimary;
            } else {
                resized = maxPrimary * scale > maxSecondary ?
                        (int) (maxSecondary / scale) : maxPrimary;
            }
        }
        return resized;
    }

    private NetworkResponse<Bitmap> decodeBitmap(RawResponse response) {
        byte[] data = response.data;

        Bitmap bitmap = null;
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

        // No limits, so the bytes are decoded once at full size with the requested decodeConfig.
        if (maxWidth == 0 && maxHeight == 0) {
            decodeOptions.inPreferredConfig = decodeConfig;
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);
        } else {
            // If we have to resize this image, first get the natural bounds.
            decodeOptions.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, this call allocates no pixels and only fills outWidth
            // and outHeight.
            BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);
            int actualWidth = decodeOptions.outWidth;
            int actualHeight = decodeOptions.outHeight;

            // Then compute the dimensions we would ideally like to decode to.
            int desiredWidth = resizeDimension(maxWidth, maxHeight,
                    actualWidth, actualHeight, scaleType);
            int desiredHeight = resizeDimension(maxHeight, maxWidth,
                    actualHeight, actualWidth, scaleType);

            // Decode to the nearest power of two scaling factor.
            decodeOptions.inJustDecodeBounds = false;
            // Sampling shrinks by whole powers of two during decoding, which is cheaper than
            // decoding at full size and scaling afterwards.
            decodeOptions.inSampleSize = calculateInSampleSize(actualWidth, actualHeight, desiredWidth, desiredHeight);

            Bitmap tempBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);

            // If necessary, scale down to the maximal acceptable size.
            if (tempBitmap != null && (tempBitmap.getWidth() > desiredWidth ||
                    tempBitmap.getHeight() > desiredHeight)) {
                // Exact resizing with filtering; the sampled bitmap is recycled right away because
                // only the scaled copy is returned.
                bitmap = Bitmap.createScaledBitmap(tempBitmap, desiredWidth, desiredHeight, true);
                tempBitmap.recycle();
            } else {
                bitmap = tempBitmap;
            }
        }

        // A null bitmap means the bytes could not be decoded; it becomes an error carrying the raw
        // response.
        if (bitmap == null) {
            return NetworkResponse.error(new ResponseError(response));
        } else {
            // On success, cache metadata parsed from the response headers goes along with the
            // bitmap.
            return NetworkResponse.success(bitmap, HeaderUtils.parseCacheHeaders(response));
        }
    }


    @Override
    protected NetworkResponse<Bitmap> parseNetworkResponse(RawResponse response) {

        // Serialize all decodes on a global lock.
        synchronized (DECODE_LOCK) {
            try {
                return decodeBitmap(response);
            } catch (OutOfMemoryError e) {
                Logger.error("Caught OOM for %d byte image, url=%s",
                        response.data.length, getUrl());
                return NetworkResponse.error(new ResponseError(e));
            }
        }
    }

    @Override
    public void cancel() {
        // The listener is cleared after the base cancel, so a delivery already queued finds null
        // and drops the bitmap.
        super.cancel();
        synchronized (listenerLock) {
            listener = null;
        }
    }

    @Override
    protected void deliverResponse(Bitmap response) {
        // The listener is copied under the lock and called outside it, so the callback never runs
        // while holding listenerLock.
        NetworkResponse.ResponseListener<Bitmap> listener;
        synchronized (listenerLock) {
            listener = this.listener;
        }
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    public Priority getPriority() {
        return Priority.LOW;
    }

}
