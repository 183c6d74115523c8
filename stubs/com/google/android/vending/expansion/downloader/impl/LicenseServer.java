// Stand-in for the licence server that the Google Play downloader asks: it refuses every request.
package com.google.android.vending.expansion.downloader.impl;

class LicenseServer {
    /** Always false: no licence is granted, whatever key and salt the app holds. */
    static boolean isLicensed(String packageName, String publicKey, byte[] salt) {
        return false;
    }
}
