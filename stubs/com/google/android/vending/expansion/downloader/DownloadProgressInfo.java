// Stand-in for the Google Play expansion-file downloader library: only the members that this
// project calls.
package com.google.android.vending.expansion.downloader;

/** Byte counts of the whole download. */
public class DownloadProgressInfo {
    public long mOverallTotal;
    public long mOverallProgress;

    /**
     * The library's constructor also takes the time remaining and current speed; this stub keeps
     * only the two byte counts.
     */
    public DownloadProgressInfo(long overallTotal, long overallProgress) {
        mOverallTotal = overallTotal;
        mOverallProgress = overallProgress;
    }
}
