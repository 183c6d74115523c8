// Stand-in for the Google Play expansion-file downloader library: only the members that this
// project calls.
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Messenger;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

import java.io.File;

/**
 * The client's side: starts the download service and carries its state changes to the client (the
 * stand-in service never downloads, so it sends no progress).
 */
public class DownloaderClientMarshaller {
    public static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;

    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int LVL_CHECK_REQUIRED = 1;

    /**
     * Starts the service unless the main expansion file of the installed version is already in
     * the save path. The notification intent is handed on to the service.
     */
    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
                                                     Class<?> serviceClass) throws PackageManager.NameNotFoundException {
        int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        String fileName = Helpers.getExpansionAPKFileName(context, true, versionCode);
        // Checks only whether the main file exists, and otherwise always returns
        // LVL_CHECK_REQUIRED. The library consults its stored download records and can also return
        // DOWNLOAD_REQUIRED.
        if (new File(Helpers.generateSaveFileName(context, fileName)).isFile()) {
            return NO_DOWNLOAD_REQUIRED;
        }
        Intent intent = new Intent(context, serviceClass);
        intent.putExtra(DownloaderService.EXTRA_PENDING_INTENT, notificationClient);
        context.startService(intent);
        return LVL_CHECK_REQUIRED;
    }

    public static IStub CreateStub(IDownloaderClient client, Class<?> serviceClass) {
        return new Stub(client, serviceClass);
    }

    private static class Stub implements IStub {
        private final Class<?> serviceClass;
        private final Messenger messenger;
        private final ServiceConnection connection;

        Stub(IDownloaderClient client, Class<?> serviceClass) {
            this.serviceClass = serviceClass;
            messenger = new Messenger(new Handler(Looper.getMainLooper(), msg -> {
                // Progress messages are dropped here; the library's handler passes them to
                // onDownloadProgress.
                if (msg.what == MSG_ONDOWNLOADSTATE_CHANGED) {
                    client.onDownloadStateChanged(msg.arg1);
                }
                return true;
            }));
            connection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    client.onServiceConnected(new Messenger(service));
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            };
        }

        @Override
        public Messenger getMessenger() {
            return messenger;
        }

        @Override
        public void connect(Context c) {
            // The library also puts the client messenger into the bind intent as an extra; this
            // stub sends none.
            c.bindService(new Intent(c, serviceClass), connection, Context.BIND_AUTO_CREATE);
        }

        @Override
        public void disconnect(Context c) {
            c.unbindService(connection);
        }
    }
}
