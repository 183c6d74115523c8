/*
 * Supplies the expansion downloader with its license public key and salt, which it reads from this
 * service's manifest meta-data when the service is created, and names the alarm receiver class.
 * The getters throw if a value was absent, so a missing key or salt surfaces when the library
 * first asks for it.
 */
package games.wellplayed.expansion.downloader;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

import java.io.UnsupportedEncodingException;

public class ExpansionDownloaderService extends DownloaderService {

    private static final String PUBLIC_KEY_KEY = "publicKey";
    private static final String SALT_KEY = "salt";

    private String publicKey = null;
    private byte salt[] = null;

    private Bundle getMetaData()
    {
        try {
            // Looks up this service's own manifest entry by its runtime class.
            Bundle meta = getPackageManager().getServiceInfo(new ComponentName(this, this.getClass()), PackageManager.GET_META_DATA).metaData;
            if (meta != null)
                return meta;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // A missing entry, or one without meta-data, gives an empty Bundle, so publicKey and salt
        // stay null.
        return new Bundle();
    }

    @Override
    public void onCreate() {
        super.onCreate();


        Bundle meta = getMetaData();

        publicKey = meta.getString(PUBLIC_KEY_KEY);
        String saltText = meta.getString(SALT_KEY);
        if (saltText != null) {
            try {
                // The salt is the UTF-8 bytes of the meta-data string; when that string is absent,
                // salt stays null.
                salt = saltText.getBytes("UTF8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // Logs the key and whether a salt was found.
        Log.e("Unity", String.format("Created DownloaderService: %s, %s",publicKey,salt != null ? "salt set" : "salt not set"));
    }

    @Override
    public String getPublicKey() {
        if(publicKey == null)
            throw new RuntimeException("publicKey not set");
        return publicKey;
    }

    @Override
    public byte[] getSALT() {
        if (salt == null)
            throw new RuntimeException("salt not set");
        return salt;
    }

    @Override
    public String getAlarmReceiverClassName() {
        // Names ExpansionReceiver as the class the library targets with its alarms.
        return ExpansionReceiver.class.getName();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);

    }
}
