/*
 * Base for a client-side binder proxy that holds the remote IBinder and its interface descriptor.
 * A subclass gets a data parcel from i(), which already carries the interface token, appends its
 * arguments, then sends it with E0 for a reply, K0 for a call without a result, or p2 for a
 * one-way call. Each sender recycles the data parcel, so callers must not touch it afterwards.
 */
package com.google.android.gms.internal.base;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class zaa implements IInterface {
    private final IBinder remote;
    private final String descriptor;

    protected zaa(IBinder binder, String descriptor) {
        this.remote = binder;
        this.descriptor = descriptor;
    }

    /**
     * The reply is returned unrecycled, so the caller reads the result from it and then recycles
     * it. On a RuntimeException, including one rethrown by readException, the reply is recycled
     * before rethrowing.
     */
    protected final Parcel E0(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, data, reply, 0);
            reply.readException();
        } catch (RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
        return reply;
    }

    /**
     * Same exchange as E0, but both parcels are recycled in finally, so the caller gets nothing
     * back.
     */
    protected final void K0(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, data, reply, 0);
            reply.readException();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    @Override
    public final IBinder asBinder() {
        return remote;
    }

    /**
     * The token must come first, since the receiving zab calls enforceInterface before reading any
     * arguments.
     */
    protected final Parcel i() {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(descriptor);
        return parcel;
    }

    /**
     * One-way call: there is no reply parcel, and the call returns without waiting for
     * the remote side.
     */
    protected final void p2(int code, Parcel data) throws RemoteException {
        try {
            remote.transact(code, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
    }
}
