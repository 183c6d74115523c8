/*
 * Lets Robolectric tests host the app's own services as a device would. Every service in the
 * manifest is created once and its binder registered, so a bindService from the app connects to
 * it. Starts sent by the app stay queued in the application shadow until runStartedServices hands
 * them to the matching service and runs the main looper. A test calls it at the point where a
 * device would have run the services.
 */
package games.wellplayed.apocalypse.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.HashMap;
import java.util.Map;

/** What the device does for the app under Robolectric: hosts the services of its manifest. */
public final class Device {
    private final Application app;
    /**
     * Service controllers keyed by the class name from the manifest, which is also the name a
     * start intent's component carries.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    /** Creates each service that the manifest declares; binds to it reach its binder. */
    public Device(Application app) throws Exception {
        this.app = app;
        for (ServiceInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
            Intent bind = new Intent().setComponent(new ComponentName(app, info.name));
            // create() runs the service's onCreate once, here; all later starts go to this same
            // instance.
            ServiceController<? extends Service> service = Robolectric.buildService(Class.forName(info.name).asSubclass(Service.class), bind).create();
            // The binder comes from onBind with the bind intent. It is registered so that a
            // bindService for this component receives it.
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), service.get().onBind(bind));
            services.put(info.name, service);
        }
    }

    /**
     * Hands each start that the app sent to its service, then runs the main thread; returns the
     * count. Robolectric lists binds among the starts: those are the intents without extras.
     */
    public int runStartedServices() {
        int count = 0;
        for (Intent start; (start = shadowOf(app).getNextStartedService()) != null; ) {
            if (start.getExtras() != null) {
                // Start ids count from 1 in the order the starts were sent: two starts and one
                // bind give ids 1 and 2 and a return of 2.
                services.get(start.getComponent().getClassName()).withIntent(start).startCommand(0, ++count);
            }
        }
        // Runs whatever the services posted to the main thread, such as messages to a bound
        // client.
        idle();
        return count;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Needs an explicit component; Class.forName throws ClassNotFoundException if the named class
     * is not on the classpath.
     */
    public static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    }
}
