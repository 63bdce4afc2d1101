// Stand-in for Google Play services' FusedLocationProviderClient (play-services-location), not the real library:
// Play services can't run here. It answers the location that was given, by the system property
// "gms.location" ("latitude,longitude") or by setMockLocation (process-wide, as the device's provider is); until one
// is given there is no fix: getLastLocation answers null and update requests are told location is unavailable.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class FusedLocationProviderClient {
    private static Location mockLocation;
    private static final Map<LocationCallback, Looper> callbacks = new LinkedHashMap<>();

    FusedLocationProviderClient(Context context) { }

    /** The given fix: the one set by setMockLocation, else the "gms.location" property, else null. */
    static synchronized Location current() {
        if (mockLocation != null) return new Location(mockLocation);
        String p = System.getProperty("gms.location");
        if (p == null || !p.contains(",")) return null;
        Location l = new Location("fused");
        l.setLatitude(Double.parseDouble(p.split(",")[0].trim()));
        l.setLongitude(Double.parseDouble(p.split(",")[1].trim()));
        l.setTime(System.currentTimeMillis());
        return l;
    }

    public Task<Location> getLastLocation() { return Tasks.forResult(current()); }

    /** Null looper: the calling thread's. The callback hears the current fix, or that none is available. */
    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        Looper l = looper != null ? looper : Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        synchronized (FusedLocationProviderClient.class) { callbacks.put(callback, l); }
        Location now = current();
        new Handler(l).post(() -> {
            if (!isRegistered(callback)) return;
            callback.onLocationAvailability(new LocationAvailability(now != null));
            if (now != null && isRegistered(callback)) callback.onLocationResult(LocationResult.create(Collections.singletonList(now)));
        });
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        synchronized (FusedLocationProviderClient.class) { callbacks.remove(callback); }
        return Tasks.forResult(null);
    }

    private static synchronized boolean isRegistered(LocationCallback c) { return callbacks.containsKey(c); }

    public Task<Void> setMockMode(boolean mockMode) { return Tasks.forResult(null); }

    /** Gives the fix (null takes it away) and hands it to every callback that asked for updates. */
    public Task<Void> setMockLocation(Location location) {
        Map<LocationCallback, Looper> now;
        synchronized (FusedLocationProviderClient.class) {
            mockLocation = location == null ? null : new Location(location);
            now = new LinkedHashMap<>(callbacks);
        }
        if (location != null) for (Map.Entry<LocationCallback, Looper> e : now.entrySet())
            new Handler(e.getValue()).post(() -> {
                if (isRegistered(e.getKey())) e.getKey().onLocationResult(LocationResult.create(Collections.singletonList(new Location(location))));
            });
        return Tasks.forResult(null);
    }
}
