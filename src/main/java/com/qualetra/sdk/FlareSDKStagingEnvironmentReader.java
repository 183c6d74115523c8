/*
 * Decides staging from a boolean in the application's manifest meta-data; if that value can't be
 * read, the build counts as production.
 */
package com.qualetra.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/** A staging build sets the meta-data "flareStaging" to true on its application. */
public class FlareSDKStagingEnvironmentReader {
    private static final String STAGING_META_DATA = "flareStaging";

    public static boolean isStagingEnvironment(Context context) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // metaData is null when the manifest declares none; a value that is not a boolean also
            // gives the default false.
            return metaData != null && metaData.getBoolean(STAGING_META_DATA, false);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
