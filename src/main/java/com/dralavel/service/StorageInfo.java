/*
 * Reports free space at a path in gigabytes using StatFs, and returns 100 when the result is not
 * positive or the query throws.
 */
package com.dralavel.service;

import android.os.StatFs;

public class StorageInfo {
    public float getFreeSpaceGb(String filePath) {
        long freeBlocks;
        long blockSize;
        try {
            StatFs stat = new StatFs(filePath);
            freeBlocks = stat.getFreeBlocks();
            blockSize = stat.getBlockSize();
            // Free bytes divided by 1024 three times, for example 262144 blocks × 4096 bytes =
            // 1073741824 bytes, which gives 1.0.
            float freeSpaceGB = ((float) ((freeBlocks * blockSize) / 1024)) / 1024.0f / 1024.0f;
            if (freeSpaceGB > 0.0f) {
                return freeSpaceGB;
            }
            return 100.0f;
        } catch (Exception e) {
            e.printStackTrace();
            return 100.0f;
        } catch (Error e) {
            e.printStackTrace();
            return 100.0f;
        }
    }
}
