// Stand-in for the Google Play expansion-file downloader library: only the members that this
// project calls. Its licence check goes to a licence-server stand-in that always refuses, so no
// file is ever downloaded.
package com.google.android.vending.expansion.downloader.impl;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library's service, this one never fetches a file: its only outcome is the unlicensed
 * failure, sent to every registered client.
 */
public abstract class DownloaderService extends Service {
    public static final String EXTRA_PENDING_INTENT = "EPI";
    private static final long ALARM_DELAY_MS = 60_000;

    private final List<Messenger> clients = new ArrayList<>();
    private int state = 0;
    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), msg -> {
        if (msg.what == DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE && msg.replyTo != null) {
            clients.add(msg.replyTo);
            if (state != 0) {
                sendState(msg.replyTo);
            }
        }
        return true;
    }));

    public abstract String getPublicKey();

    public abstract byte[] getSALT();

    /** The receiver that the alarm restarting this service is sent to. */
    public abstract String getAlarmReceiverClassName();

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onHandleIntent(intent);
        return START_NOT_STICKY;
    }

    /** Schedules the restart alarm, then checks the licence; a refusal fails the download. */
    protected void onHandleIntent(Intent intent) {
        scheduleAlarm(intent.getParcelableExtra(EXTRA_PENDING_INTENT));
        if (!LicenseServer.isLicensed(getPackageName(), getPublicKey(), getSALT())) {
            setState(IDownloaderClient.STATE_FAILED_UNLICENSED);
        }
    }

    /** Brings the service back through the alarm receiver if this process ends before the file is there. */
    private void scheduleAlarm(PendingIntent notificationClient) {
        Intent alarm = new Intent().setClassName(this, getAlarmReceiverClassName());
        alarm.putExtra(EXTRA_PENDING_INTENT, notificationClient);
        PendingIntent pending = PendingIntent.getBroadcast(this, 0, alarm,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarms = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarms.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + ALARM_DELAY_MS, pending);
    }

    private void setState(int newState) {
        state = newState;
        for (Messenger client : clients) {
            sendState(client);
        }
    }

    private void sendState(Messenger client) {
        try {
            client.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, state, 0));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
