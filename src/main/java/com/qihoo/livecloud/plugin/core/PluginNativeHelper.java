/*
 * Adds a directory to the native library search path of the app's class loader by writing private
 * BaseDexClassLoader fields through reflection. addNativeDirectory creates the directory and then
 * picks an installer by SDK level: V25 from 25 up, falling back to V23 if it throws; V23 for
 * 23–24, falling back to V14; V14 for 14–22; and V4 below that. The fields differ by release,
 * which is why there are four variants. An exception from a fallback, or from the only installer
 * tried, propagates to the caller.
 */
package com.qihoo.livecloud.plugin.core;

import android.content.Context;
import android.os.Build;

import com.qihoo.livecloud.plugin.base.utils.ShareReflectUtil;
import com.qihoo.livecloud.tools.Logger;

import dalvik.system.BaseDexClassLoader;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

class PluginNativeHelper {

    static void addNativeDirectory(Context context, String nativePath) throws Throwable {
        // The cast throws if the loader is not a BaseDexClassLoader, and this method passes that
        // on to the caller.
        BaseDexClassLoader loader = (BaseDexClassLoader) context.getClassLoader();
        File libraryPath = new File(nativePath);
        if (!libraryPath.exists()) {
            libraryPath.mkdirs();
        }

        if (android.os.Build.VERSION.SDK_INT >= 25) {
            try {
                V25.install(loader, libraryPath);
            } catch (Throwable throwable) {
                Logger.e("LiveCloudPlugin", "installNativeLibraryPath, v25 fail, sdk: " + Build.VERSION.SDK_INT + ", error: " + throwable + ", try to fallback to V23");

                V23.install(loader, libraryPath);
            }
        } else if (android.os.Build.VERSION.SDK_INT >= 23) {
            try {
                V23.install(loader, libraryPath);
            } catch (Throwable throwable) {
                Logger.e("LiveCloudPlugin", "installNativeLibraryPath, v23 fail, sdk: " + Build.VERSION.SDK_INT + ", error: " + throwable + ", try to fallback to V14");

                V14.install(loader, libraryPath);
            }
        } else if (android.os.Build.VERSION.SDK_INT >= 14) {
            V14.install(loader, libraryPath);
        } else {
            V4.install(loader, libraryPath);
        }
    }

    /**
     * Inserts dir at index 0 so it is searched before existing entries, unless an entry with the
     * same absolute path is already there; repeated installs therefore add no duplicate. A null
     * list or dir does nothing.
     */
    private static void addList(List<File> list, File dir) {
        if (list == null || dir == null) {
            return;
        }

        boolean found = false;
        for (File file : list) {
            if (file.getAbsolutePath().equals(dir.getAbsolutePath())) {
                found = true;
                break;
            }
        }

        if (!found) {
            list.add(0, dir);
        }
    }

    private static final class V4 {

        private static void install(ClassLoader loader, File addMe) throws Throwable {
            String pathStr = addMe.getPath();

            {
                // libPath is a colon-separated string and gets the new path appended at its end,
                // while libraryPathElements gets it at the front of the list.
                Field field = ShareReflectUtil.findField(loader, "libPath");
                StringBuilder pathBuilder = new StringBuilder((String) field.get(loader));

                pathBuilder.append(':').append(pathStr);
                field.set(loader, pathBuilder.toString());
            }

            {
                Field field = ShareReflectUtil.findField(loader, "libraryPathElements");

                List<String> dexPaths = (List<String>) field.get(loader);
                dexPaths.add(0, pathStr);
                field.set(loader, dexPaths);
            }
        }

    }

    private static final class V14 {
        private static void install(ClassLoader loader, File addMe) throws Throwable {
            Field dexPathListField = ShareReflectUtil.findField(loader, "pathList");
            Object dexPathList = dexPathListField.get(loader);

            // Hands a one-element array holding the new directory to
            // ShareReflectUtil.expandFieldArray for the nativeLibraryDirectories array field.
            ShareReflectUtil.expandFieldArray(dexPathList, "nativeLibraryDirectories", new File[]{addMe});
        }
    }

    private static final class V23 {
        private static void install(ClassLoader loader, File addMe) throws Throwable {
            Field pathListField = ShareReflectUtil.findField(loader, "pathList");
            Object dexPathList = pathListField.get(loader);

            Field nativeLibrariesField = ShareReflectUtil.findField(dexPathList, "nativeLibraryDirectories");
            // The list is changed in place, but nativeLibraryPathElements is a separate field, so
            // it is rebuilt from app directories followed by system directories and written back.
            // This release's makePathElements takes the list, a File (passed as null) and a list
            // that receives IOExceptions.
            List<File> nativeLibraries = (List<File>) nativeLibrariesField.get(dexPathList);

            addList(nativeLibraries, addMe);

            Field systemNativeLibrariesField = ShareReflectUtil.findField(dexPathList, "systemNativeLibraryDirectories");
            List<File> newDirs = (List<File>) systemNativeLibrariesField.get(dexPathList);

            Method method = ShareReflectUtil.findMethod(
                    dexPathList,
                    "makePathElements",
                    List.class,
                    File.class,
                    List.class
            );

            final ArrayList<IOException> ioExceptions = new ArrayList<>();
            List<File> allDirs = new ArrayList<>(nativeLibraries);
            allDirs.addAll(newDirs);
            Object[] pathElements = (Object[]) method.invoke(dexPathList, allDirs, null, ioExceptions);

            Field pathElementsField = ShareReflectUtil.findField(dexPathList, "nativeLibraryPathElements");
            pathElementsField.setAccessible(true);
            pathElementsField.set(dexPathList, pathElements);
        }
    }

    private static final class V25 {
        private static void install(ClassLoader loader, File addMe) throws Throwable {
            Field pathListField = ShareReflectUtil.findField(loader, "pathList");
            Object dexPathList = pathListField.get(loader);

            Field nativeLibrariesField = ShareReflectUtil.findField(dexPathList, "nativeLibraryDirectories");
            List<File> nativeLibraries = (List<File>) nativeLibrariesField.get(dexPathList);

            addList(nativeLibraries, addMe);

            Field systemNativeLibrariesField = ShareReflectUtil.findField(dexPathList, "systemNativeLibraryDirectories");
            List<File> newDirs = (List<File>) systemNativeLibrariesField.get(dexPathList);

            // Same steps as V23, but this release's makePathElements takes only the directory
            // list.
            Method method = ShareReflectUtil.findMethod(
                    dexPathList,
                    "makePathElements",
                    List.class
            );

            List<File> allDirs = new ArrayList<>(nativeLibraries);
            allDirs.addAll(newDirs);
            Object[] pathElements = (Object[]) method.invoke(dexPathList, allDirs);

            Field pathElementsField = ShareReflectUtil.findField(dexPathList, "nativeLibraryPathElements");
            pathElementsField.setAccessible(true);
            pathElementsField.set(dexPathList, pathElements);
        }
    }

}
