// Stand-in for Google Maps' LatLngBounds (play-services-maps), not the real library: a south-west / north-east box
// (not across the antimeridian).
package com.google.android.gms.maps.model;

public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) { this.southwest = southwest; this.northeast = northeast; }

    public boolean contains(LatLng p) {
        return p.latitude >= southwest.latitude && p.latitude <= northeast.latitude
                && p.longitude >= southwest.longitude && p.longitude <= northeast.longitude;
    }

    /** The smallest box holding this one and the point. */
    public LatLngBounds including(LatLng p) {
        return new LatLngBounds(new LatLng(Math.min(southwest.latitude, p.latitude), Math.min(southwest.longitude, p.longitude)),
                new LatLng(Math.max(northeast.latitude, p.latitude), Math.max(northeast.longitude, p.longitude)));
    }

    public LatLng getCenter() {
        return new LatLng((southwest.latitude + northeast.latitude) / 2, (southwest.longitude + northeast.longitude) / 2);
    }
}
