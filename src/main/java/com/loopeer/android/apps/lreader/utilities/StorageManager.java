package com.loopeer.android.apps.lreader.utilities;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.lang.reflect.Method;

/**
 * The device's storage volumes as the system lists them: index 0 is the primary (internal)
 * storage, index 1 the SD card when there is one. Sizes are in bytes.
 */
public class StorageManager {

    private final android.os.storage.StorageManager mStorageManager;

    public StorageManager(Context context) {
        mStorageManager = (android.os.storage.StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
    }

    /**
     * The mount paths of the volumes, read through the system's getVolumePaths (hidden in the SDK,
     * hence reflection); the primary external storage alone if the list can't be had.
     */
    public String[] getVolumePaths() {
        String[] paths = null;
        try {
            Method method = mStorageManager.getClass().getMethod("getVolumePaths");
            paths = (String[]) method.invoke(mStorageManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (paths == null || paths.length == 0) {
            paths = new String[]{Environment.getExternalStorageDirectory().getAbsolutePath()};
        }
        return paths;
    }

    public boolean externalMemoryAvailable() {
        String[] paths = getVolumePaths();
        return paths.length > 1
                && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(new File(paths[1])));
    }

    public long getTotalInternalMemorySize() {
        return StorageUtil.getTotalSize(new File(getVolumePaths()[0]));
    }

    public long getAvailableInternalMemorySize() {
        return StorageUtil.getAvailableSize(new File(getVolumePaths()[0]));
    }

    public long getTotalExternalMemorySize() {
        return StorageUtil.getTotalSize(new File(getVolumePaths()[1]));
    }

    public long getAvailableExternalMemorySize() {
        return StorageUtil.getAvailableSize(new File(getVolumePaths()[1]));
    }
}
