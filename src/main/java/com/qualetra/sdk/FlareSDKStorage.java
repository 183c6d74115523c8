/*
 * Persists plugin values by serialising them to JSON strings in one private preferences file, and
 * reads them back through Gson into the requested class.
 */
package com.qualetra.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/** Values that plugins keep across launches, as JSON in the app's SharedPreferences. */
public class FlareSDKStorage {
    private static final String PREFERENCES_NAME = "flaresdk";
    private final Context context;
    private final Gson gson = new Gson();

    public FlareSDKStorage(Context context) {
        this.context = context;
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /** The value stored under the key, as the given type; null when none is stored. */
    public <T> T getCacheObjectForKey(String key, Class<T> type) {
        String json = preferences().getString(key, null);
        return json == null ? null : gson.fromJson(json, type);
    }

    public void setCacheObjectForKey(String key, Object value) {
        // apply writes to disk in the background, but a later read in the same process already
        // sees the value. Storing null writes the text null, which reads back as null.
        preferences().edit().putString(key, gson.toJson(value)).apply();
    }
}
