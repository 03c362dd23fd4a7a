/*
 * Server side of the ProxyManager Binder interface: a subclass implements the ten methods, and
 * this class turns incoming transactions into calls on them. The constructor registers the object
 * under the descriptor string. Given a binder from the same process, asInterface then returns that
 * object directly and skips marshalling; a remote binder is wrapped in ProxyManagerProxy. For
 * codes 1 to 10, onTransact checks the descriptor, reads the arguments in the order the caller
 * wrote them, and replies with an exception header followed by any result.
 */
package com.galtenor.kxqp.platform.gameplugin;

import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public abstract class ProxyManagerStub extends Binder implements ProxyManager {

    public ProxyManagerStub() {
        // Registering the descriptor lets queryLocalInterface return this object; the string must
        // match the one onTransact enforces and the one clients write.
        this.attachInterface(this, "com.galtenor.kxqp.platform.gameplugin.IProxyManager");
    }

    public static ProxyManager asInterface(IBinder obj) {
        // A null binder yields null, so callers must check the result.
        if (obj == null) {
            return null;
        } else {
            // queryLocalInterface returns non-null only for a binder registered in this process
            // under the same descriptor, and calls then go straight to the object without
            // parceling.
            IInterface iin = obj.queryLocalInterface("com.galtenor.kxqp.platform.gameplugin.IProxyManager");
            return iin != null && iin instanceof ProxyManager ? (ProxyManager) iin : new ProxyManagerProxy(obj);
        }
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Scratch variables shared by the cases; each case assigns them before reading.
        String text;
        Bundle bundle;
        Intent intent;
        switch (code) {
            case 1:
                // Throws SecurityException if the caller wrote a different interface token, so a
                // mismatched client fails before any argument is read.
                data.enforceInterface("com.galtenor.kxqp.platform.gameplugin.IProxyManager");
                text = this.getActivePackageName();
                // The exception header must precede the result, because the client reads the
                // header first and only then the string.
                reply.writeNoException();
                reply.writeString(text);
                return true;
            case 2:
                data.enforceInterface("com.galtenor.kxqp.platform.gameplugin.IProxyManager");
                text = this.getPluginName();
                reply.writeNoException();
                reply.writeString(text);
                return true;
            case 3:
                data.enforceInterface("com.galtenor.kxqp.platform.gameplugin.IProxyManager");
                String name = data.readString();
                text = this.resolveProxyName(name);
                reply.writeNoException();
                reply.writeString(text);
                return true;
            case 4:
                data.enforceInterface("com.galtenor.kxqp.platform.gameplugin.IProxyManager");
                // A leading int marks null: 0 means no Intent follows, and any other value means a
                // parceled Intent comes next.
                if (0 != data.readInt()) {
                    intent = Intent.CREATOR.createFromParcel(data);
                } else {
                    intent = null;
                }

                Intent result = this.resolveIntent(intent);
                reply.writeNoException();
                if (result != null) {
                    reply.writeInt(1);
                    // PARCELABLE_WRITE_RETURN_VALUE marks the object as a return value, which lets
                    // some parcelables release resources once written.
                    result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                // The argument Intent is written back after the result so the caller can see any
                // changes resolveIntent made to it in place; the reply holds flag, result, flag,
                // argument.
                if (intent != null) {
                    reply.writeInt(1);
                    intent.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            case 5:
                data.enforceInterface("com.galtenor.kxqp.platform.gameplugin.IProxyManager");
                // Same null-flag convention as case 4: a 0 gives a null Bundle.
                bundle = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                this.releaseActivityProxy(bundle);
                reply.writeNoException();
                return true;
            case 6:
                data.enforceInterface("com.galtenor.kxqp.platform.gameplugin.IProxyManager");
                bundle = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                // The Bundle is read before the Intent, matching the order in which the caller
                // writes them.
                intent = null;
                if (data.readInt() != 0) {
                    intent = Intent.CREATOR.createFromParcel(data);
                }

                text = this.getActivityProxy(bundle, intent);
                reply.writeNoException();
                reply.writeString(text);
                // The string result precedes the echoed Intent, so the caller must read them in
                // that order.
                if (intent != null) {
                    reply.writeInt(1);
                    intent.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            case 7:
                data.enforceInterface("com.galtenor.kxqp.platform.gameplugin.IProxyManager");
                if (0 != data.readInt()) {
                    bundle = Bundle.CREATOR.createFromParcel(data);
                } else {
                    bundle = null;
                }
                this.updateActivityProxy(bundle);
                reply.writeNoException();
                return true;
            case 8:
                data.enforceInterface("com.galtenor.kxqp.platform.gameplugin.IProxyManager");
                bundle = null;
                if (data.readInt() != 0) {
                    bundle = Bundle.CREATOR.createFromParcel(data);
                }

                // The boolean arrives as an int: 0 gives false, and any other value, such as 1,
                // gives true.
                boolean isHost = 0 != data.readInt();
                text = this.getServiceProxy(bundle, isHost);
                reply.writeNoException();
                reply.writeString(text);
                return true;
            case 9:
                data.enforceInterface("com.galtenor.kxqp.platform.gameplugin.IProxyManager");
                bundle = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                this.releaseServiceProxy(bundle);
                reply.writeNoException();
                return true;
            case 10:
                data.enforceInterface("com.galtenor.kxqp.platform.gameplugin.IProxyManager");
                bundle = null;
                if (data.readInt() != 0) {
                    bundle = Bundle.CREATOR.createFromParcel(data);
                }

                text = this.findServiceProxy(bundle);
                reply.writeNoException();
                reply.writeString(text);
                return true;
            // It replies with the descriptor alone and does not call enforceInterface.
            case IBinder.INTERFACE_TRANSACTION:
                reply.writeString("com.galtenor.kxqp.platform.gameplugin.IProxyManager");
                return true;
            default:
                // Other codes, such as the dump transaction, go to Binder's own handling, which
                // returns false for codes it does not recognize.
                return super.onTransact(code, data, reply, flags);
        }
    }
}
