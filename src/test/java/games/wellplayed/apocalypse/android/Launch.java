/*
 * Drives the app from its launch intent as a device would, and prints every screen it reaches as
 * an indented list of visible texts and progress bars. A queue of started intents is worked
 * through. Each explicit intent whose activity type is not already running is built and set up,
 * and the intents it started are queued after it; implicit intents are only reported as leaving
 * the app. After each screen is shown, Device runs any service starts, and the screen is printed
 * again if one ran. A requested tap then goes to the top screen, and the screen left on top is
 * resumed and printed.
 */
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
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

/**
 * Starts the app as a device would and prints each screen that it reaches (not a test: the
 * README's start command runs it). -Dobb=FILE first copies FILE into the expansion-file save path;
 * -Dclick=TEXT then taps the button with that text on the screen on top.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Running activities, oldest first; the last one is the screen on top.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private Device device;

    @Test
    public void launch() throws Exception {
        System.out.println("== application " + app.getClass().getName() + " created");
        String obb = System.getProperty("obb", "");
        if (!obb.isEmpty()) {
            // The copy keeps the given file's name, placed under the expansion save path.
            File saved = new File(Helpers.getSaveFilePath(app), new File(obb).getName());
            saved.getParentFile().mkdirs();
            // Files.copy throws FileAlreadyExistsException if the file is already there, so a
            // second run needs the copy removed first.
            Files.copy(new File(obb).toPath(), saved.toPath());
            System.out.println("== game data copied to " + saved);
        }
        device = new Device(app);
        Deque<Intent> pending = new ArrayDeque<>();
        pending.add(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        while (!pending.isEmpty()) {
            Intent next = pending.poll();
            // An intent with no component, such as the home-screen intent, leads out of the app;
            // it is reported, not followed.
            if (next.getComponent() == null) {
                System.out.println("== leaves the app: " + next);
                continue;
            }
            Class<? extends Activity> type = Device.activityClass(next);
            // A type already on the stack is not built again, so two screens that start each other
            // cannot loop forever.
            if (stack.stream().noneMatch(running -> running.get().getClass() == type)) {
                stack.add(Robolectric.buildActivity(type, next).setup());
                showTop();
            }
            // Whatever setup started goes to the back of the queue, oldest first.
            pending.addAll(startedActivities());
        }
        String click = System.getProperty("click", "");
        if (!click.isEmpty() && !stack.isEmpty()) {
            System.out.println("== tap " + click);
            tap(stack.get(stack.size() - 1).get().getWindow().getDecorView(), click);
            // Screens that the tap finished leave the stack before the next top is chosen.
            stack.removeIf(screen -> screen.get().isFinishing());
            if (!stack.isEmpty()) {
                // Pausing and resuming plays the return to the screen below, whose onResume may
                // start something.
                stack.get(stack.size() - 1).pause().resume();
                showTop();
            }
            // Screens started after the tap are only listed, not opened.
            for (Intent started : startedActivities()) {
                System.out.println("== leaves the app: " + started);
            }
        }
    }

    /** What the app started since the last call, oldest first. */
    private List<Intent> startedActivities() {
        List<Intent> started = new ArrayList<>();
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            started.add(next);
        }
        // getNextStartedActivity hands back the latest start first, so the drained list is newest
        // first until it is reversed.
        Collections.reverse(started);
        return started;
    }

    private void showTop() {
        Activity activity = stack.get(stack.size() - 1).get();
        // Runs the main looper first, so what the screen posted during setup is on show.
        Device.idle();
        System.out.println("== screen " + activity.getClass().getName() + (activity.isFinishing() ? " (closes)" : ""));
        print(activity.getWindow().getDecorView(), "   ");
        // If a service ran, the same screen is printed again to show what the service changed.
        if (device.runStartedServices() > 0) {
            System.out.println("== the download service ran; screen " + activity.getClass().getName());
            print(activity.getWindow().getDecorView(), "   ");
        }
    }

    private static void tap(View view, String text) {
        // contentEquals compares the text as a CharSequence, so styled text matches too. Every
        // matching view is clicked, not only the first.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                tap(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    private static void print(View view, String indent) {
        // A hidden or fully transparent view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE || view.getAlpha() == 0f) {
            return;
        }
        if (view instanceof ProgressBar) {
            ProgressBar bar = (ProgressBar) view;
            // An indeterminate bar prints as running; any other bar prints as progress over max,
            // e.g. [progress 1024/4096].
            System.out.println(indent + "[progress " + (bar.isIndeterminate() ? "running" : bar.getProgress() + "/" + bar.getMax()) + "]");
        } else if (view instanceof TextView) {
            // Buttons and other TextView subclasses print with their own class name, e.g. Button:
            // followed by the label.
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
