// Stand-in for the Google Play expansion-file downloader library: only the members that this
// project calls.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

/**
 * Only four of the library's helpers are here; others, such as its file-existence check, are
 * absent.
 */
public class Helpers {
    private static final float MEGABYTE = 1024f * 1024f;

    /** "main.<versionCode>.<package>.obb", or "patch." for the patch file. */
    public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
        return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
    }

    /** Android's place for expansion files: Android/obb/<package> on the shared storage. */
    public static String getSaveFilePath(Context c) {
        return Environment.getExternalStorageDirectory() + "/Android/obb/" + c.getPackageName();
    }

    public static String generateSaveFileName(Context c, String fileName) {
        return getSaveFilePath(c) + File.separator + fileName;
    }

    /** "x MB / y MB". */
    public static String getDownloadProgressString(long overallProgress, long overallTotal) {
        return String.format(Locale.US, "%.2f MB / %.2f MB", overallProgress / MEGABYTE, overallTotal / MEGABYTE);
    }
}
