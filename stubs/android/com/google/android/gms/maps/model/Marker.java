// Stand-in for Google Maps' Marker (play-services-maps), not the real library: a marker the stand-in GoogleMap keeps.
package com.google.android.gms.maps.model;

public final class Marker {
    private LatLng position;
    private String title;
    private BitmapDescriptor icon;
    private Object tag;
    private boolean infoWindowShown;

    /**
     * Copies position, title and icon only; the flat option is dropped, where the library's Marker
     * keeps it (isFlat).
     */
    public Marker(MarkerOptions options) { position = options.position; title = options.title; icon = options.icon; }

    public LatLng getPosition() { return position; }

    public void setPosition(LatLng position) { this.position = position; }

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    public BitmapDescriptor getIcon() { return icon; }

    public void setIcon(BitmapDescriptor icon) { this.icon = icon; }

    public void showInfoWindow() { infoWindowShown = true; }

    public void hideInfoWindow() { infoWindowShown = false; }

    public boolean isInfoWindowShown() { return infoWindowShown; }

    public Object getTag() { return tag; }

    public void setTag(Object tag) { this.tag = tag; }
}
