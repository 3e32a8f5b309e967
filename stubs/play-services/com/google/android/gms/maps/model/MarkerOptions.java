/*
 * Stand-in for Google Play services (stubs/): what a new marker is made from; nothing is drawn, so
 * the position is taken and not used.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    public MarkerOptions position(LatLng position) {
        return this;
    }
}
