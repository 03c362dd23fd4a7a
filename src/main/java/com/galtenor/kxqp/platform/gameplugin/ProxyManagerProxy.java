/*
 * Client side of the ProxyManager binder interface. Each public method opens a Parcel with start,
 * writes its arguments, and sends them under a fixed code from 1 to 10 through transact. It then
 * reads the reply in the same order that the receiving side writes it. The helpers share one
 * ownership rule: transact always recycles the request, and on success it passes the reply to its
 * caller, who must recycle it.
 */
package com.galtenor.kxqp.platform.gameplugin;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Client side of ProxyManagerStub: each call writes its Parcel and reads the reply in the order
 * onTransact uses for the same code.
 */
final class ProxyManagerProxy implements ProxyManager {
    /**
     * Written first into every request by start, so that the receiving side can check which
     * interface the call is meant for.
     */
    private static final String DESCRIPTOR = "com.galtenor.kxqp.platform.gameplugin.IProxyManager";
    private final IBinder remote;

    ProxyManagerProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return this.remote;
    }

    /**
     * A nullable Parcelable goes out as a flag int (1 present, 0 null), followed by its body only
     * when present. The reader must take the flag before the body.
     */
    private static void writeOptional(Parcel data, Parcelable value) {
        if (value != null) {
            data.writeInt(1);
            value.writeToParcel(data, 0);
        } else {
            data.writeInt(0);
        }
    }

    /**
     * Sends the call, recycles the request and returns the reply with its exception header read;
     * the caller recycles the reply.
     */
    private Parcel transact(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            // Flags 0 make this a blocking two-way call; the reply is filled before transact
            // returns.
            this.remote.transact(code, data, reply, 0);
            // Turns an exception that the remote side wrote into the reply header into a thrown
            // exception, before any result is read.
            reply.readException();
        } catch (RemoteException | RuntimeException e) {
            // On failure the reply is recycled here, because the caller never receives it.
            reply.recycle();
            throw e;
        } finally {
            // The request is recycled in every case, so callers must not touch data after passing
            // it in.
            data.recycle();
        }
        return reply;
    }

    private String callForString(int code, Parcel data) throws RemoteException {
        Parcel reply = transact(code, data);
        try {
            return reply.readString();
        } finally {
            reply.recycle();
        }
    }

    private void callWithBundle(int code, Bundle bundle) throws RemoteException {
        Parcel data = start();
        writeOptional(data, bundle);
        // Void calls have no result, so the reply is recycled as soon as the exception header has
        // been checked.
        transact(code, data).recycle();
    }

    /**
     * The stub writes the intent argument back after the result.
     */
    private static void readWrittenBack(Parcel reply, Intent intent) {
        // The flag is always consumed. The body is read only when the remote side sent one and
        // there is a caller intent to fill, and it overwrites that intent in place.
        if (reply.readInt() != 0 && intent != null) {
            intent.readFromParcel(reply);
        }
    }

    private static Parcel start() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        return data;
    }

    @Override
    public String getActivePackageName() throws RemoteException {
        // Codes 1 to 10 must match the codes the receiving side switches on; changing one here
        // alone would dispatch to a different method.
        return callForString(1, start());
    }

    @Override
    public String getPluginName() throws RemoteException {
        return callForString(2, start());
    }

    @Override
    public String resolveProxyName(String name) throws RemoteException {
        Parcel data = start();
        data.writeString(name);
        return callForString(3, data);
    }

    @Override
    public Intent resolveIntent(Intent intent) throws RemoteException {
        Parcel data = start();
        writeOptional(data, intent);
        Parcel reply = transact(4, data);
        try {
            // The result intent comes before the written-back argument, so this read order cannot
            // be swapped.
            Intent result = reply.readInt() != 0 ? Intent.CREATOR.createFromParcel(reply) : null;
            readWrittenBack(reply, intent);
            return result;
        } finally {
            reply.recycle();
        }
    }

    @Override
    public void releaseActivityProxy(Bundle bundle) throws RemoteException {
        callWithBundle(5, bundle);
    }

    @Override
    public String getActivityProxy(Bundle bundle, Intent intent) throws RemoteException {
        Parcel data = start();
        writeOptional(data, bundle);
        writeOptional(data, intent);
        Parcel reply = transact(6, data);
        try {
            String result = reply.readString();
            readWrittenBack(reply, intent);
            return result;
        } finally {
            reply.recycle();
        }
    }

    @Override
    public void updateActivityProxy(Bundle bundle) throws RemoteException {
        callWithBundle(7, bundle);
    }

    @Override
    public String getServiceProxy(Bundle bundle, boolean isHost) throws RemoteException {
        Parcel data = start();
        writeOptional(data, bundle);
        // The boolean travels as an int, 1 for true and 0 for false.
        data.writeInt(isHost ? 1 : 0);
        return callForString(8, data);
    }

    @Override
    public void releaseServiceProxy(Bundle bundle) throws RemoteException {
        callWithBundle(9, bundle);
    }

    @Override
    public String findServiceProxy(Bundle bundle) throws RemoteException {
        Parcel data = start();
        writeOptional(data, bundle);
        return callForString(10, data);
    }
}
