package com.galtenor.kxqp.platform.gameplugin;

import android.content.Intent;
import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The method order matches transaction codes 1 to 10 in ProxyManagerStub, from getVersion as 1 to
 * queryBundle as 10. Any call can throw RemoteException if the remote process dies.
 */
public interface ProxyManager extends IInterface {

    String getVersion() throws RemoteException;

    String getPluginName() throws RemoteException;

    String queryClassName(String name) throws RemoteException;

    Intent resolveIntent(Intent intent) throws RemoteException;

    void handleBundle(Bundle bundle) throws RemoteException;

    String queryBundleIntent(Bundle bundle, Intent intent) throws RemoteException;

    void onBundleStart(Bundle bundle) throws RemoteException;

    String queryBundleFlag(Bundle bundle, boolean flag) throws RemoteException;

    void onBundleStop(Bundle bundle) throws RemoteException;

    String queryBundle(Bundle bundle) throws RemoteException;
}
