package games.wellplayed.apocalypse.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.Helpers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/**
 * Starts the app as a device would and prints each screen that it reaches (not a test: the
 * README's start command runs it). -Dobb=FILE first copies FILE into the expansion-file save path.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("== application " + app.getClass().getName() + " created");
        String obb = System.getProperty("obb", "");
        if (!obb.isEmpty()) {
            File saved = new File(Helpers.getSaveFilePath(app), new File(obb).getName());
            saved.getParentFile().mkdirs();
            Files.copy(new File(obb).toPath(), saved.toPath());
            System.out.println("== game data copied to " + saved);
        }
        Device device = new Device(app);
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        for (int screens = 0; next != null && screens < 5; screens++) {
            Activity activity = Robolectric.buildActivity(Device.activityClass(next), next).setup().get();
            Device.idle();
            show(activity);
            if (device.runStartedServices() > 0) {
                System.out.println("   (the download service ran)");
                show(activity);
            }
            next = shadowOf(app).getNextStartedActivity();
        }
    }

    private static void show(Activity activity) {
        System.out.println("== screen " + activity.getClass().getName());
        print(activity.getWindow().getDecorView(), "   ");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE || view.getAlpha() == 0f) {
            return;
        }
        if (view instanceof ProgressBar) {
            ProgressBar bar = (ProgressBar) view;
            System.out.println(indent + "[progress " + (bar.isIndeterminate() ? "running" : bar.getProgress() + "/" + bar.getMax()) + "]");
        } else if (view instanceof TextView) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
