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

    /**
     * Blocks until the identifier service connects, so calling it on the main thread is refused
     * rather than risking a stalled UI.
     */
    public static NASWallAdvertisingIdClient.AdInfo fetchAdInfo(Context context) throws Exception {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        } else {
            // Throws if the Play Store is not installed
            try {
                // Throws PackageManager.NameNotFoundException when the store package is absent,
                // which ends the lookup before any bind.
                PackageManager pm = context.getPackageManager();
                pm.getPackageInfo("com.android.vending", 0);
            } catch (Exception e) {
                throw e;
            }

            NASWallAdvertisingIdClient.BinderWaiter conn = new NASWallAdvertisingIdClient.BinderWaiter();
            Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
            intent.setPackage("com.google.android.gms");

            try {
                // Flag 1 is Context.BIND_AUTO_CREATE, so the service is started if it is not
                // already running.
                boolean binded = context.bindService(intent, conn, 1);
                if (binded) {
                    NASWallAdvertisingIdClient.AdInfo result;
                    try {
                        IBinder binder = conn.awaitBinder();
                        NASWallAdvertisingIdClient.IdServiceProxy proxy = new NASWallAdvertisingIdClient.IdServiceProxy(binder);
                        result = new NASWallAdvertisingIdClient.AdInfo(proxy.getAdvertisingId(), proxy.getLimitAdTracking(true));
                    } catch (Exception e) {
                        throw e;
                    } finally {
                        // Unbinds on success and failure alike, so the connection never outlives
                        // this call.
                        context.unbindService(conn);
                    }

                    return result;
                } else {
                    throw new IOException("Google Play connection failed");
                }
            } catch (Exception e) {
                throw e;
            }
        }
    }

    /**
     * Single-use handoff of the connected binder from the main-thread callback to the waiting
     * worker thread.
     */
    public static final class BinderWaiter implements ServiceConnection {
        public boolean consumed = false;
        /**
         * Capacity 1: only one binder is ever expected per connection.
         */
        public final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<>(1);

        public BinderWaiter() {
        }

        /**
         * A second call throws, because the queue would never be refilled and take() would block
         * forever.
         */
        public IBinder awaitBinder() throws InterruptedException {
            if (this.consumed) {
                throw new IllegalStateException();
            } else {
                this.consumed = true;
                IBinder binder = this.binders.take();
                return binder;
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // If interrupted, the binder is dropped and the waiter stays blocked.
                this.binders.put(service);
            } catch (InterruptedException e) {
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }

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
                // The token and codes (1 for the id, 2 for the limit flag) must match the remote
                // service's interface.
                out.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                this.remote.transact(1, out, response, 0);
                response.readException();
                advertisingId = response.readString();
            } finally {
                response.recycle();
                out.recycle();
            }

            return advertisingId;
        }

        public boolean getLimitAdTracking(boolean v) throws RemoteException {
            Parcel out = Parcel.obtain();
            Parcel response = Parcel.obtain();

            boolean limited;
            try {
                out.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                // The boolean is sent as an int, 1 for true and 0 for false. Any nonzero reply int
                // is read as true.
                out.writeInt(v ? 1 : 0);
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

    public static final class AdInfo {
        public final String id;
        public final boolean limitAdTracking;

        public AdInfo(String id, boolean tracking) {
            this.id = id;
            this.limitAdTracking = tracking;
        }

        public String getId() {
            return this.id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return this.limitAdTracking;
        }
    }
}
