/*
 * Shows the bitmap for a URL, fetched through an ImageLoader. setImageUrl stores the URL and
 * loader and tries to load at once, and onLayout tries again once the view has a size. Every path
 * goes through loadImageIfNecessary, which compares the request held in imageContainer with the
 * current URL and then keeps it, cancels it or replaces it. Detaching from the window cancels that
 * request and clears the picture, so a reattached view fetches again.
 */
package com.eltetec.offerwall.util.network.tools;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;

import com.eltetec.offerwall.core.RequestException;

/**
 * An image view that shows the picture at a URL, loaded through the shared ImageLoader once the
 * view has a size; a new URL cancels the load of the previous one.
 */
public class NetworkImageView extends AppCompatImageView {
    private String url;
    private ImageLoader imageLoader;
    /**
     * The request for the URL now shown or loading; null when there is none, which lets the next
     * call start a fresh request.
     */
    private ImageLoader.ImageContainer imageContainer;

    public NetworkImageView(Context context) {
        super(context);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setImageUrl(String url, ImageLoader imageLoader) {
        this.url = url;
        this.imageLoader = imageLoader;
        loadImageIfNecessary(false);
    }

    private void loadImageIfNecessary(final boolean isInLayoutPass) {
        // A view with no size yet whose width and height are both fixed or match_parent waits for
        // onLayout. With width 0 but a wrap_content height, the load goes ahead.
        if (getWidth() == 0 && getHeight() == 0 && getLayoutParams() != null
                && getLayoutParams().width != ViewGroup.LayoutParams.WRAP_CONTENT
                && getLayoutParams().height != ViewGroup.LayoutParams.WRAP_CONTENT) {
            return;
        }
        // An empty URL or a missing loader cancels any earlier request and blanks the image.
        if (TextUtils.isEmpty(url) || imageLoader == null) {
            if (imageContainer != null) {
                imageContainer.cancel();
                imageContainer = null;
            }
            setImageBitmap(null);
            return;
        }
        // The same URL already requested is not fetched again, so repeated layout passes do not
        // restart the load.
        if (imageContainer != null && url.equals(imageContainer.getRequestUrl())) {
            return;
        }
        if (imageContainer != null) {
            imageContainer.cancel();
            setImageBitmap(null);
        }
        // A wrap_content dimension passes 0 as its limit, and any other dimension passes its
        // laid-out size; for example 200x0 under wrap_content height gives 200 and 0.
        int maxWidth = getLayoutParams() != null && getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT ? 0 : getWidth();
        int maxHeight = getLayoutParams() != null && getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT ? 0 : getHeight();
        imageContainer = imageLoader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(RequestException error) {
            }

            @Override
            public void onResponse(final ImageLoader.ImageContainer response, boolean isImmediate) {
                // A response delivered at once during onLayout is posted, so the bitmap is set
                // after the layout pass rather than inside it.
                if (isImmediate && isInLayoutPass) {
                    post(() -> onResponse(response, false));
                    return;
                }
                // A response with no bitmap leaves the current image as it is.
                if (response.getBitmap() != null) {
                    setImageBitmap(response.getBitmap());
                }
            }
        }, maxWidth, maxHeight, getScaleType());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        loadImageIfNecessary(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing imageContainer makes the next loadImageIfNecessary request the URL again rather
        // than skipping it as already loaded.
        if (imageContainer != null) {
            imageContainer.cancel();
            setImageBitmap(null);
            imageContainer = null;
        }
        super.onDetachedFromWindow();
    }
}
