// Stand-in for the Places SDK (com.google.android.libraries.places), not the real library: the served 6.x has another
// API and needs Google's servers. Its client answers from a small list of Hong Kong places that it ships
// (see PlacesClient).
package com.google.android.libraries.places.api;

import android.content.Context;
import com.google.android.libraries.places.api.net.PlacesClient;

public final class Places {
    private static String apiKey;

    private Places() { }

    public static void initialize(Context context, String key) { apiKey = key; }

    public static boolean isInitialized() { return apiKey != null; }

    public static PlacesClient createClient(Context context) {
        if (apiKey == null) throw new IllegalStateException("Places must be initialized first.");
        return new PlacesClient();
    }
}
