/*
 * Each size comes from StatFs on the partition's path, as a block count times the block size.
 */
package com.loopeer.android.apps.lreader.utilities;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * Sizes in bytes of the internal storage (the data partition) and the external storage (SD card).
 */
public class StorageUtil {

    public static boolean externalMemoryAvailable() {
        // Only the primary external storage is checked, and a card mounted read-only does not
        // count as available.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static long getTotalInternalMemorySize() {
        return getTotalSize(Environment.getDataDirectory());
    }

    public static long getAvailableInternalMemorySize() {
        return getAvailableSize(Environment.getDataDirectory());
    }

    public static long getTotalExternalMemorySize() {
        return getTotalSize(Environment.getExternalStorageDirectory());
    }

    public static long getAvailableExternalMemorySize() {
        return getAvailableSize(Environment.getExternalStorageDirectory());
    }

    /**
     * Package-private so StorageManager can measure the volume paths it finds.
     */
    static long getTotalSize(File path) {
        StatFs stat = new StatFs(path.getPath());
        // Both factors are long, so a large volume such as 16777216 blocks of 4096 bytes (64 GiB)
        // does not overflow as int arithmetic would.
        return stat.getBlockCountLong() * stat.getBlockSizeLong();
    }

    static long getAvailableSize(File path) {
        StatFs stat = new StatFs(path.getPath());
        // Counts only the blocks the app may use, which can be fewer than the free blocks.
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }
}
