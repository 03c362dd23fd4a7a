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

public class PluginProxyActivity extends Activity {
    private int launchMode = ActivityInfo.LAUNCH_MULTIPLE;
    private String className;
    private Activity proxiedActivity;
    private HashMap methodCache = new HashMap();
    private static ActivityManager.RunningTaskInfo lastTask = null;

    static {
        ApplicationProxy.initState();
    }

    private void startPluginFromInfo() {
        ActivityInfo ai = GamePluginApplication.pluginConfig.getMainActivityInfo();
        if (ai != null) {
            className = ai.name;
            launchPlugin(className);
        }
    }

    private static void applyActivityInfo(Activity proxy, Activity plugin, ActivityInfo plugInfo) {
        if (plugInfo == null) return;
        if (plugin == null || proxy == null) return;
        try {
            int theme = plugInfo.getThemeResource();
            if (theme != 0) {
                plugin.setTheme(theme);
            }
            int orientation = plugInfo.screenOrientation;
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
                orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
            }
            plugin.setRequestedOrientation(orientation);
            ActivityInfo proxyInfo = (ActivityInfo) ReflectUtils.getField(proxy, "mActivityInfo");
            proxyInfo.configChanges = plugInfo.configChanges;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void attachToProxy(Activity target, ActivityInfo pluginInfo) {
        Intent baseIntent = getIntent();
        Intent effectiveIntent = baseIntent != null
                ? baseIntent.getParcelableExtra("extra.org.intent") : null;
        if (effectiveIntent == null) {
            effectiveIntent = new Intent();
            effectiveIntent.setClassName(this, className);
            effectiveIntent.putExtras(baseIntent);
        }
        try {
            Class activityThreadClass = Class.forName("android.app.ActivityThread");
            Class nonConfigClass = ReflectUtils.sdkVersion > 10
                    ? Class.forName("android.app.Activity$NonConfigurationInstances")
                    : Object.class;
            Method attachMethod = Activity.class.getDeclaredMethod("attach",
                    new Class[]{Context.class, activityThreadClass,
                            Instrumentation.class, IBinder.class, Application.class,
                            Intent.class, ActivityInfo.class, CharSequence.class,
                            Activity.class, String.class, nonConfigClass, Configuration.class});
            attachMethod.setAccessible(true);
            attachMethod.invoke(target, getBaseContext(),
                    ReflectUtils.getField(this, "mMainThread"),
                    ReflectUtils.getField(this, "mInstrumentation"),
                    ReflectUtils.getField(this, "mToken"),
                    ApplicationProxy.getInstance().c(),
                    effectiveIntent, pluginInfo,
                    ReflectUtils.getField(this, "mTitle"),
                    ReflectUtils.getField(this, "mParent"),
                    ReflectUtils.getField(this, "mEmbeddedID"),
                    ReflectUtils.sdkVersion > 10
                            ? ReflectUtils.getField(this, "mLastNonConfigurationInstances")
                            : ReflectUtils.getField(this, "mLastNonConfigurationInstance"),
                    ReflectUtils.getField(this, "mCurrentConfig"));
            LayoutInflater inflater = ((Window) ReflectUtils.getField(target, "mWindow"))
                    .getLayoutInflater();
            // Apply the plugin's inflater to the proxy window
            Window proxyWindow = (Window) ReflectUtils.getField(this, "mWindow");
            ReflectUtils.setField(proxyWindow, "mLayoutInflater", inflater);
            ReflectUtils.setField(proxyWindow, "mContext", target);
            proxyWindow.setCallback(target);
            ReflectUtils.setField(target, "mWindow", ReflectUtils.getField(this, "mWindow"));
            ReflectUtils.setField(target, "mWindowManager", ReflectUtils.getField(this, "mWindowManager"));
            Context baseCtx = getBaseContext();
            ReflectUtils.setField(baseCtx, "mOuterContext", target);
            GamePluginApplication.a(baseCtx, GamePluginApplication.packageName);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void restartProcess(Intent intent) {
        Intent restartIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        restartIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent != null) {
            restartIntent.putExtra("extra.org.intent", intent);
        }
        PendingIntent pi = PendingIntent.getActivity(this, 0, restartIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pi);
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 500, pi);
        finish();
        System.exit(0);
    }

    private void setProxiedActivity(Object activity) {
        try {
            proxiedActivity = (Activity) activity;
        } catch (ClassCastException ex) {
            ex.printStackTrace();
        }
    }

    private void launchPlugin(String className) {
        ActivityInfo pluginInfo = GamePluginApplication.pluginConfig.getActivityInfo(className, 0);
        try {
            Class clazz = GamePluginApplication.pluginClassLoader.loadClass(className);
            Object instance = clazz.getConstructor().newInstance();
            setProxiedActivity(instance);
            cacheMethods();
            attachToProxy((Activity) instance, pluginInfo);
            applyActivityInfo(this, (Activity) instance, pluginInfo);
            Method performCreate = (Method) methodCache.get("performCreate");
            if (performCreate != null) {
                performCreate.invoke(instance, new Object[]{null});
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            if (proxiedActivity == null) {
                finish();
            }
        }
    }

    private void cacheMethods() {
        // performStart, performRestart, performResume, performPause, performStop
        String[] lifecycleMethods = {"performStart", "performRestart", "performResume", "performPause", "performStop"};
        for (String name : lifecycleMethods) {
            Method m = null;
            try {
                m = Activity.class.getDeclaredMethod(name);
                m.setAccessible(true);
            } catch (NoSuchMethodException ex) {
                // try next
            }
            methodCache.put(name, m);
        }

        // performCreate (fallback: onCreate)
        Method performCreate = null;
        try {
            performCreate = Activity.class.getDeclaredMethod("performCreate", Bundle.class);
            performCreate.setAccessible(true);
        } catch (NoSuchMethodException e) {
            try {
                performCreate = Activity.class.getDeclaredMethod("onCreate", Bundle.class);
                performCreate.setAccessible(true);
            } catch (Exception ex2) {
                throw new NoSuchMethodError("performCreate or onCreate");
            }
        }
        methodCache.put("performCreate", performCreate);

        // performDestroy (fallback: onDestroy)
        Method performDestroy = null;
        try {
            performDestroy = Activity.class.getDeclaredMethod("performDestroy");
            performDestroy.setAccessible(true);
        } catch (NoSuchMethodException e) {
            try {
                performDestroy = Activity.class.getDeclaredMethod("onDestroy");
                performDestroy.setAccessible(true);
            } catch (Exception ex2) {
                throw new NoSuchMethodError("performDestroy or onDestroy");
            }
        }
        methodCache.put("performDestroy", performDestroy);

        // onActivityResult
        Method onActivityResult = null;
        try {
            onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            onActivityResult.setAccessible(true);
        } catch (NoSuchMethodException e) {
            // safe to ignore
        }
        methodCache.put("onActivityResult", onActivityResult);

        // onConfigurationChanged
        Method onConfigChanged = null;
        try {
            onConfigChanged = Activity.class.getDeclaredMethod("onConfigurationChanged", Configuration.class);
            onConfigChanged.setAccessible(true);
        } catch (NoSuchMethodException e) {
            // safe to ignore
        }
        methodCache.put("onConfigurationChanged", onConfigChanged);

        // onNewIntent
        Method onNewIntent = null;
        try {
            onNewIntent = Activity.class.getDeclaredMethod("onNewIntent", Intent.class);
            onNewIntent.setAccessible(true);
        } catch (NoSuchMethodException e) {
            // safe to ignore
        }
        methodCache.put("onNewIntent", onNewIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Method m = (Method) methodCache.get("onActivityResult");
        if (m != null) {
            try {
                m.invoke(proxiedActivity, requestCode, resultCode, data);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Method m = (Method) methodCache.get("onConfigurationChanged");
        if (m != null) {
            try {
                m.invoke(proxiedActivity, newConfig);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);
        if (GamePluginApplication.dexPath == null) {
            Intent restartIntent = getIntent().getParcelableExtra("extra.start.intent");
            Intent originalIntent = getIntent().getParcelableExtra("extra.org.intent");
            boolean isLauncher = false;
            if (originalIntent != null) {
                String action = originalIntent.getAction();
                if (action != null && action.equals(Intent.ACTION_MAIN)
                        && originalIntent.hasCategory(Intent.CATEGORY_LAUNCHER)) {
                    isLauncher = true;
                }
            }
            if (restartIntent != null) {
                ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                if (am != null) {
                    List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
                    if (tasks != null) {
                        ActivityManager.RunningTaskInfo currentTask = tasks.get(0);
                        if (lastTask == null || lastTask.id != currentTask.id) {
                            lastTask = currentTask;
                        }
                        if (lastTask != null && lastTask.id == currentTask.id) {
                            lastTask.numActivities--;
                            if (lastTask.numActivities <= 1) {
                                long now = SystemClock.elapsedRealtime();
                                long lastRestartTime = restartIntent.getLongExtra("extra.last.restart.time", -1);
                                if (lastRestartTime < 0 || now < lastRestartTime || now - lastRestartTime > 8000) {
                                    if (isLauncher) {
                                        restartProcess(originalIntent);
                                    } else {
                                        ApplicationProxy.getInstance().a(this, restartIntent);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            finish();
            return;
        }
        attemptLaunchPlugin();
    }

    private void attemptLaunchPlugin() {
        ComponentName caller = getCallingActivity();
        if (caller != null && !caller.getClassName().startsWith("com.galtenor.")) {
            Intent launchIntent = getIntent();
            launchIntent.setComponent(caller);
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(launchIntent);
            finish();
            return;
        }

        Intent intent = getIntent();
        if (GamePluginApplication.hooked) {
            Intent orgIntent = intent.getParcelableExtra("extra.org.intent");
            finish();
            if (orgIntent != null) {
                boolean isHomeAction = Intent.ACTION_MAIN.equals(orgIntent.getAction())
                        && orgIntent.hasCategory(Intent.CATEGORY_HOME);
                if (isHomeAction) {
                    orgIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }
                startActivity(orgIntent);
            }
        } else {
            className = intent.getStringExtra("extra.class");
            launchMode = intent.getIntExtra("extra.launchMode", ActivityInfo.LAUNCH_MULTIPLE);
            if (className == null) {
                startPluginFromInfo();
            } else {
                launchPlugin(className);
            }
        }
    }

    @Override
    protected void onDestroy() {
        Method m = (Method) methodCache.get("performDestroy");
        if (m != null) {
            try {
                m.invoke(proxiedActivity);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        Method m = (Method) methodCache.get("onNewIntent");
        if (m != null) {
            try {
                m.invoke(proxiedActivity, newIntent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    protected void onPause() {
        Method m = (Method) methodCache.get("performPause");
        if (m != null) {
            try {
                m.invoke(proxiedActivity);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        super.onPause();
    }

    boolean restarted = false;

    @Override
    protected void onRestart() {
        super.onRestart();
        Method m = (Method) methodCache.get("performRestart");
        if (m != null) {
            try {
                m.invoke(proxiedActivity);
                restarted = true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Method m = (Method) methodCache.get("performResume");
        if (m != null) {
            try {
                m.invoke(proxiedActivity);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (restarted) {
            restarted = false;
            return;
        }
        Method m = (Method) methodCache.get("performStart");
        if (m != null) {
            try {
                m.invoke(proxiedActivity);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    protected void onStop() {
        Method m = (Method) methodCache.get("performStop");
        if (m != null) {
            try {
                m.invoke(proxiedActivity);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        super.onStop();
    }
}
