/*
 * Stands in for a plugin activity. It loads the target class through the plugin class loader and
 * binds the instance to its own context, token and window through a reflected Activity.attach plus
 * private field writes. It then forwards each lifecycle callback by invoking cached framework
 * methods on the instance. onCreate takes one of four paths: with dexPath null it finishes,
 * possibly restarting the app first; when started for result by an activity outside the checked
 * prefix it sends its intent back; when hooked is set it finishes and starts the original intent
 * itself; otherwise it launches the target. While methodCache is empty, every callback only calls
 * super.
 */
package com.galtenor.kxqp.platform.gameplugin;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Instrumentation;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.Window;

import com.galtenor.kxqp.platform.gameplugin.packageparser.ReflectUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

public class ProxyActivity extends Activity {
  
  static {
    
    ApplicationProxy.initState();
    
    lastTaskInfo = null;
  }
  
  /**
   * Static, so every instance shares it. It holds the snapshot of the task being counted down in
   * onCreate's no-active-package path, and it is replaced whenever a different task id is on top.
   */
  private static ActivityManager.RunningTaskInfo lastTaskInfo;

  /**
   * Taken from the "extra.launchMode" extra in onCreate, defaulting to LAUNCH_MULTIPLE when the
   * extra is absent.
   */
  private int launchMode = ActivityInfo.LAUNCH_MULTIPLE;
  /**
   * Maps framework method names to accessible Method objects. A name whose method this platform
   * lacks maps to null, and the callback that uses it then skips the delegate.
   */
  private HashMap methodCache = new HashMap();
  private Activity delegate;
  private String targetClassName;

  /**
   * Set by onRestart only after performRestart succeeds, so the onStart that follows skips
   * performStart once and then clears the flag.
   */
  boolean restarted = false;
  
  private void startDefaultTarget() {
    
    // With no main activity in the plugin config, nothing is launched and the proxy stays open
    // with no delegate.
    ActivityInfo info = GamePluginApplication.pluginConfig.getMainActivityInfo();
    if(info != null) {
      targetClassName = info.name;
      launchTarget(targetClassName);
    }
  }

  private static void applyActivityInfo(Activity proxy, Activity delegate, ActivityInfo info) {
    
    if(info == null
      || delegate == null
      || proxy == null) {

      return;
    }
    
    try {
      
      // A zero theme means none is declared, so the delegate keeps its default theme.
      int themeId = info.getThemeResource();
      if(themeId != 0) {
        delegate.setTheme(themeId);
      }

      int orientation = info.screenOrientation;
      // Example: an info with SCREEN_ORIENTATION_UNSPECIFIED is requested as
      // SCREEN_ORIENTATION_SENSOR, while any explicit value passes through unchanged.
      if(orientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
        
        orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
      }
      delegate.setRequestedOrientation(orientation);
      
      // The target's configChanges are written into the proxy's own mActivityInfo. If any
      // reflective step throws, the remaining steps are skipped and the error is only printed.
      ActivityInfo proxyInfo = (ActivityInfo)ReflectUtils.getField(proxy, "mActivityInfo");
      proxyInfo.configChanges = info.configChanges;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /*
   * attaches the delegate to this activity's context, token and window
   */
  private void attachToActivity(Activity delegate, ActivityInfo info) {
    
    Intent intent = getIntent();
    Intent targetIntent = null;
    if(intent != null) {
      
      // The original intent travels in "extra.org.intent". Without it, an explicit intent for
      // targetClassName is built that carries this proxy's extras, so the delegate's getIntent
      // still sees them.
      targetIntent = intent.getParcelableExtra("extra.org.intent");
    }
    if(targetIntent == null) {
      
      targetIntent = new Intent();
      targetIntent.setClassName(this, targetClassName);
      targetIntent.putExtras(intent);
    }
    try {
      
      Class threadClass = Class.forName("android.app.ActivityThread");
      
      // These types must match the private attach signature exactly. On SDK versions above 10 the
      // non-configuration slot is Activity$NonConfigurationInstances. Any mismatch throws
      // NoSuchMethodException, which is caught below and leaves the delegate unattached.
      Class paramTypes[] = new Class[] {
          Context.class,
          threadClass,
          Instrumentation.class,
          IBinder.class,
          Application.class,
          Intent.class,
          ActivityInfo.class,
          CharSequence.class,
          Activity.class,
          String.class,
          ReflectUtils.sdkVersion > 10 ? Class.forName("android.app.Activity$NonConfigurationInstances") : Object.class,
          Configuration.class,
      };
      
      Method method = Activity.class.getDeclaredMethod(
          "attach",
          paramTypes
      );
      method.setAccessible(true);
      // Every argument except the application, the intent and the info is read from this proxy's
      // own private fields. The delegate therefore shares the proxy's main thread,
      // instrumentation, token, title, parent, embedded id and current configuration.
      method.invoke(
          delegate,
          getBaseContext(),
          ReflectUtils.getField(this, "mMainThread"),
          ReflectUtils.getField(this, "mInstrumentation"),
          ReflectUtils.getField(this, "mToken"),
          ApplicationProxy.getInstance().c(),
          targetIntent,
          info,
          ReflectUtils.getField(this, "mTitle"),
          ReflectUtils.getField(this, "mParent"),
          ReflectUtils.getField(this, "mEmbeddedID"),
          ReflectUtils.sdkVersion > 10 ? ReflectUtils.getField(this, "mLastNonConfigurationInstances") : ReflectUtils.getField(this, "mLastNonConfigurationInstance"),
          ReflectUtils.getField(this, "mCurrentConfig")
      );
      
      // attach gave the delegate a window of its own. The proxy's window, the one on screen, takes
      // over the delegate's inflater and uses the delegate as its context and as its
      // Window.Callback, so input events reach the delegate. It then replaces the delegate's
      // mWindow and mWindowManager, so setContentView on the delegate fills the visible window.
      LayoutInflater inflater = ((Window) ReflectUtils.getField(delegate, "mWindow")).getLayoutInflater();
      Window window = (Window) ReflectUtils.getField(this, "mWindow");
      ReflectUtils.setField(window, "mLayoutInflater", inflater);
      ReflectUtils.setField(window, "mContext", delegate);
      window.setCallback(delegate);
      
      ReflectUtils.setField(delegate, "mWindow", ReflectUtils.getField(this, "mWindow"));
      ReflectUtils.setField(delegate, "mWindowManager", ReflectUtils.getField(this, "mWindowManager"));
      
      Context contextBase = getBaseContext();
      // Points the base context's outer context at the delegate before that context is passed,
      // with the package name, to GamePluginApplication.a.
      ReflectUtils.setField(contextBase, "mOuterContext", delegate);
      GamePluginApplication.a(contextBase, GamePluginApplication.packageName);
      
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void restartApp(Intent intent) {
    
    // The launch intent restarts the package's launcher activity in a cleared new task. It carries
    // the original intent under "extra.org.intent" for the next start.
    Intent i = getPackageManager().getLaunchIntentForPackage(getPackageName());
    i.addFlags(
        Intent.FLAG_ACTIVITY_CLEAR_TASK
        | Intent.FLAG_ACTIVITY_NEW_TASK
    );
    if(intent != null) {
      i.putExtra("extra.org.intent", intent);
    }
    
    PendingIntent restartIntent 
        = PendingIntent.getActivity(
            this, 
            0, 
            i, 
            PendingIntent.FLAG_CANCEL_CURRENT
        );
    
    AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);        
    // Cancelling first drops any earlier pending alarm for the same PendingIntent. The alarm fires
    // 500 ms later on wall-clock time, after finish and System.exit(0) have ended this process, so
    // the relaunch starts a fresh one.
    mgr.cancel(restartIntent);
    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 500, restartIntent);
    finish();

    System.exit(0);
  }

  private void setDelegate(Object delegate) {
    
    // On a ClassCastException the error is printed and the previous delegate is kept; on a first
    // launch that is null.
    try {
      this.delegate = (Activity) delegate;
    } catch (ClassCastException e) {
      e.printStackTrace();
    }
  }

  private void launchTarget(String className) {
    
    // Steps run in a fixed order: create the instance with the public no-argument constructor,
    // store the delegate, cache methods, attach, apply info, then call performCreate with a null
    // Bundle, so saved state never reaches the target. An Exception finishes the proxy only if no
    // delegate was stored. A NoSuchMethodError from cacheLifecycleMethods is an Error, so it
    // propagates out of this method.
    ActivityInfo info = GamePluginApplication.pluginConfig.getActivityInfo(className, 0);

    try {
      Object instance = GamePluginApplication.pluginClassLoader.loadClass(
          className
      ).getConstructor().newInstance();
      setDelegate(instance);
      cacheLifecycleMethods();
      
      final Activity delegate = (Activity) instance;
      attachToActivity(delegate, info);
      applyActivityInfo(this, delegate, info);
      
      Method method = (Method) methodCache.get("performCreate");
      if(method != null) {
        method.invoke(
            delegate,
            (Bundle) null
        );
      }
      
    } catch (Exception e) {
      e.printStackTrace();
      if(delegate == null) {
        finish();
      }
    }
  }

  private void cacheLifecycleMethods() {
    
    Method method = null;
    String[] names = {
        "performStart",
        "performRestart",
        "performResume",
        "performPause",
        "performStop",
    };
    
    for(String name : names) {

      // Each lookup starts from null, so a method missing on this platform is cached as null
      // instead of inheriting the previous one.
      method = null;
      try {
        method = Activity.class.getDeclaredMethod(
            name
        );
        method.setAccessible(true);
      } catch (NoSuchMethodException e) {
      }
      methodCache.put(name, method);
    }

    method = null;
    // performCreate(Bundle) falls back to onCreate(Bundle), and performDestroy falls back to
    // onDestroy. When neither exists, the NoSuchMethodError ends the launch; the other names here
    // stay optional.
    try {
      method = Activity.class.getDeclaredMethod(
          "performCreate",
          Bundle.class
      );
      method.setAccessible(true);
    } catch (NoSuchMethodException e) {
      try {
        method = Activity.class.getDeclaredMethod(
            "onCreate",
            Bundle.class
        );
        method.setAccessible(true);
      } catch (Exception ex) {
        throw new NoSuchMethodError("performCreate or onCreate");
      }
    }
    methodCache.put("performCreate", method);
    
    method = null;
    try {
      method = Activity.class.getDeclaredMethod(
          "performDestroy"
      );
      method.setAccessible(true);
    } catch (NoSuchMethodException e) {
      try {
        method = Activity.class.getDeclaredMethod(
            "onDestroy"
        );
        method.setAccessible(true);
      } catch (Exception ex) {
        throw new NoSuchMethodError("performDestroy or onDestroy");
      }
    }
    methodCache.put("performDestroy", method);
    
    method = null;
    try {
      method = Activity.class.getDeclaredMethod(
          "onActivityResult",
          int.class,
          int.class,
          Intent.class
      );
      method.setAccessible(true);
    } catch (NoSuchMethodException e) {
    }
    methodCache.put("onActivityResult", method);
    
    method = null;
    try {
      method = Activity.class.getDeclaredMethod(
          "onConfigurationChanged",
          Configuration.class
      );
      method.setAccessible(true);
    } catch (NoSuchMethodException e) {
    }
    methodCache.put("onConfigurationChanged", method);
    
    method = null;
    try {
      method = Activity.class.getDeclaredMethod(
          "onNewIntent",
          Intent.class
      );
      method.setAccessible(true);
    } catch (NoSuchMethodException e) {
    }
    methodCache.put("onNewIntent", method);
    
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    
    Method method = (Method) methodCache.get("onActivityResult");
    if(method != null) {
      try {
        method.invoke(
            delegate,
            requestCode, 
            resultCode, 
            data
        );
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }
  
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    
    super.onConfigurationChanged(newConfig);

    Method method = (Method) methodCache.get("onConfigurationChanged");
    if(method != null) {
      try {
        method.invoke(
            delegate,
            newConfig
        );
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    
    // Passing null discards any saved state, so the proxy is always rebuilt from its intent.
    super.onCreate(null);
    
    /*
     * no active package: if this is the last activity of the task,
     * restart the app or the plugin, then close
     */
    if(GamePluginApplication.dexPath == null) {
      
      final Intent mainIntent = getIntent().getParcelableExtra("extra.start.intent");
      final Intent orgIntent = getIntent().getParcelableExtra("extra.org.intent");
      // launchHome is set only when the original intent is a MAIN action with the LAUNCHER
      // category. It decides below between restartApp and ApplicationProxy.
      boolean launchHome = false;
      String action;
      if((orgIntent != null)
          && (action = orgIntent.getAction()) != null
              && action.equals(Intent.ACTION_MAIN)
          && orgIntent.hasCategory(Intent.CATEGORY_LAUNCHER)) {

        launchHome = true;
      }
      if(mainIntent != null) {
        
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);  
        if(am != null) {

          // Only the top task is fetched. Example: a task of three activities is adopted at 3 and
          // decremented to 2. The next proxy in the same task decrements it to 1, which reaches
          // the threshold and may restart.
          List<ActivityManager.RunningTaskInfo> taskInfos = am.getRunningTasks(1);  
          if(taskInfos != null) {  
            
            ActivityManager.RunningTaskInfo taskInfo = taskInfos.get(0);  
            
            if(lastTaskInfo != null && lastTaskInfo.id == taskInfo.id) {
            } else {
              
              lastTaskInfo = taskInfo;
            }
            
            if(lastTaskInfo != null && lastTaskInfo.id == taskInfo.id) {
              
              lastTaskInfo.numActivities --;
              
              if(lastTaskInfo.numActivities <= 1) {
                
                final long currTime = SystemClock.elapsedRealtime();
                // A restart time of -1 means the extra is absent. elapsedRealtime counts from
                // boot, so a stored time above the current one also allows a restart. Example:
                // last 10000 and now 15000 give 5000, inside the window, so nothing happens.
                final long lastRestartTime = mainIntent.getLongExtra(
                    "extra.last.restart.time",
                    -1
                );
                
                // no restart within 8 seconds of the last one
                if(lastRestartTime < 0
                    || currTime < lastRestartTime
                    || (currTime - lastRestartTime) > 8000L) {
                  
                  if(launchHome) {

                    restartApp(orgIntent);
                  } else {
                    
                    ApplicationProxy.getInstance().a(this, mainIntent);
                  }
                }
              }
            }
          }  
        }
      }
      
      // Every path through the null-dexPath branch ends here, whether or not a restart was
      // triggered.
      finish();
      
      return;
    }
    
    /*
     * called from an activity outside com.galtenor.:
     * send the intent back to the caller
     */
    ComponentName callerComponent = getCallingActivity();
    if(callerComponent != null
        && !callerComponent.getClassName().startsWith("com.galtenor.")) {
  
        final Intent backIntent = getIntent();
        // The proxy's own intent is retargeted at the caller with SINGLE_TOP, NEW_TASK and
        // CLEAR_TOP, and the proxy closes without creating a delegate.
        backIntent.setComponent(callerComponent);
        backIntent.setFlags(
            Intent.FLAG_ACTIVITY_SINGLE_TOP
            | Intent.FLAG_ACTIVITY_NEW_TASK
            | Intent.FLAG_ACTIVITY_CLEAR_TOP
        );
        startActivity(backIntent);
        finish();
        
        return;
    }
    
    final Intent intent = getIntent();
    if(GamePluginApplication.hooked) {
      
      Intent targetIntent = intent.getParcelableExtra("extra.org.intent");
      
      // The proxy finishes before starting the original intent; a MAIN intent with the HOME
      // category also gets FLAG_ACTIVITY_CLEAR_TASK.
      finish();
      if(targetIntent != null) {
        
        if(Intent.ACTION_MAIN.equals(targetIntent.getAction())
            && targetIntent.hasCategory(Intent.CATEGORY_HOME)) {
          
          targetIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        startActivity(targetIntent);
      }
    } else {
      
      // A missing "extra.class" falls back to the plugin's main activity.
      targetClassName = intent.getStringExtra("extra.class");
      launchMode = intent.getIntExtra("extra.launchMode", ActivityInfo.LAUNCH_MULTIPLE);
      if(targetClassName == null) {
        
        startDefaultTarget();
      } else {
        
        launchTarget(targetClassName);
      }
    }
  }

  @Override 
  protected void onDestroy() {
    
    // onDestroy, onPause and onStop forward to the delegate before calling super. onStart,
    // onRestart, onResume, onNewIntent and onConfigurationChanged call super first, and
    // onActivityResult forwards before super.
    Method method = (Method) methodCache.get("performDestroy");
    if(method != null) {
      try {
        method.invoke(
            delegate
        );
      } catch (Exception e) {
        e.printStackTrace();
      } 
    }
    super.onDestroy();
  }

  @Override
  protected void onNewIntent(Intent intent) {

    super.onNewIntent(intent);
    Method method = (Method) methodCache.get("onNewIntent");
    if(method != null) {
      try {
        method.invoke(
            delegate,
            intent
        );
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  protected void onPause() {

    Method method = (Method) methodCache.get("performPause");
    if(method != null) {
      try {
        method.invoke(
            delegate
        );
      } catch (Exception e) {
        e.printStackTrace();
      } 
    }
    super.onPause();
  }

  @Override
  protected void onRestart() {
    
    super.onRestart();
    Method method = (Method) methodCache.get("performRestart");
    if(method != null) {
      try {
        method.invoke(
            delegate
        );
        restarted = true;
      } catch (Exception e) {
        e.printStackTrace();
      } 
    }
  }

  @Override
  protected void onResume() {
        
    super.onResume();
    Method method = (Method) methodCache.get("performResume");
    if(method != null) {
      try {
        method.invoke(
            delegate
        );
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  protected void onStart() {

    super.onStart();
    if(restarted) {

      restarted = false;
    } else {

      Method method = (Method) methodCache.get("performStart");
      if(method != null) {
        try {
          method.invoke(
              delegate
          );
        } catch (Exception e) {
          e.printStackTrace();
        } 
      }
    }
  }

  @Override
  protected void onStop() {

    Method method = (Method) methodCache.get("performStop");
    if(method != null) {
      try {
        method.invoke(
            delegate
        );
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    super.onStop();
  }
}
