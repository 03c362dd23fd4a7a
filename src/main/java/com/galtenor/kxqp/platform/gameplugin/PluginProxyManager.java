/*
 * Answers the proxy lookups declared by ProxyManagerStub by forwarding each one to one of two
 * helpers. An IntentRouter rewrites intents, and a ProxyMapper hands out, finds, updates and
 * releases proxy activity, service and receiver classes. Each call on a helper runs inside a
 * synchronized block on that helper, so concurrent callers are serialized per helper. initProxyMap
 * has to run before any method that uses the mapper, because it is the only place that creates it.
 * It fills the mapper from the proxy components that the package manifest declares for the current
 * process. The Bundle-based methods read an ActivityInfo or ServiceInfo parcelable and return
 * null, or do nothing, when it is missing.
 */
package com.galtenor.kxqp.platform.gameplugin;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.util.AndroidRuntimeException;

public final class PluginProxyManager 
    extends ProxyManagerStub {

  private final GamePluginApplication host;

  public PluginProxyManager(GamePluginApplication host) {
   
    this.host = host;
  }
  
  /**
   * Built during field initialization with a reference back to this manager. setupResolver fills
   * it and releaseResolver empties it, and both act only while GamePluginApplication.enabled is
   * set.
   */
  private final IntentRouter intentResolver = new IntentRouter(this); 
  @Override
  public final Intent resolveIntent(Intent rawIntent) {
  
    Intent intent = null;
    if(rawIntent != null && intentResolver != null) {
      
      synchronized (intentResolver) {
        
        intent = intentResolver.route(rawIntent);
      }
    }
    return intent;
  }
  
  @Override
  public final String getPluginName() {

    return GamePluginApplication.pluginName;
  }
  
  /**
   * get the proxy class name by ActivityInfo
   * @param activityInfo ActivityInfo
   * @return proxy class name
   */
  public final String getActivityProxyName(ActivityInfo activityInfo) {
    
    String activityProxyName = null;
    // Reads from the mapper under its lock. Like every mapper-based method, it needs initProxyMap
    // to have run first, since resolver is assigned nowhere else.
    synchronized (resolver) {
      
      activityProxyName = resolver.getProxyName(activityInfo);
    }
    return activityProxyName;
  }
  
  @Override
  public final String getActivityProxy(Bundle bundle, Intent intent) {

    ActivityInfo activityInfo = bundle.getParcelable("ActivityInfo");
    String activityClassName = null;
    if(activityInfo != null) {
      
      synchronized (resolver) {

        // The mapper returns a proxy class for the plugin activity, and only its name goes back to
        // the caller. A missing ActivityInfo and a null class both give null.
        Class cls = resolver.allocActivityProxy(activityInfo, intent);
        if(cls != null) {

          activityClassName = cls.getName();
        }
      }
    }
    
    return activityClassName;
  }
  
  @Override
  public final String getServiceProxy(Bundle bundle, boolean isHost) {

    ServiceInfo serviceInfo = bundle.getParcelable("ServiceInfo");
    String serviceClassName = null;
    if(serviceInfo != null) {
      
      synchronized (resolver) {
        
        // isHost is passed straight to the mapper, and the result follows the same null rules as
        // getActivityProxy.
        Class cls = resolver.allocServiceProxy(serviceInfo, isHost);
        if(cls != null) {
          
          serviceClassName = cls.getName();
        }
      }
    }
    return serviceClassName;
  }
  
  @Override
  public final String resolveProxyName(String serviceClassName) {
    
    synchronized (resolver) {
      
      return resolver.resolveProxyName(serviceClassName);
    }
  }

  private ProxyMapper resolver;
  /**
   * setup the intent resolver
   * @param context context
   */
  public final void setupResolver(Context context) {
   
    if(GamePluginApplication.enabled) {
      
      synchronized (intentResolver) {

        // Component data from the plugin config is loaded before init receives the context;
        // releaseResolver undoes this through clear.
        intentResolver.load(GamePluginApplication.pluginConfig.componentData);
        intentResolver.init(context);
      }
    }
  }

  /**
   * init proxy activity, service and receiver map
   * @param context context
   * @param processName process name
   */
  void initProxyMap(Context context, String processName) {

    PackageManager packageManager = context.getPackageManager();
    PackageInfo pinfo = null;
    if(packageManager != null) {
      try {
        // Asks for activities, services and receivers in one call. A lookup failure is only
        // printed, which leaves pinfo null, so the check below throws with the process name and
        // the null pinfo in its message.
        pinfo = packageManager.getPackageInfo(
            GamePluginApplication.packageName,
            PackageManager.GET_ACTIVITIES
                | PackageManager.GET_SERVICES
                | PackageManager.GET_RECEIVERS
        );
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    
    if(processName == null
        || pinfo == null) {
      
      String errMsg = String.format(
          "initProxyMap failed!processName = %s, pinfo = %s",
          processName,
          pinfo
      );
      throw new AndroidRuntimeException(errMsg);
    }
    // A new mapper replaces any earlier one, so calling this a second time drops every proxy that
    // the first call registered.
    resolver = new ProxyMapper(GamePluginApplication.pluginConfig);
    final String secondaryProcessPrefix;
    // Example: process "app" gives the prefix "app:platform.gameplugin_SP_", and process
    // "app:platform.gameplugin" gives the same prefix, so both names accept the same family of
    // secondary processes.
    if(processName.contains(":platform.gameplugin")) {
      secondaryProcessPrefix = processName + "_SP_";
    } else {
      secondaryProcessPrefix = processName + ":platform.gameplugin" + "_SP_";
    }
    
    if(pinfo.activities != null) {
      
      for(ActivityInfo info : pinfo.activities) {
        
        // A proxy is taken when it runs in this exact process, or in one whose name starts with
        // the prefix, and its class name contains ".ActivityProxy". The two loops below apply the
        // same rule with ".ServiceProxy" and ".ReceiverProxy".
        if((processName.equals(info.processName)
            || (secondaryProcessPrefix != null && info.processName.startsWith(secondaryProcessPrefix)))
            && info.name.contains(".ActivityProxy")) {
          
          synchronized (resolver) {

            resolver.addActivityProxy(info);
          }
        }
      }
    }
    // After the activity proxies are added, ActivityPool.launcherClass must be non-null or setup
    // fails. Services and receivers have no such requirement, so zero of them is accepted.
    if(ActivityPool.launcherClass == null) {
      
      final String errMsg = "initProxyMap failed!"
          + "ActivityProxy must be defined in AndroidManifest.xml";
      throw new AndroidRuntimeException(errMsg);
    }

    if(pinfo.services != null) {
      
      for(ServiceInfo info : pinfo.services) {
        
        if((processName.equals(info.processName)
            || (secondaryProcessPrefix != null && info.processName.startsWith(secondaryProcessPrefix)))
            && info.name.contains(".ServiceProxy")) {

          synchronized (resolver) {

            resolver.addServiceProxy(info);
          }
        }
      }
    }

    if(pinfo.receivers != null) {
      
      for(ActivityInfo info : pinfo.receivers) {
        
        if((processName.equals(info.processName)
            || (secondaryProcessPrefix != null && info.processName.startsWith(secondaryProcessPrefix)))
            && info.name.contains(".ReceiverProxy")) {

          synchronized (resolver) {

            resolver.addReceiverProxy(info);
          }
        }
      }
    }
  }

  @Override
  public final void releaseActivityProxy(Bundle bundle) {

    ActivityInfo aInfo = bundle.getParcelable("ActivityInfo");
    if(aInfo != null) {

      synchronized (resolver) {

        resolver.releaseActivityProxy(aInfo);
      }
    }
  }

  @Override
  public final String getActivePackageName() {
 
    // Returns GamePluginApplication.dexPath as the active package name; ProxyActivity treats a
    // null dexPath as having no active package.
    return GamePluginApplication.dexPath;
  }
  
  @Override
  public final void updateActivityProxy(Bundle bundle) {
    
    ActivityInfo aInfo = bundle.getParcelable("ActivityInfo");
    if(aInfo != null) {
      
      synchronized (resolver) {
        
        resolver.updateActivityProxy(aInfo);
      }
    }
  }

  /**
   * clear the intent resolver
   */
  public final void releaseResolver() {

    if(GamePluginApplication.enabled) {

      synchronized (intentResolver) {
        
        intentResolver.clear();
      }
    }
  }

  @Override
  public final void releaseServiceProxy(Bundle bundle) {
    
    ServiceInfo info = bundle.getParcelable("ServiceInfo");
    if(info != null) {
      
      synchronized (resolver) {
        
        resolver.releaseServiceProxy(info);
      }
    }
  }
  
  @Override
  public final String findServiceProxy(Bundle bundle) {
    
    ServiceInfo info = bundle.getParcelable("ServiceInfo");
    // Without a ServiceInfo parcelable, one is built from the "ServiceInfo_process" and
    // "ServiceInfo_name" strings, but only when both are present. Otherwise the method returns
    // null without touching the mapper.
    if(info == null) {
      
      String process = bundle.getString("ServiceInfo_process");
      String className = bundle.getString("ServiceInfo_name");
      if(process != null && className != null) {
        
        info = new ServiceInfo();
        info.processName = process;
        info.name = className;
      }
    }
    String proxyName = null;
    if(info != null) {
      
      synchronized (resolver) {

        proxyName = resolver.findServiceProxy(info);
      }
    }
    return proxyName;
  }
}
