/*
 * Reads and writes instance or static fields by name through reflection, and also builds plugin
 * and lib paths, strips or reads launch extras on a Bundle or Intent, extracts one zip entry and
 * renames the process. Every field accessor goes through cachedField, which walks the class
 * hierarchy with findField, makes the Field accessible and keeps hits and misses in the shared
 * fieldCache. The accessors share one error contract: a missing field gives a sentinel (-1, false,
 * null or a default), an IllegalArgumentException from a wrong type is rethrown, and an
 * IllegalAccessException becomes IllegalAccessError in every accessor except setStaticField.
 */
package com.galtenor.kxqp.platform.gameplugin.packageparser;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class ReflectUtils {

    public static final int sdkVersion = Build.VERSION.SDK_INT;

    /**
     * Maps "ClassName#field" to an accessible Field, or to null for a name already known to be
     * missing; entries are shared by every caller until clearFieldCache.
     */
    private static final HashMap fieldCache = new HashMap();

    /**
     * A missing field yields -1, which looks the same as a field that really holds -1; a field
     * whose type cannot widen to int throws IllegalArgumentException.
     */
    public static int getIntField(Object instance, String name) {
        try {
            return cachedField(instance.getClass(), name).getInt(instance);
        } catch (NoSuchFieldException e) {
            return -1;
        } catch (IllegalAccessException e2) {
            throw new IllegalAccessError(e2.getMessage());
        } catch (IllegalArgumentException e3) {
            throw e3;
        }
    }

    /**
     * An unknown class, a missing field, or an instance field read with a null target all end in
     * the catch-all and give -1; ignore only silences the stack trace.
     */
    public static int getStaticIntField(String className, String name, boolean ignore) {
        try {
            return cachedField(Class.forName(className), name).getInt(null);
        } catch (IllegalAccessException e) {
            throw new IllegalAccessError(e.getMessage());
        } catch (IllegalArgumentException e2) {
            throw e2;
        } catch (Exception ex) {
            if (!ignore) {
                ex.printStackTrace();
            }

            return -1;
        }
    }

    /**
     * Edits the given bundle in place rather than a copy, and returns null instead of an empty
     * bundle, so a bundle that held only these four keys comes back as null.
     */
    public static Bundle stripLaunchExtras(Bundle extras) {
        if (extras != null) {
            for (String extra : new String[]{"extra.class", "extra.org.intent", "extra.start.intent", "extra.launchMode"}) {
                if (extras.containsKey(extra)) {
                    extras.remove(extra);
                }
            }

            if (extras.isEmpty()) {
                extras = null;
            }
        }
        return extras;
    }

    public static Object unwrapValue(Object obj) {
        if (obj == null) {
            return null;
        } else if (ValueConverter.isConvertible(obj)) {
            return ValueConverter.convert(obj);
        } else {
            return obj;
        }
    }

    /**
     * A null method, or one whose return type ValueConverter does not accept, returns the list
     * unchanged.
     */
    public static Object convertResult(Method method, List list) {
        Class cls = null;
        if (method != null) {
            cls = method.getReturnType();
        }
        return (cls == null || !ValueConverter.isConvertibleType(cls)) ? list : ValueConverter.convertList(list);
    }

    public static String getLibDir(String libDirPath) {
        return libDirPath + File.separatorChar + "lib";
    }

    /**
     * Example: root "/r" and plugin "p" give "/r/gameplugins/p" on Android, where the separator is
     * '/'.
     */
    public static String getPluginDir(String rootPath, String pluginName) {
        return rootPath + File.separatorChar + "gameplugins" + File.separatorChar + pluginName;
    }

    /**
     * Looks at the class's own declared fields of any visibility, then at each superclass up to
     * but not including Object; interfaces are not searched. If no class has the field, the first
     * exception, which names the starting class, is rethrown.
     */
    private static Field findField(Class<?> clazz, String name) throws NoSuchFieldException {
        try {
            return clazz.getDeclaredField(name);
        } catch (NoSuchFieldException e) {
            Class<?> superClass;
            for (superClass = clazz.getSuperclass();
                 superClass != null && !superClass.equals(Object.class);
                 superClass = superClass.getSuperclass()) {
                try {
                    return superClass.getDeclaredField(name);
                } catch (NoSuchFieldException e2) {
                }
            }
            throw e;
        }
    }

    /**
     * Drops cached misses as well as hits, so the next lookup of every name walks the class
     * hierarchy again.
     */
    public static void clearFieldCache() {
        fieldCache.clear();
    }

    public static boolean isValidResId(int resId) {
        // Example: 1 passes, while 0, negative ids and 2130706432 itself fail.
        return resId > 0 && resId < 2130706432;
    }

    /**
     * Gives false for a null intent, no extras, a missing key, or when reading the extras throws,
     * in which case the exception is logged.
     */
    public static boolean isLbsHostIntent(Intent intent) {
        boolean isLbsdk = false;
        Bundle extras;

        if (intent != null) {
            extras = intent.getExtras();
        } else {
            extras = null;
        }
        if (extras != null) {
            try {
                isLbsdk = extras.getBoolean("extra.lbsdk.hostintent", false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isLbsdk;
    }

    public static boolean setField(Object instance, String fieldName, Object value) {
        return setField(instance, fieldName, value, false);
    }

    /**
     * Returns false only for a missing field; a value of the wrong type throws
     * IllegalArgumentException, and ignore only controls whether the miss is logged.
     */
    public static boolean setField(Object instance, String fieldName, Object value, boolean ignore) {
        try {
            cachedField(instance.getClass(), fieldName).set(instance, value);
            return true;
        } catch (IllegalAccessException e) {
            throw new IllegalAccessError(e.getMessage());
        } catch (IllegalArgumentException e2) {
            throw e2;
        } catch (NoSuchFieldException e3) {
            if (!ignore) {
                e3.printStackTrace();
            }

            return false;
        }
    }

    /**
     * defaultValue covers only a missing field; a field that is not boolean throws
     * IllegalArgumentException.
     */
    public static boolean getBooleanField(Object instance, String fieldName, boolean defaultValue) {
        try {
            return cachedField(instance.getClass(), fieldName).getBoolean(instance);
        } catch (NoSuchFieldException e) {
            return defaultValue;
        } catch (IllegalAccessException e2) {
            throw new IllegalAccessError(e2.getMessage());
        } catch (IllegalArgumentException e3) {
            throw e3;
        }
    }

    public static boolean setStaticField(String className, String fieldName, Object value) {
        return setStaticField(className, fieldName, value, false);
    }

    /**
     * Unlike the other accessors, an IllegalAccessException here, as when writing a static final
     * field, is logged and gives false. An unknown class, a missing field, or a non-static field
     * with its null target also give false.
     */
    public static boolean setStaticField(String className, String fieldName, Object value, boolean ignore) {
        try {
            cachedField(Class.forName(className), fieldName).set(null, value);
            return true;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return false;
        } catch (IllegalArgumentException e2) {
            throw e2;
        } catch (Exception ex) {
            if (!ignore) {
                ex.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Copies one non-directory entry to outputDirPath/outputFileName in 1024-byte chunks, first
     * creating the directory and deleting any existing file. A missing or directory entry gives
     * false, and so does any I/O error, which is logged; a failure partway through the copy leaves
     * the partial output file in place.
     */
    public static boolean extractZipEntry(String zipPath, String outputDirPath, String zipEntryName, String outputFileName) {
        boolean success = false;
        ZipFile zipFile = null;
        BufferedInputStream bufferedInputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        try {
            zipFile = new ZipFile(zipPath);
            ZipEntry entry = zipFile.getEntry(zipEntryName);
            if (entry != null && !entry.isDirectory()) {
                new File(outputDirPath).mkdirs();
                // A '/' is added only when the directory lacks one: "out" or "out/" with "a.so"
                // both give "out/a.so".
                String filePath = outputDirPath + (!outputDirPath.endsWith("/") ? "/" + outputFileName : outputFileName);
                File file = new File(filePath);
                if (file.exists()) {
                    file.delete();
                }
                byte[] buffer = new byte[1024];
                bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(filePath));
                bufferedInputStream = new BufferedInputStream(zipFile.getInputStream(entry));
                while (true) {
                    int readCount = bufferedInputStream.read(buffer, 0, 1024);
                    if (readCount == -1) {
                        break;
                    }
                    bufferedOutputStream.write(buffer, 0, readCount);
                }
                bufferedOutputStream.flush();
                // success is set only after the last chunk is flushed, so true means the whole
                // entry was written.
                success = true;
                try {
                    if (bufferedInputStream != null) {
                        bufferedInputStream.close();
                    }
                    if (bufferedOutputStream != null) {
                        bufferedOutputStream.close();
                    }
                    if (zipFile != null) {
                        zipFile.close();
                    }
                } catch (Exception e) {
                }
                return success;
            }
            try {
                if (bufferedInputStream != null) {
                    bufferedInputStream.close();
                }
                if (bufferedOutputStream != null) {
                    bufferedOutputStream.close();
                }
                if (zipFile != null) {
                    zipFile.close();
                }
            } catch (Exception e) {
            }
            return false;
        } catch (Exception ex) {
            ex.printStackTrace();
            try {
                if (bufferedInputStream != null) {
                    bufferedInputStream.close();
                }
                if (bufferedOutputStream != null) {
                    bufferedOutputStream.close();
                }
                if (zipFile != null) {
                    zipFile.close();
                }
            } catch (Exception e) {
            }
            return false;
        } finally {
            try {
                if (bufferedInputStream != null) {
                    bufferedInputStream.close();
                }
                if (bufferedOutputStream != null) {
                    bufferedOutputStream.close();
                }
                if (zipFile != null) {
                    zipFile.close();
                }
            } catch (Exception e) {
            }
        }
    }

    public static int getStaticInt(String className, String fieldName) {
        return getStaticIntField(className, fieldName, false);
    }

    /**
     * A missing field is logged and gives null, the same result as a field that holds null.
     */
    public static Object getField(Object instance, String fieldName) {
        return getFieldOrNull(instance, fieldName, false);
    }

    /**
     * An unknown class or a missing field gives null, which looks the same as a static field that
     * holds null.
     */
    public static Object getStaticField(String className, String fieldName, boolean ignore) {
        try {
            return cachedField(Class.forName(className), fieldName).get(null);
        } catch (IllegalAccessException e) {
            throw new IllegalAccessError(e.getMessage());
        } catch (IllegalArgumentException e2) {
            throw e2;
        } catch (Exception ex) {
            if (!ignore) {
                ex.printStackTrace();
            }
            return null;
        }
    }

    // Looks up a field by "ClassName#field"; misses are cached as null so they fail fast next time.
    private static Field cachedField(Class<?> clazz, String name) throws NoSuchFieldException {
        // The class name is part of the key, so the same field name on two classes is cached
        // separately.
        String key = new StringBuilder(clazz.getName()).append('#').append(name).toString();
        Field field;
        if (fieldCache.containsKey(key)) {
            field = (Field) fieldCache.get(key);
            if (field == null) {
                throw new NoSuchFieldException(key);
            }
        } else {
            try {
                field = findField(clazz, name);
                // Access is opened once, when the field is first cached, so every later get or set
                // on the shared Field can reach private members.
                field.setAccessible(true);
                fieldCache.put(key, field);
            } catch (NoSuchFieldException e) {
                fieldCache.put(key, null);
                throw e;
            }
        }
        return field;
    }

    /**
     * Calls android.os.Process.setArgV0 through reflection; any failure, including the method
     * being absent, is only logged.
     */
    public static void setProcessName(String name) {
        try {
            Class.forName("android.os.Process").getDeclaredMethod("setArgV0", new Class[]{String.class}).invoke(null, new Object[]{name});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike setField, a missing field here is not logged.
     */
    public static boolean setBooleanField(Object instance, String fieldName, boolean value) {
        try {
            Field field = cachedField(instance.getClass(), fieldName);
            field.setBoolean(instance, value);
            return true;
        } catch (IllegalAccessException e) {
            throw new IllegalAccessError(e.getMessage());
        } catch (IllegalArgumentException e2) {
            throw e2;
        } catch (NoSuchFieldException ex) {
            return false;
        }
    }

    /**
     * ignore only controls logging; a missing field gives null either way.
     */
    public static Object getFieldOrNull(Object instance, String fieldName, boolean ignore) {
        try {
            return cachedField(instance.getClass(), fieldName).get(instance);
        } catch (IllegalAccessException e) {
            throw new IllegalAccessError(e.getMessage());
        } catch (IllegalArgumentException e2) {
            throw e2;
        } catch (NoSuchFieldException ex) {
            if (!ignore) {
                ex.printStackTrace();
            }
            return null;
        }
    }

    public static Object getStaticField(String clsName, String fieldName) {
        return getStaticField(clsName, fieldName, false);
    }

    /**
     * The check is case-sensitive, so "a.APK" is not treated as a plugin file.
     */
    public static final boolean isPluginFile(String filePath) {
        return filePath.endsWith(".apk") || filePath.endsWith(".jar");
    }

    /**
     * ".apk" and ".jar" are cut by their four characters. ".play" is removed everywhere it
     * appears, not only at the end. The last segment is then kept from the last '/' onward, and
     * that throws when there is none.
     */
    public static String buildInstalledApkPath(String fileName, String packageName) {
        if (fileName.endsWith(".apk") || fileName.endsWith(".jar")) {
            fileName = fileName.substring(0, fileName.length() - 4);
        } else if (fileName.endsWith(".play")) {
            fileName = fileName.replace(".play", "");
        }
        // Example: "/sdcard/x/game.apk" with "com.a" gives "/data/app/com.a/game.apk"; the '/'
        // kept by lastIndexOf supplies the separator.
        return "/data/app/" + packageName + fileName.substring(fileName.lastIndexOf('/')) + ".apk";
    }

    /**
     * Moves a path under "/data/data/<pkg>/" below newDataDir and drops the package segment:
     * "/x/d" with "/data/data/com.a/files/f" gives "/x/d/files/f". Null inputs, paths outside
     * /data/data/, paths already under newDataDir and paths with no '/' after the package come
     * back unchanged.
     */
    public static String redirectDataPath(String newDataDir, String path) {
        if (!(newDataDir == null || path == null || !path.startsWith("/data/data/"))) {
            if (!newDataDir.endsWith("/")) {
                newDataDir = newDataDir + "/";
            }
            if (!path.startsWith(newDataDir)) {
                // Skip the package directory right after "/data/data/".
                int index = path.indexOf("/", "/data/data/".length());
                if (index > 0) {
                    path = newDataDir + path.substring(index + 1);
                }
            }
        }
        return path;
    }
}
