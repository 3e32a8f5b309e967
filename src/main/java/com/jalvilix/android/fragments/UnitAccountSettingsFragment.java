/*
 * Inflates the account settings layout for the unit held by the hosting UnitActivity and titles
 * the activity with that unit's name. On resume it registers itself as the activity's active
 * fragment. Both lifecycle methods cast the activity to UnitActivity, so the fragment can only run
 * inside one.
 */
package com.jalvilix.android.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvilix.android.models.Unit;
import com.jalvilix.android.v1_0_1.R;
import com.jalvilix.android.v1_0_1.UnitActivity;

public class UnitAccountSettingsFragment extends Fragment {

    private Unit mUnit;


    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(
                R.layout.fragment_unit_account_settings, container, false);

        // The unit is read once, when the view is created; the title does not change afterwards.
        mUnit = ((UnitActivity) getActivity()).getUnit();
        getActivity().setTitle(mUnit.getM_UnitName());

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();

        //Update the global variable in the activity that is keeping track of the current view visible.
        ((UnitActivity) getActivity()).setActiveFragment(this);
    }
}
