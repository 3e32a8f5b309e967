/*
 * Stand-in for Google Play services (stubs/): a marker on the map. showInfoWindow asks the map's
 * InfoWindowAdapter for the window's view, as a real map does.
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

    private final GoogleMap mMap;

    public Marker(GoogleMap map) {
        mMap = map;
    }

    public String getTitle() {
        // Always null here; the real Marker returns the title set in its MarkerOptions.
        return null;
    }

    public void showInfoWindow() {
        mMap.showInfoWindow(this);
    }

    public void remove() {
        mMap.hideInfoWindow(this);
    }
}
