/*
 * Reads the free and total space of the data partition, and of removable external storage, through
 * StatFs into MemoryStats. It also turns byte counts into text or into a ScoreItem holding a value
 * and a unit. Sizes are block count times block size. The formatting helpers share the binary KB,
 * MB and GB constants, so 1 KB is 1024 bytes.
 */
package com.gw.cleanmaster.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.gw.cleanmaster.model.MemoryStats;
import com.gw.cleanmaster.model.ScoreItem;

import java.io.File;

public class StorageUtils {

    /**
     * Returns null unless external storage is removable and mounted, or when StatFs rejects the
     * path. Non-removable external storage therefore yields null.
     */
    public static MemoryStats getExternalStorageInfo(){

        String state = Environment.getExternalStorageState();
        boolean mExternalStorageAvailable = false;
        if (Environment.isExternalStorageRemovable()) {
            if (state.equals(Environment.MEDIA_MOUNTED)) {
                mExternalStorageAvailable = true;
            }
        } else {
            return null;
        }

        if (!mExternalStorageAvailable) {
            return null;
        }

        File path = Environment.getExternalStorageDirectory();
        try {
            StatFs stat = new StatFs(path.getPath());
            long totalBlocks = stat.getBlockCount();
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();

            MemoryStats memoryStats = new MemoryStats();
            // The products are computed in long. For example, 1,000,000 blocks of 4096 bytes give
            // 4,096,000,000 without int overflow.
            memoryStats.totalBytes = totalBlocks * blockSize;
            memoryStats.availableBytes = availableBlocks * blockSize;

            return memoryStats;
        } catch(IllegalArgumentException e){
            return null;
        }

    }

    public static MemoryStats getInternalStorageInfo(Context context){

        // Measures the partition holding Environment.getDataDirectory().
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        long availableBlocks = stat.getAvailableBlocks();

        MemoryStats memoryStats = new MemoryStats();
        memoryStats.totalBytes = totalBlocks * blockSize;
        memoryStats.availableBytes = availableBlocks * blockSize;

        return memoryStats;

    }

    /**
     * Picks the largest unit not above the size. 1.5 GB gives "1.5 GB", 150 MB gives "150 MB" with
     * no decimal, 52,428,800 bytes gives "50.0 MB", and 500 gives "500 B". String.format uses the
     * default locale, so the decimal separator can vary.
     */
    public static String formatSize(long fileS) {
        String fileSizeString;
        if (fileS >= GB) {
            fileSizeString = String.format("%.1f GB", (float) fileS / GB);
        } else if (fileS >= MB) {
            float f = (float) fileS / MB;
            // values above 100 are shown without a decimal place
            fileSizeString = String.format(f > 100.0F ? "%.0f MB" : "%.1f MB", f);
        } else if (fileS >= KB) {
            float f = (float) fileS / KB;
            fileSizeString = String.format(f > 100.0F ? "%.0f KB" : "%.1f KB", f);
        } else {
            fileSizeString = String.format("%d B", fileS);
        }
        return fileSizeString;
    }

    public static final long KB = 1024;
    public static final long MB = KB * KB;
    public static final long GB = KB * KB * KB;



    /**
     * Caps the unit at MB, so 2 GB comes back as value 2048 with unit "MB". Below 1 KB the raw
     * byte count becomes the value.
     */
    public static ScoreItem getSizeInfoMb(long rawBytes) {
        ScoreItem scoreItem = new ScoreItem();

        if (rawBytes >= MB) {
            float f = (float) rawBytes / MB;
            scoreItem.unit = "MB";
            scoreItem.value = f;
        } else if (rawBytes >= KB) {
            float f = (float) rawBytes / KB;
            scoreItem.unit = "KB";
            scoreItem.value = f;
        } else {
            float f = rawBytes;
            scoreItem.unit = "B";
            scoreItem.value = f;
        }

        return scoreItem;
    }

    /**
     * Works like getSizeInfoMb but with GB as the top unit. For example, 3,221,225,472 bytes gives
     * 3.0 with unit "GB".
     */
    public static ScoreItem getSizeInfoGb(long rawBytes) {
        ScoreItem scoreItem = new ScoreItem();

        if (rawBytes >= GB) {
            float f = (float) rawBytes / GB;
            scoreItem.unit = "GB";
            scoreItem.value = f;
        } else if (rawBytes >= MB) {
            float f = (float) rawBytes / MB;
            scoreItem.unit = "MB";
            scoreItem.value = f;
        } else if (rawBytes >= KB) {
            float f = (float) rawBytes / KB;
            scoreItem.unit = "KB";
            scoreItem.value = f;
        } else {
            float f = rawBytes;
            scoreItem.unit = "B";
            scoreItem.value = f;
        }

        return scoreItem;
    }



}
