// Stand-in for the Google Play expansion-file downloader library: only the members that this
// project calls.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/** The download service as its clients see it. */
public interface IDownloaderService {
    /** Registers the client's messenger; the service answers with its current state. */
    void onClientUpdated(Messenger clientMessenger);
}
