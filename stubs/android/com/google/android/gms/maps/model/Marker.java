package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Stand-in for the Maps SDK's Marker (com.google.android.gms:play-services-maps), which can't be
 * had here: a marker kept in its map's list until removed.
 */
public final class Marker {
    private final List<Marker> markers;
    private final MarkerOptions options;

    /**
     * Made by GoogleMap.addMarker, which passes the list that keeps the map's markers.
     */
    public Marker(List<Marker> markers, MarkerOptions options) {
        this.markers = markers;
        this.options = options;
        markers.add(this);
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }

    /**
     * Nothing is drawn here, so there is no info window to open.
     */
    public void showInfoWindow() {
    }

    public void remove() {
        markers.remove(this);
    }
}
