/*
 * Exercises two helpers under Robolectric: a binder stub and proxy pair built on zab and zaa, and
 * receiver registration through zao.l. Echo is the service side and EchoProxy the client. The
 * proxy writes its arguments into the parcel it gets from i(), then sends them with E0, whose
 * returned parcel it reads, or with p2, whose result it ignores, and Echo's p2 decodes them by
 * code. The second test registers a receiver, sends a broadcast and idles the main looper so that
 * delivery happens before the assertion.
 */
package com.google.android.gms.internal.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BinderHelpersTest {
    private static final String DESCRIPTOR = "test.IEcho";

    /** Service side: answers code 5 with the sum of two ints, remembers one-way calls. */
    static class Echo extends zab {
        /**
         * Values sent under any code other than 5, in arrival order.
         */
        final List<Integer> oneWay = new ArrayList<>();

        Echo() {
            // Must equal the proxy's descriptor; queryLocalInterface is checked against it in the
            // first test.
            super(DESCRIPTOR);
        }

        @Override
        protected boolean p2(int code, Parcel data, Parcel reply, int flags) {
            if (code == 5) {
                int sum = data.readInt() + data.readInt();
                reply.writeNoException();
                reply.writeInt(sum);
                return true;
            }
            // Every other code reads exactly one int and records it.
            oneWay.add(data.readInt());
            return true;
        }
    }

    /**
     * Client side, built on the stub's binder under the same descriptor.
     */
    static class EchoProxy extends zaa {
        EchoProxy(IBinder binder) {
            super(binder, DESCRIPTOR);
        }

        int add(int a, int b) throws RemoteException {
            Parcel data = i();
            data.writeInt(a);
            data.writeInt(b);
            // The parcel E0 returns is read for the sum and recycled in finally, so it is released
            // even when the read throws.
            Parcel reply = E0(5, data);
            try {
                return reply.readInt();
            } finally {
                reply.recycle();
            }
        }

        void tell(int code, int value) throws RemoteException {
            Parcel data = i();
            data.writeInt(value);
            p2(code, data);
        }
    }

    @Test
    public void proxyCallsReachTheServiceUnderTheirCode() throws Exception {
        Echo echo = new Echo();
        // Asking the stub for its own descriptor must return the stub itself.
        assertSame(echo, echo.queryLocalInterface(DESCRIPTOR));
        EchoProxy proxy = new EchoProxy(echo.asBinder());
        // 3 and 4 go out under code 5 and come back as 7.
        assertEquals(7, proxy.add(3, 4));
        proxy.tell(9, 42);
        assertEquals(List.of(42), echo.oneWay);
    }

    @Test
    public void registersAReceiverThatGetsBroadcasts() {
        Context context = RuntimeEnvironment.getApplication();
        List<String> got = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                got.add(intent.getAction());
            }
        };
        assertEquals(true, zan.a());
        zao.l(context, receiver, new IntentFilter("test.PING"));
        context.sendBroadcast(new Intent("test.PING"));
        // sendBroadcast only queues the delivery; idling the main looper runs onReceive before the
        // check.
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("test.PING"), got);
        assertNotNull(receiver);
    }
}
