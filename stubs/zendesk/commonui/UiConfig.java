// Stand-in for the Zendesk support SDK (not served by any registry): only the members that this
// project calls, keeping what it is given.
package zendesk.commonui;

import java.io.Serializable;

/** The settings of a screen, handed to another screen in its intent. */
public interface UiConfig extends Serializable {
    String EXTRA_UI_CONFIGS = "zendesk.uiConfigs";
}
