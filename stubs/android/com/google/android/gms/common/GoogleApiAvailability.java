// Stand-in for Google Play services' GoogleApiAvailability (play-services-base), not the real library: Play services
// can't run here, and the map, location and places stand-ins beside it take their place, so this answers that
// services are available.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() { return INSTANCE; }

    public int isGooglePlayServicesAvailable(Context context) { return ConnectionResult.SUCCESS; }
}
