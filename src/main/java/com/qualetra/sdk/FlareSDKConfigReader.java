/*
 * Loads the per-build config asset with Gson into a map of sections and wraps it, falling back to
 * an empty config on any read or parse error.
 */
package com.qualetra.sdk;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.qualetra.sdk.util.Logger;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Reads the config from the app's assets: flaresdk.json, or flaresdk_staging.json in a staging
 * build. Numbers come back as Double, arrays as ArrayList.
 */
public class FlareSDKConfigReader {
    private static final String LOG_TAG = "FlareSDKConfigReader";
    private static final String CONFIG_FILE = "flaresdk.json";
    private static final String STAGING_CONFIG_FILE = "flaresdk_staging.json";

    /** A missing or broken file gives a config without sections. */
    public static FlareSDKConfig getFlareSDKConfig(Context context, boolean isStagingEnvironment) {
        String file = isStagingEnvironment ? STAGING_CONFIG_FILE : CONFIG_FILE;
        // Try-with-resources closes the asset stream on both paths; a missing asset throws a
        // FileNotFoundException, which the IOException branch catches.
        try (Reader reader = new InputStreamReader(context.getAssets().open(file), StandardCharsets.UTF_8)) {
            // A section that is not a JSON object throws a JsonParseException; a document that is
            // just null gives null sections, which the config turns into none.
            Map<String, Map<String, Object>> sections = new Gson().fromJson(reader,
                    new TypeToken<Map<String, Map<String, Object>>>() { }.getType());
            return new FlareSDKConfig(sections);
        } catch (IOException | JsonParseException e) {
            Logger.warn(LOG_TAG, "cannot read " + file, e);
            return new FlareSDKConfig(null);
        }
    }
}
