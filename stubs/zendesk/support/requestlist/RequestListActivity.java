// Stand-in for the Zendesk support SDK (not served by any registry): only the members that this
// project calls, keeping what it is given.
package zendesk.support.requestlist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;

import zendesk.commonui.UiConfig;

/** The request list screen: a plain activity whose intent carries what was built. */
public class RequestListActivity extends Activity {
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * Starts an empty screen, where the SDK's screen lists the user's requests.
         */
        public void show(Context context, UiConfig... configs) {
            context.startActivity(new Intent(context, RequestListActivity.class)
                    .putExtra(UiConfig.EXTRA_UI_CONFIGS, new ArrayList<>(Arrays.asList(configs))));
        }
    }
}
