package com.belvelor.secret.xmpp;

import android.os.Binder;

import java.lang.ref.WeakReference;

/**
 * Binder of a local service: hands the bound activity the service itself.
 */
public class LocalBinder<S> extends Binder {
    private final WeakReference<S> reference;

    public LocalBinder(S service) {
        reference = new WeakReference<>(service);
    }

    public S getReference() {
        return reference.get();
    }
}
