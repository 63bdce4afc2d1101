// Stand-in for the Places SDK's RectangularBounds, not the real library.
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLngBounds;

public final class RectangularBounds {
    public final LatLngBounds bounds;

    private RectangularBounds(LatLngBounds bounds) { this.bounds = bounds; }

    public static RectangularBounds newInstance(LatLngBounds bounds) { return new RectangularBounds(bounds); }
}
