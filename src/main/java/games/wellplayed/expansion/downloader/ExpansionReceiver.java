/*
 * Wakes on the expansion downloader's alarm and asks the downloader library to restart its
 * service, passing on the pending intent that the alarm carried.
 */
package games.wellplayed.expansion.downloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * Receives the downloader's alarm and starts the download service again if the expansion file is
 * still missing.
 */
public class ExpansionReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // The returned status is not used; the library itself decides whether a download is
            // needed.
            DownloaderClientMarshaller.startDownloadServiceIfRequired(context,
                    intent.getParcelableExtra(DownloaderService.EXTRA_PENDING_INTENT), ExpansionDownloaderService.class);
        } catch (PackageManager.NameNotFoundException e) {
            // A NameNotFoundException is only printed, and no restart happens.
            e.printStackTrace();
        }
    }
}
