/*
 * Stand-in for Google Play services (stubs/): a change of the map's camera, made by
 * CameraUpdateFactory.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    private final CameraPosition mPosition;
    private final float mZoom;

    // A whole new position, or (position null) a new zoom for the current one
    CameraUpdate(CameraPosition position, float zoom) {
        mPosition = position;
        mZoom = zoom;
    }

    CameraPosition applyTo(CameraPosition current) {
        if (mPosition != null) {
            return mPosition;
        }
        return new CameraPosition(current.target, mZoom, current.tilt, current.bearing);
    }
}
