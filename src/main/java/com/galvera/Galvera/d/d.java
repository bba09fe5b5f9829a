/*
 * Reads Settings.Secure.ANDROID_ID through the application context that communication.g supplies.
 */
package com.galvera.Galvera.d;

import android.provider.Settings;

public final class d {
    /**
     * The device identifier the account is bound to.
     */
    public static String a() {
        return Settings.Secure.getString(com.galvera.Galvera.communication.g.b().getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
