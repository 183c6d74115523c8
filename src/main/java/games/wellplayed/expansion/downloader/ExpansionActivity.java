/*
 * Gates game launch on whether expansion data is present. If it is, the activity forwards straight
 * to the activity named in its manifest meta-data; otherwise it starts the expansion download
 * service and shows its progress. onCreate builds the client stub and runs check(), and onStart
 * and onStop connect and disconnect that stub. Once connected, the service is given this client's
 * messenger, so state and progress callbacks arrive here. check() can run again from the
 * permission callback after a storage request, and a completed download is checked on disk again
 * before the game starts.
 */
package games.wellplayed.expansion.downloader;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Messenger;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

import java.io.File;
import java.io.IOException;

public class ExpansionActivity extends Activity implements IDownloaderClient {

    private static final String LOG_TAG = "OBBDownloader";
    private IStub mDownloaderClientStub = null;
    private IDownloaderService mRemoteService = null;
    private TextView mProgressText = null;
    private ProgressBar mProgressBar = null;
    /**
     * mHasRequestedWriteExternal limits the storage permission prompt to one request per activity
     * instance; mHasWriteExternal is read in onCreate and lets ensureDirectory pass even when
     * mkdirs fails.
     */
    private boolean mHasRequestedWriteExternal = false;
    private boolean mHasWriteExternal = false;
    final private static int REQUEST_WRITE_EXTERNAL = 0x00001234;
    private Intent mOriginalIntent = null;

    /**
     * True when the APK ships a non-empty AssetBundles asset folder, or when the main expansion
     * file named for the installed version code exists as a regular file in the save location. A
     * failed asset listing falls through to the file check, and an unresolvable own package gives
     * false.
     */
    private boolean hasExpansionFiles() {
        try {
            String[] bundleFiles = getAssets().list("AssetBundles");
            if (bundleFiles != null && bundleFiles.length > 0)
                return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        String fileName;
        try {
            fileName = Helpers.getExpansionAPKFileName(this, true, getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        File f = new File(Helpers.generateSaveFileName(this, fileName));
        return f.isFile();
    }

    /**
     * The extras of the launching intent are passed on, so the target activity receives what this
     * one was started with. This screen then closes, so back leaves the game instead of returning here.
     */
    private void startMainActivity()
    {
        try {
            // The target class name comes from a targetActivity meta-data entry on this activity's
            // own manifest declaration.
            ActivityInfo ai = getPackageManager().getActivityInfo(this.getComponentName(), PackageManager.GET_META_DATA);
            Intent intent = new Intent();
            if (mOriginalIntent != null) {
                intent.putExtras(mOriginalIntent);
            }
            intent.setComponent(new ComponentName(this, ai.metaData.getString("targetActivity", "")));
            startActivity(intent);
            finish();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            this.finish();
        }
    }

    /**
     * Every failure path ends here: the label shows the failure string and the bar is set to max 1
     * and progress 0, which also clears earlier progress.
     */
    private void showError()
    {
        mProgressText.setText(R.string.obb_download_failed);
        mProgressBar.setMax(1);
        mProgressBar.setProgress(0);
    }

    /**
     * Returns false only when a permission prompt has just been issued, so the caller stops and
     * waits for onRequestPermissionsResult. A null file passes, as does a readable, executable
     * directory or one that mkdirs can create. If creation fails, the file still passes when write
     * permission is held or was already requested once.
     */
    private boolean ensureDirectory(File f)
    {
        if (f != null && ((!f.isDirectory() || !f.canRead() || !f.canExecute()) && !f.mkdirs())) {
            if (mHasWriteExternal)
                return true;
            if (!mHasRequestedWriteExternal) {
                mHasRequestedWriteExternal = true;
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL);
                return false;
            }
        }
        return true;
    }

    private void check()
    {
        // When the files are present, all setup is skipped, so installs that already have their
        // data do no directory or permission work.
        if (hasExpansionFiles()) {
            startMainActivity();
            return;
        }
        // A false return means a permission request is in flight, and check() will run again from
        // the permission callback.
        if (!ensureDirectory(this.getExternalFilesDir(null)))
            return;
        if (!ensureDirectory(new File(Helpers.getSaveFilePath(this))))
            return;

        // Build an Intent to start this activity from the Notification
        Intent notifierIntent = new Intent(this, ExpansionActivity.class);
        // NEW_TASK with CLEAR_TOP means tapping the download notification brings back one copy of
        // this screen instead of stacking another.
        notifierIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);


        // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later; UPDATE_CURRENT
        // refreshes any existing one with request code 0.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notifierIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        int startResult;

        // Start the download service (if required)
        try {
            startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(this,
                    pendingIntent, ExpansionDownloaderService.class);
            // For NO_DOWNLOAD_REQUIRED the game starts; for any other result the root layout is
            // made fully opaque to show the download progress.
            if(startResult == DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED)
                startMainActivity();
            else
                findViewById(R.id.rootLayout).setAlpha(1);

        } catch (PackageManager.NameNotFoundException e) {
            Log.e(LOG_TAG, "Cannot find own package!");
            e.printStackTrace();
            showError();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Kept so that startMainActivity can hand its extras to the target activity.
        mOriginalIntent = this.getIntent();

        // The theme is set before setContentView so the layout is inflated with it, and the stub
        // is created here because onStart connects it.
        setTheme(R.style.ExpansionTheme);
        // Build an IStub that we can use to communicate with the downloader service
        mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, ExpansionDownloaderService.class);
        setContentView(R.layout.activity_expansion);

        mProgressText = findViewById(R.id.progressText);
        mProgressBar = findViewById(R.id.progressBar);

        super.onCreate(savedInstanceState);
        // Read before check() because ensureDirectory depends on it.
        mHasWriteExternal = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        check();
    }

    /**
     * Connect the stub to our service on start.
     */
    @Override
    protected void onStart() {
        if (null != mDownloaderClientStub) {
            mDownloaderClientStub.connect(this);
        }
        super.onStart();
    }

    /**
     * Disconnect the stub from our service on stop
     */
    @Override
    protected void onStop() {
        if (null != mDownloaderClientStub) {
            mDownloaderClientStub.disconnect(this);
        }
        super.onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_WRITE_EXTERNAL) {
            // An empty result array, as when the request is interrupted, counts as denied.
            boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (granted)
                check();
            else
                showError();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onServiceConnected(Messenger m) {
        // Registering this client's messenger with the service is what routes state and progress
        // callbacks back to this activity.
        mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
        mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
    }

    @Override
    public void onDownloadStateChanged(int newState) {
        boolean showError = false;
        boolean isFinished = false;
        boolean isIndeterminate = true;

        // Connecting states and the Wi-Fi pauses keep the bar indeterminate with no error.
        // Downloading makes it determinate, failures and the other pauses show the failure
        // message, and completion triggers a re-check.
        switch (newState) {
            case IDownloaderClient.STATE_IDLE:
            case IDownloaderClient.STATE_CONNECTING:
            case IDownloaderClient.STATE_FETCHING_URL:
                break;
            case IDownloaderClient.STATE_DOWNLOADING:
                isIndeterminate = false;
                break;

            case IDownloaderClient.STATE_FAILED_CANCELED:
            case IDownloaderClient.STATE_FAILED:
            case IDownloaderClient.STATE_FAILED_FETCHING_URL:
            case IDownloaderClient.STATE_FAILED_UNLICENSED:
            case IDownloaderClient.STATE_FAILED_SDCARD_FULL:
            case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
            case IDownloaderClient.STATE_PAUSED_ROAMING:
            case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
            case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
            case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
                isIndeterminate = false;
                showError = true;
                break;
            case IDownloaderClient.STATE_PAUSED_NEED_WIFI:
                break;
            case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED:
                break;
            case IDownloaderClient.STATE_COMPLETED:
                isIndeterminate = false;
                isFinished = true;
                break;

        }
        mProgressBar.setIndeterminate(isIndeterminate);
        if (isFinished) {
            // Completion is confirmed by looking for the files again, so a completed state without
            // a usable file still shows the error.
            if (hasExpansionFiles()) {
                startMainActivity();
            } else {
                showError();
            }
        } else if(showError)
            showError();

    }

    @Override
    public void onDownloadProgress(DownloadProgressInfo progress) {

        // The byte counts are longs, so both are shifted right by 8 (divided by 256) to fit
        // ProgressBar's int range while keeping their ratio; for example, a 3,000,000,000-byte
        // total becomes a max of 11,718,750.
        mProgressBar.setMax((int)(progress.mOverallTotal>>8));
        mProgressBar.setProgress((int)(progress.mOverallProgress>>8));
        // The text uses the unshifted byte values.
        mProgressText.setText(Helpers.getDownloadProgressString
                (progress.mOverallProgress,
                        progress.mOverallTotal));


    }
}
