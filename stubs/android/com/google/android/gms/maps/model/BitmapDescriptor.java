// Stand-in for Google Maps' BitmapDescriptor (play-services-maps), not the real library: names a marker image.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    /** The drawable resource id of the image. */
    public final int resourceId;

    BitmapDescriptor(int resourceId) { this.resourceId = resourceId; }
}
