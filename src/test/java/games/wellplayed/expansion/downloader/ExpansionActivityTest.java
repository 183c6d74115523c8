/*
 * Checks under Robolectric the expansion-file gate and its parts. ExpansionActivity either opens
 * the game at once when the main expansion file is in the save path, or starts the download
 * service and shows its state. The receiver restarts the service only while the file is missing.
 * Device hosts the manifest's services, and runStartedServices counts the starts sent in each
 * step, so a test can tell a started download from none.
 */
package games.wellplayed.expansion.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.Helpers;

import games.wellplayed.apocalypse.android.BuildConfig;
import games.wellplayed.apocalypse.android.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ExpansionActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Device device;

    @Before
    public void hostServices() throws Exception {
        // A new Device per test, so every test starts with fresh service instances.
        device = new Device(app);
    }

    /**
     * Built the same way as the path the marshaller checks, but with BuildConfig's version code
     * instead of the installed package's.
     */
    private File saveFile() {
        return new File(Helpers.generateSaveFileName(app,
                Helpers.getExpansionAPKFileName(app, true, BuildConfig.VERSION_CODE)));
    }

    private String shownText(ExpansionActivity activity) {
        return ((TextView) activity.findViewById(R.id.progressText)).getText().toString();
    }

    @Test
    public void dataPresentOpensTargetWithLaunchExtras() throws Exception {
        File obb = saveFile();
        obb.getParentFile().mkdirs();
        // An empty file is enough for the gate to treat the data as present.
        obb.createNewFile();

        // The gate must pass its launch extras on to the game.
        Intent launch = new Intent().putExtra("deeplink", "games://x");
        ExpansionActivity gate = Robolectric.buildActivity(ExpansionActivity.class, launch).create().get();
        assertTrue(gate.isFinishing()); // back in the game leaves the app

        Intent target = shadowOf(app).getNextStartedActivity();
        assertEquals("com.unity3d.player.UnityPlayerActivity", target.getComponent().getClassName());
        assertEquals("games://x", target.getStringExtra("deeplink"));
        // The data is present, so no download service was started.
        assertEquals(0, device.runStartedServices());
    }

    @Test
    public void dataAbsentStartsDownloadAndShowsLicenceRefusal() throws Exception {
        ExpansionActivity gate = Robolectric.buildActivity(ExpansionActivity.class).setup().get();
        // Runs what the activity posted to the main thread before its views are read.
        Device.idle();
        assertEquals(1f, gate.findViewById(R.id.rootLayout).getAlpha(), 0f);
        // Exactly one start: the download service itself.
        assertEquals(1, device.runStartedServices());
        // After the service has run, the screen shows the download-failed text.
        assertEquals(app.getString(R.string.obb_download_failed), shownText(gate));

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The alarm's PendingIntent is unwrapped to the intent it was made from, which must target
        // ExpansionReceiver.
        Intent alarm = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(ExpansionReceiver.class.getName(), alarm.getComponent().getClassName());
    }

    @Test
    public void progressFillsBarAndText() {
        ExpansionActivity activity = Robolectric.buildActivity(ExpansionActivity.class).setup().get();
        // 4L << 20 is 4,194,304 bytes in total, and 1L << 20 is 1,048,576 bytes done.
        activity.onDownloadProgress(new DownloadProgressInfo(4L << 20, 1L << 20));

        ProgressBar bar = activity.findViewById(R.id.progressBar);
        // The bar holds bytes divided by 256: 4,194,304 / 256 = 16,384, which is 4 << 12, and
        // 1,048,576 / 256 = 4,096.
        assertEquals(4 << 12, bar.getMax());
        assertEquals(1 << 12, bar.getProgress());
        // Sizes show in MB of 1,048,576 bytes with two decimals, so 1L << 20 shows as 1.00 MB.
        assertEquals("1.00 MB / 4.00 MB", shownText(activity));
    }

    @Test
    public void refusedStoragePermissionShowsFailure() throws Exception {
        File saveDir = new File(Helpers.getSaveFilePath(app));
        saveDir.getParentFile().mkdirs();
        saveDir.createNewFile(); // a file where the folder should be: it can't be made

        ExpansionActivity activity = Robolectric.buildActivity(ExpansionActivity.class).setup().get();
        // The storage permission is requested because the save folder could not be made.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // No service is started until the answer arrives.
        assertEquals(0, device.runStartedServices());

        // Answers with a refusal, reusing the request code and permissions that were asked for.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.obb_download_failed), shownText(activity));
    }

    /** Not in the manifest, so it has no meta-data. */
    public static class UnconfiguredService extends ExpansionDownloaderService {
    }

    @Test
    public void serviceWithoutMetaDataThrowsAtKeyRequest() {
        // create() succeeds; the missing meta-data only shows when a start asks the service for
        // its key.
        ServiceController<UnconfiguredService> service = Robolectric.buildService(UnconfiguredService.class, new Intent()).create();
        RuntimeException e = assertThrows(RuntimeException.class, () -> service.startCommand(0, 1));
        // The exact message is asserted, so changing its text fails this test.
        assertEquals("publicKey not set", e.getMessage());
    }

    @Test
    public void receiverRestartsServiceOnlyWhileFileIsMissing() throws Exception {
        // An empty intent is enough: with the file missing, the receiver starts the service once.
        new ExpansionReceiver().onReceive(app, new Intent());
        assertEquals(1, device.runStartedServices());

        saveFile().getParentFile().mkdirs();
        saveFile().createNewFile();
        new ExpansionReceiver().onReceive(app, new Intent());
        // Once the file exists, the receiver starts nothing.
        assertEquals(0, device.runStartedServices());
    }
}
