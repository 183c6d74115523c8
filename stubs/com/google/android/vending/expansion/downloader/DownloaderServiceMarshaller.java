// Stand-in for the Google Play expansion-file downloader library: only the members that this
// project calls.
package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/** The service's side as its clients reach it through its messenger. */
public class DownloaderServiceMarshaller {
    public static final int MSG_REQUEST_CLIENT_UPDATE = 20;

    /**
     * The proxy built here can only register a client; the library's proxy also sends pause,
     * resume, abort and status requests.
     */
    public static IDownloaderService CreateProxy(Messenger serviceMessenger) {
        return clientMessenger -> {
            Message msg = Message.obtain(null, MSG_REQUEST_CLIENT_UPDATE);
            msg.replyTo = clientMessenger;
            try {
                serviceMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        };
    }
}
