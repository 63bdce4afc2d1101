// Stand-in for Google Maps' MarkerOptions (play-services-maps), not the real library.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng position;
    String title;
    BitmapDescriptor icon;
    boolean flat;

    /**
     * Accepts null, unlike the library, which throws IllegalArgumentException.
     */
    public MarkerOptions position(LatLng position) { this.position = position; return this; }

    public MarkerOptions title(String title) { this.title = title; return this; }

    public MarkerOptions icon(BitmapDescriptor icon) { this.icon = icon; return this; }

    public MarkerOptions flat(boolean flat) { this.flat = flat; return this; }
}
