package com.galtenor.kxqp.platform.gameplugin;

import android.content.Intent;
import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The method order matches transaction codes 1 to 10 in ProxyManagerStub, from getActivePackageName as 1 to
 * findServiceProxy as 10. Any call can throw RemoteException if the remote process dies.
 */
public interface ProxyManager extends IInterface {

    String getActivePackageName() throws RemoteException;

    String getPluginName() throws RemoteException;

    String resolveProxyName(String name) throws RemoteException;

    Intent resolveIntent(Intent intent) throws RemoteException;

    void releaseActivityProxy(Bundle bundle) throws RemoteException;

    String getActivityProxy(Bundle bundle, Intent intent) throws RemoteException;

    void updateActivityProxy(Bundle bundle) throws RemoteException;

    String getServiceProxy(Bundle bundle, boolean isHost) throws RemoteException;

    void releaseServiceProxy(Bundle bundle) throws RemoteException;

    String findServiceProxy(Bundle bundle) throws RemoteException;
}
