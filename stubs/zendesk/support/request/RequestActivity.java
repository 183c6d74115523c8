// Stand-in for the Zendesk support SDK (not served by any registry): only the members that this
// project calls, keeping what it is given.
package zendesk.support.request;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import zendesk.commonui.UiConfig;
import zendesk.support.CustomField;

/** The new-request screen: a plain activity whose intent carries what was built. */
public class RequestActivity extends Activity {
    public static Builder builder() {
        return new Builder();
    }

    /** Also the screen's config, for the screens that open requests. */
    public static class Builder implements UiConfig {
        private Long ticketFormId;
        private ArrayList<CustomField> customFields = new ArrayList<>();

        public Builder withTicketForm(Long ticketFormId, List<CustomField> customFields) {
            this.ticketFormId = ticketFormId;
            this.customFields = new ArrayList<>(customFields);
            return this;
        }

        public UiConfig config() {
            return this;
        }

        public void show(Context context) {
            // Opens an empty screen with this builder in its intent, where the SDK's screen lets
            // the user write and send a request.
            context.startActivity(new Intent(context, RequestActivity.class).putExtra(EXTRA_UI_CONFIGS, this));
        }

        public Long getTicketFormId() {
            return ticketFormId;
        }

        public List<CustomField> getCustomFields() {
            return customFields;
        }
    }
}
