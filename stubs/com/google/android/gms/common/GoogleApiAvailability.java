package com.google.android.gms.common;

import android.content.Context;

/** Stand-in for the device's Play services: present unless a test says otherwise. */
public class GoogleApiAvailability {
    private static final GoogleApiAvailability instance = new GoogleApiAvailability();
    public static boolean available = true;

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    /**
     * Gives only SUCCESS or SERVICE_MISSING; the library can also report other codes, such as an
     * update being required.
     */
    public int isGooglePlayServicesAvailable(Context context) {
        return available ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING;
    }
}
