/*
 * Measures the combined size of Glide's photo cache directory and the app's external cache
 * directory, and returns it as a short readable string. getCacheSize walks both trees through the
 * recursive getFolderSize and passes the byte total to formatSize. The class keeps no state beyond
 * its one shared instance.
 */
package com.tordetix.charger.utils;

import android.content.Context;

import com.bumptech.glide.Glide;

import java.io.File;
import java.math.BigDecimal;

/**
 * Size of the image caches the settings screen clears: Glide's disk cache and the app's
 * external cache directory.
 */
public class GlideCacheUtil {

    private static final GlideCacheUtil INSTANCE = new GlideCacheUtil();

    public static GlideCacheUtil getInstance() {
        return INSTANCE;
    }

    public String getCacheSize(Context context) {
        long size = getFolderSize(Glide.getPhotoCacheDir(context)) + getFolderSize(context.getExternalCacheDir());
        return formatSize(size);
    }

    private long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        // listFiles gives null when the path cannot be listed, and that directory then counts as
        // zero bytes.
        if (files != null) {
            for (File f : files) {
                size += getFolderSize(f);
            }
        }
        return size;
    }

    private String formatSize(long size) {
        // Sizes under 1024 are shown as plain bytes, e.g. 512B.
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = size / 1024d;
        int unit = 0;
        // Example: 1,572,864 bytes is 1536.0 KB, which is at least 1024, so it is divided again to
        // 1.50MB. Scaling stops at GB however large the value is.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + units[unit];
    }
}
