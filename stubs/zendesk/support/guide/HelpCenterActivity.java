// Stand-in for the Zendesk support SDK (not served by any registry): only the members that this
// project calls, keeping what it is given.
package zendesk.support.guide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;

import zendesk.commonui.UiConfig;

/** The help centre screen: a plain activity whose intent carries what was built. */
public class HelpCenterActivity extends Activity {
    public static final String EXTRA_CATEGORY_IDS = "zendesk.categoryIds";

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private long[] categoryIds = {};

        public Builder withArticlesForCategoryIds(long... categoryIds) {
            this.categoryIds = categoryIds;
            return this;
        }

        public void show(Context context, UiConfig... configs) {
            // Starts an empty screen carrying the ids and configs in its intent, where the SDK's
            // screen loads and lists the articles.
            context.startActivity(new Intent(context, HelpCenterActivity.class)
                    .putExtra(EXTRA_CATEGORY_IDS, categoryIds)
                    .putExtra(UiConfig.EXTRA_UI_CONFIGS, new ArrayList<>(Arrays.asList(configs))));
        }
    }
}
