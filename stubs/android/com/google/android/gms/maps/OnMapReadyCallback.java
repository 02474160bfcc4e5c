package com.google.android.gms.maps;

/**
 * Stand-in for the Maps SDK's OnMapReadyCallback (com.google.android.gms:play-services-maps),
 * which can't be had here.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
