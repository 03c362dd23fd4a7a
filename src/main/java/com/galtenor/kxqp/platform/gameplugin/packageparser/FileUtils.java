package com.galtenor.kxqp.platform.gameplugin.packageparser;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Native library directories of a class loader, and the library files of a jar.
 */
public final class FileUtils {
    /**
     * Adds the directories, first one first, to the native library directories of a loader that
     * keeps them (a BaseDexClassLoader's pathList). Any other loader is left as it is.
     */
    public static void addNativeLibraryDir(String firstDir, String secondDir, ClassLoader loader) {
        Object pathList = loader != null ? ReflectUtils.getFieldOrNull(loader, "pathList", true) : null;
        if (pathList == null) {
            return;
        }
        try {
            List directories = (List) ReflectUtils.getFieldOrNull(pathList, "nativeLibraryDirectories", true);
            if (directories == null) {
                return;
            }
            String[] dirs = {secondDir, firstDir};
            for (String dir : dirs) {
                if (dir != null && !directories.contains(new File(dir))) {
                    directories.add(0, new File(dir));
                }
            }
            // Newer loaders search nativeLibraryPathElements, built from every library directory.
            Method all = pathList.getClass().getDeclaredMethod("getAllNativeLibraryDirectories");
            all.setAccessible(true);
            Method make = pathList.getClass().getDeclaredMethod("makePathElements", List.class);
            make.setAccessible(true);
            ReflectUtils.setField(pathList, "nativeLibraryPathElements", make.invoke(null, all.invoke(pathList)), true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies every "lib/ABI/NAME.so" entry of the jar to the directory as NAME.so. Every process
     * takes the same files, so isMainProcess changes nothing here.
     */
    public static void extractLibraries(String jarPath, String dirPath, boolean isMainProcess) {
        try (ZipFile zipFile = new ZipFile(jarPath)) {
            Enumeration entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                String name = ((ZipEntry) entries.nextElement()).getName();
                if (name.startsWith("lib/") && name.endsWith(".so")) {
                    ReflectUtils.extractZipEntry(jarPath, dirPath, name, name.substring(name.lastIndexOf('/') + 1));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void fixPermissions(String path) {
        File file = new File(path);
        file.setReadable(true, false);
        file.setExecutable(true, false);
    }
}
