/*
 * Inflates fragment_welcome_a as the whole view, using the container only for layout parameters;
 * passing false lets the fragment manager attach it.
 */
package com.jalvilix.android.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvilix.android.v1_0_1.R;

/**
 * Page 1 of WelcomeActivity's pager.
 */
public class WelcomeFragmentA extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_welcome_a, container, false);
    }
}
