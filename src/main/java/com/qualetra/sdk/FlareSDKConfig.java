/*
 * Wraps the parsed sections so that a plugin's lookup by simple class name never breaks on a
 * missing file; a null map becomes an empty one.
 */
package com.qualetra.sdk;

import java.util.HashMap;
import java.util.Map;

/** flaresdk.json: a section for each plugin, under the plugin's simple class name. */
public class FlareSDKConfig {
    private static final String ENABLED_KEY = "enabled";
    private final Map<String, Map<String, Object>> sections;

    public FlareSDKConfig(Map<String, Map<String, Object>> sections) {
        this.sections = sections != null ? sections : new HashMap<>();
    }

    /** True when the plugin has a section whose "enabled" flag is true. */
    public boolean isPluginEnabled(String pluginName) {
        // Example: a section holding "enabled" as the string "true" gives false, since only
        // Boolean true counts.
        return FlareSDKUtil.isOptionalConfigFlagSet(configForPlugin(pluginName), ENABLED_KEY);
    }

    /** The plugin's section; null when it has none. */
    public Map<String, Object> configForPlugin(String pluginName) {
        return sections.get(pluginName);
    }
}
