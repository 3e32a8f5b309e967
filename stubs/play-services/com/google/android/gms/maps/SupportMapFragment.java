/*
 * Stand-in for Google Play services (stubs/): the map fragment. No map is drawn: its view is a
 * plain coloured panel, where the map shows the info window of a marker.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

    private final GoogleMap mMap = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout panel = new FrameLayout(inflater.getContext());
        panel.setBackgroundColor(0xFFB0BEC5);
        mMap.setPanel(panel);
        return panel;
    }

    public GoogleMap getMap() {
        // Never null here, even before onCreateView; the real getMap can return null.
        return mMap;
    }
}
