/*
 * Inflates fragment_empty_data as the whole view, using the container only for layout parameters;
 * passing false leaves attaching the view to the fragment manager.
 */
package com.jalvilix.android.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvilix.android.v1_0_1.R;

/**
 * Alerts tab while there are no notifications.
 */
public class EmptyDataFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_empty_data, container, false);
    }
}
