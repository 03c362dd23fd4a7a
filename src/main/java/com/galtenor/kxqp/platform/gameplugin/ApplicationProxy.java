package com.galtenor.kxqp.platform.gameplugin;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;

import com.galtenor.kxqp.platform.gameplugin.packageparser.FileSnapshot;
import com.galtenor.kxqp.platform.gameplugin.packageparser.FileUtils;
import com.galtenor.kxqp.platform.gameplugin.packageparser.ReflectUtils;
import com.galtenor.tables.IntTable;

import java.io.File;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.jar.JarFile;

/**
 * Static initialization loads the native library. If loading fails, the class cannot initialize,
 * and every later use of it throws.
 */
public class ApplicationProxy extends GamePluginApplication {
    private static ApplicationProxy instance = null;

    private static boolean libraryLoaded = false;

    static {
        loadNativeLibrary();
        // This line runs only after loadNativeLibrary returns normally. If loading throws, class
        // initialization fails, so initState can never observe false.
        libraryLoaded = true;
    }

    BinderDeathWatcher delegate = null;

    private native boolean a(ContextWrapper contextWrapper, Intent intent);

    private native boolean c(Context context, Intent intent);

    /**
     * Calling this forces ApplicationProxy's static initialization, so callers use it to make sure
     * the native library is loaded.
     */
    public static boolean initState() {
        return libraryLoaded;
    }

    private IntTable table = null;

    public static native int nativeADB(String value);

    public static native void nativeInit(String first, String second, String third, String fourth, String fifth, String sixth,
                                         String seventh);

    public static native void nativeInit0(String first, String second, String third);

    public static native void nativeInit1();

    public static native void nativeOnLoad(String jarPath, String dexPath);

    public static native int noteAONA(int code, String name, int extra);

    private static native void q();

    private static native void r();

    private static native void s();

    /**
     * The instance is created lazily on the first call. Later calls return that same object.
     */
    public static ApplicationProxy getInstance() {
        if (instance == null) {
            instance = new ApplicationProxy();
        }
        return instance;
    }

    /**
     * Finds a libkxqpplatform.so resource inside a jar whose name ends with kxqpplatform.jar. It
     * extracts the library and classes.dex beside that jar unless the saved snapshot still
     * matches, then loads the library and passes both paths to nativeOnLoad. It throws if either
     * path is still null at the end.
     */
    private static void loadNativeLibrary() {
        String dexFilePath = null;
        Enumeration resources = null;
        try {
            resources = selfClassLoader.getResources("lib/atag/libkxqpplatform.so");
            // Falls back to getResource when getResources yields nothing. The single URL is
            // wrapped so the loop below can treat both cases alike.
            if ((resources == null) || (!resources.hasMoreElements())) {
                URL resourceUrl = selfClassLoader.getResource("lib/atag/libkxqpplatform.so");
                if (resourceUrl != null) {
                    ArrayList urlList = new ArrayList();
                    urlList.add(resourceUrl);
                    resources = Collections.enumeration(urlList);
                }
            }
        } catch (Exception e) {
            // A lookup failure is only printed. Resources then stays null and the check below
            // throws.
            e.printStackTrace();
        }
        String libraryPath = null;
        if (resources == null) {
            throw new RuntimeException("loadNativeLibrary: resources == null");
        }
        String libDirPath = null;
        // Tries each URL in turn. An exception on one URL is printed and the next is tried, and
        // the first jar that yields a library path ends the loop.
        while (true) {
            if (!resources.hasMoreElements()) {
                break;
            }
            URL url = (URL) resources.nextElement();
            if (url != null) {
                try {
                    // The cast assumes a jar: URL. Any other URL type throws ClassCastException,
                    // which is caught below, and that URL is skipped.
                    JarURLConnection connection = (JarURLConnection) url.openConnection();
                    connection.getJarEntry();
                    JarFile jarFile = connection.getJarFile();
                    String jarPath = jarFile.getName();
                    if (jarPath.endsWith("kxqpplatform.jar")) {
                        // Keeps the jar path so nativeOnLoad receives it as its first argument.
                        className = jarPath;
                        File jar = new File(jarPath);
                        libDirPath = jar.getParent() + File.separatorChar + "lib_kxqpplatform";
                        // On API level 23 and above, both library directories are passed to
                        // FileUtils.addNativeLibraryDir for this class's loader.
                        if (ReflectUtils.sdkVersion >= 23) {
                            FileUtils.addNativeLibraryDir(jar.getParent() + File.separatorChar + "lib", libDirPath,

                                    ApplicationProxy.class.getClassLoader());
                            FileUtils.addNativeLibraryDir(null, "/system/fake-libs",

                                    ApplicationProxy.class.getClassLoader());
                        }
                        File libDir = new File(libDirPath);
                        File infoFile = new File(libDir, "libkxqpplatform.sinfo");
                        File libraryFile = new File(libDir, "libkxqpplatform.so");
                        File dexFile = new File(libDir, "classes.dex");
                        FileSnapshot currentSnapshot = new FileSnapshot(jarFile.getName());
                        // Reuse the extracted files only while their snapshot still matches the jar
                        if ((infoFile.exists()) && (libraryFile.exists()) && (dexFile.exists())) {
                            // A null saved snapshot is treated like a mismatch, so extraction runs
                            // again.
                            FileSnapshot savedSnapshot = FileSnapshot.load(infoFile.getAbsolutePath());
                            if ((savedSnapshot != null) && (savedSnapshot.matches(currentSnapshot))) {
                                libraryPath = libraryFile.getAbsolutePath();
                                dexFilePath = dexFile.getAbsolutePath();
                            }
                        }
                        // Reached when any of the three files is missing or the snapshot is stale.
                        // Both the libraries and classes.dex are then taken from the jar again.
                        if (libraryPath == null) {
                            libDir.delete();
                            libDir.mkdirs();
                            FileUtils.extractLibraries(jarPath, libDir.getAbsolutePath(), isMainProcess);
                            ReflectUtils.extractZipEntry(jarPath, libDir.getAbsolutePath(), "classes.dex",
                                    "classes.dex");
                            // Records the current jar snapshot so a later start can reuse these
                            // files while the jar is unchanged.
                            FileSnapshot.save(infoFile.getAbsolutePath(), currentSnapshot);
                            if (libraryFile.exists()) {
                                libraryPath = libraryFile.getAbsolutePath();
                                // The FileUtils.fixPermissions call applies only on API level 8
                                // and below.
                                if (ReflectUtils.sdkVersion <= 8) {
                                    FileUtils.fixPermissions(libraryPath);
                                }
                            }
                            if (dexFile.exists()) {
                                dexFilePath = dexFile.getAbsolutePath();
                                if (ReflectUtils.sdkVersion <= 8) {
                                    FileUtils.fixPermissions(dexFilePath);
                                }
                            }
                        }
                        // Only a library path ends the search. dexFilePath may still be null here
                        // and is checked after the loop.
                        if (libraryPath != null) {
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Both paths are required. When both are missing, the message names the library path.
        if (libraryPath == null || dexFilePath == null) {
            throw new RuntimeException(libraryPath == null ? "loadNativeLibrary: kxqpplatformPath == null"
                    : "loadNativeLibrary: dexPath == null");
        }

        // The library must be loaded before any native method here, nativeOnLoad included, is
        // called.
        System.load(libraryPath);
        nativeOnLoad(className, dexFilePath);
    }

    public final native void a(Context context, Intent intent);

    public final native boolean a(Service service, Intent intent, IBinder binder);

    public final native boolean b(Context context, Intent intent);

    public native void callApplicationOnCreate(Application application);

    @Override
    public final native void a();

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        if (dexPath != null) {
            super.onConfigurationChanged(configuration);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    public native void onCreate0000(Context context);

    @Override
    public void onTerminate() {
        // The superclass's onTerminate runs only while dexPath is non-null.
        if (dexPath != null) {
            super.onTerminate();
        }
    }
}
