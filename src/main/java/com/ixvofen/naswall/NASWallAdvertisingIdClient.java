/*
 * Reads the advertising ID and the limit-ad-tracking flag from the Google Play services identifier
 * service. fetchAdInfo checks the Play Store package, binds with a BinderWaiter and blocks until
 * the connection delivers an IBinder. It then makes two synchronous binder calls through
 * IdServiceProxy and wraps the results in an AdInfo. The unbind runs in a finally block, so the
 * binding is released whether the calls succeed or throw.
 */
package com.ixvofen.naswall;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

public final class NASWallAdvertisingIdClient {

    public NASWallAdvertisingIdClient() {
    }

    public static AdInfo fetchAdInfo(Context context) throws Exception {
        // awaitBinder blocks until onServiceConnected runs, and that callback is delivered on the
        // main thread. Waiting there would therefore never return.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        } else {
            // Throws PackageManager.NameNotFoundException when the Play Store is not installed,
            // which ends the lookup before any bind.
            PackageManager pm = context.getPackageManager();
            pm.getPackageInfo("com.android.vending", 0);

            BinderWaiter conn = new BinderWaiter();
            Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
            intent.setPackage("com.google.android.gms");

            // The service is started if it is not already running.
            boolean bound = context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
            if (bound) {
                AdInfo result;
                try {
                    // take() has no timeout, so this waits as long as the service takes to
                    // connect.
                    IBinder binder = conn.awaitBinder();
                    IdServiceProxy proxy = new IdServiceProxy(binder);
                    // The ID is fetched first, then the flag, with true passed as the flag call's
                    // argument.
                    result = new AdInfo(proxy.getAdvertisingId(), proxy.getLimitAdTracking(true));
                } finally {
                    context.unbindService(conn);
                }

                return result;
            } else {
                // A false result from bindService means no connection will arrive, so nothing is
                // awaited or unbound.
                throw new IOException("Google Play connection failed");
            }
        }
    }

    /**
     * Hands the IBinder from the connection callback to the thread waiting in awaitBinder through
     * a queue of capacity one. consumed allows only one awaitBinder call per instance; a second
     * call throws IllegalStateException.
     */
    public static final class BinderWaiter implements ServiceConnection {
        public boolean consumed = false;
        public final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<>(1);

        public BinderWaiter() {
        }

        public IBinder awaitBinder() throws InterruptedException {
            if (this.consumed) {
                throw new IllegalStateException();
            } else {
                this.consumed = true;
                return this.binders.take();
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // With capacity one, put waits if a binder is already queued and not yet taken.
                this.binders.put(service);
            } catch (InterruptedException e) {
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }

    /**
     * Hand-built proxy for the identifier service. Each call writes the interface token, then any
     * arguments, and transacts synchronously. It checks for a remote exception before reading the
     * result, and always recycles both parcels.
     */
    public static final class IdServiceProxy implements IInterface {
        public IBinder remote;

        public IdServiceProxy(IBinder binder) {
            this.remote = binder;
        }

        @Override
        public IBinder asBinder() {
            return this.remote;
        }

        public String getAdvertisingId() throws RemoteException {
            Parcel out = Parcel.obtain();
            Parcel response = Parcel.obtain();

            String advertisingId;
            try {
                out.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                // Transaction code 1 replies with the ID string. readException rethrows an
                // exception written by the service before the string is read.
                this.remote.transact(1, out, response, 0);
                response.readException();
                advertisingId = response.readString();
            } finally {
                response.recycle();
                out.recycle();
            }

            return advertisingId;
        }

        public boolean getLimitAdTracking(boolean defaultValue) throws RemoteException {
            Parcel out = Parcel.obtain();
            Parcel response = Parcel.obtain();

            boolean limited;
            try {
                out.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                // The boolean travels as an int, and the reply is read the same way. For example,
                // a reply of 0 gives false and any other value gives true.
                out.writeInt(defaultValue ? 1 : 0);
                this.remote.transact(2, out, response, 0);
                response.readException();
                limited = 0 != response.readInt();
            } finally {
                response.recycle();
                out.recycle();
            }

            return limited;
        }
    }

    /**
     * Immutable holder for the two values read in fetchAdInfo. id may be null, since readString
     * can return null.
     */
    public static final class AdInfo {
        public final String id;
        public final boolean limitAdTracking;

        public AdInfo(String id, boolean limitAdTracking) {
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }

        public String getId() {
            return this.id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return this.limitAdTracking;
        }
    }
}
