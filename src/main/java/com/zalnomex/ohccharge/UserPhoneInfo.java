/*
 * Reads device identifiers and stores them in the "adInfo" preferences. requestAdId binds to the
 * Google Play services advertising id service on an IO thread and writes the id under "ADID" on
 * the main thread. getAndroidId reads Settings.Secure.ANDROID_ID and stores it under "andId".
 * getAdInfo blocks until the service hands over its binder, so it refuses to run on the main
 * thread and unbinds when it is done. Although the class extends AppCompatActivity, it is built
 * directly with a Context and works through the Context it is given.
 */
package com.zalnomex.ohccharge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;

public class UserPhoneInfo extends AppCompatActivity {
    Context context;
    /**
     * Last advertising id fetched; fetchAdId writes it on the IO thread.
     */
    String adId = "";
    Disposable disposable;

    public UserPhoneInfo(Context context) {
        this.context = context;
    }

    /**
     * Returns at once. Failures such as a missing Play Store or a failed bind are only logged and
     * leave "ADID" unchanged.
     */
    public void requestAdId(final Context context) {
        final HashMap<String, String> hashMap = new HashMap<>();
        disposable = Observable.fromCallable(() -> fetchAdId(context, hashMap))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<HashMap<String, String>>() {
                    @Override
                    public void accept(HashMap<String, String> stringHashMap) {
                        // A null id becomes the text "null" because of the string concatenation.
                        String ohcAdId = stringHashMap.get("ohcAdid")+"";
                        SharedPreferences prefs = context.getSharedPreferences("adInfo", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("ADID", ohcAdId);
                        // commit writes synchronously, so the value is saved by the time this
                        // returns.
                        editor.commit();
                    }
                }, throwable -> Log.d("ad_id : ", throwable.toString()));
    }

    private HashMap<String, String> fetchAdId(Context context, HashMap<String, String> hashMap) throws Exception {
        AdInfo adInfo;
        adInfo = getAdInfo(context);
        adId = adInfo.getAdvertisingId();
        hashMap.put("ohcAdid", adId);
        return hashMap;
    }

    public static AdInfo getAdInfo(Context context) throws Exception {
        // takeBinder below waits for onServiceConnected, which Android delivers on the main
        // thread, so waiting on the main thread would never finish.
        checkNotMainThread();

        try {
            // Throws NameNotFoundException when the Play Store package is not installed, so
            // nothing is bound.
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
        } catch (Exception e) {
            throw e;
        }

        AdvertisingConnection connection = new AdvertisingConnection();
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        // bindService returns false when the service cannot be bound; that case becomes an
        // IOException.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IOException("Google Play connection failed");
        }
        try {
            // Blocks until onServiceConnected puts the binder in the queue.
            AdvertisingInterface advertisingInterface = new AdvertisingInterface(connection.takeBinder());
            return new AdInfo(advertisingInterface.getAdvertisingId(), advertisingInterface.isLimitAdTrackingEnabled(true));
        } catch (Exception e) {
            throw e;
        } finally {
            // Unbinds after success and failure alike, so the connection is never left bound.
            context.unbindService(connection);
        }
    }

    private static void checkNotMainThread() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        }
    }

    /**
     * Passes the binder from the main-thread callback to the waiting background thread through a
     * one-slot blocking queue.
     */
    private static final class AdvertisingConnection implements ServiceConnection {
        boolean binderTaken = false;
        private final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<>(1);

        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                this.binderQueue.put(service);
            } catch (InterruptedException e) {
            }
        }

        public void onServiceDisconnected(ComponentName name) {
        }

        public IBinder takeBinder() throws InterruptedException {
            // Only one binder ever arrives per connection, so a second take is rejected instead of
            // blocking forever.
            if (this.binderTaken) {
                throw new IllegalStateException();
            }
            this.binderTaken = true;
            return this.binderQueue.take();
        }
    }

    /**
     * Calls the remote service with raw Parcels instead of a generated stub. Each call writes the
     * interface token, transacts, rethrows any exception the remote side reported, then reads the
     * reply.
     */
    private static final class AdvertisingInterface implements IInterface {
        private IBinder binder;

        public AdvertisingInterface(IBinder binder) {
            this.binder = binder;
        }

        public IBinder asBinder() {
            return this.binder;
        }

        public String getAdvertisingId() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                this.binder.transact(1, data, reply, 0);
                // Must come before reading the result, because a remote failure is written into
                // the reply ahead of any value.
                reply.readException();
                return reply.readString();
            } finally {
                // Parcels come from a pool and are recycled in finally, even when transact throws.
                reply.recycle();
                data.recycle();
            }
        }

        public boolean isLimitAdTrackingEnabled(boolean defaultValue) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            boolean limitAdTracking;
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                // The flag is sent as an int, 1 for true and 0 for false; the reply int is read
                // back the same way, with any nonzero value meaning true.
                data.writeInt(defaultValue ? 1 : 0);
                this.binder.transact(2, data, reply, 0);
                reply.readException();
                limitAdTracking = 0 != reply.readInt();
            } finally {
                reply.recycle();
                data.recycle();
            }
            return limitAdTracking;
        }
    }

    /**
     * Immutable result of getAdInfo; only the id has a getter.
     */
    public static final class AdInfo {
        private final String advertisingId;
        private final boolean limitAdTracking;
        AdInfo(String advertisingId, boolean isLimitAdTrackingEnabled) {
            this.advertisingId = advertisingId;
            this.limitAdTracking = isLimitAdTrackingEnabled;
        }
        public String getAdvertisingId() {
            return this.advertisingId;
        }
    }


    /**
     * Reads ANDROID_ID synchronously, stores it under "andId" and returns it. On SecurityException
     * it only logs and returns an empty string without storing anything.
     */
    public String getAndroidId() {
        String android_id = "";
        try {
            android_id = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            SharedPreferences prefs = context.getSharedPreferences("adInfo", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("andId", android_id);
            editor.commit();
        } catch (SecurityException e) {
            Log.d("android_id : ", e.toString());
        }
        return android_id;
    }
}
