/*
 * Lists details of the hosting activity's unit in a ListView, through a UnitInfoAdapter built from
 * the inflater and the unit. It titles the activity with the unit's name and marks itself as the
 * activity's active fragment each time it resumes. The casts to UnitActivity mean no other host
 * works.
 */
package com.jalvilix.android.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jalvilix.android.adapters.UnitInfoAdapter;
import com.jalvilix.android.models.Unit;
import com.jalvilix.android.v1_0_1.R;
import com.jalvilix.android.v1_0_1.UnitActivity;

public class UnitInfoFragment extends Fragment {

    private Unit mUnit;


    @Override

    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(
                R.layout.fragment_unit_info, container, false);

        mUnit = ((UnitActivity) getActivity()).getUnit();
        getActivity().setTitle(mUnit.getM_UnitName());

        ListView infoListView = (ListView) rootView.findViewById(R.id.listView_info);
        // The adapter receives the unit as it is when the view is created; nothing here rebuilds
        // the list later.
        infoListView.setAdapter(new UnitInfoAdapter(inflater, mUnit));

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();

        //Update the global variable in the activity that is keeping track of the current view visible.
        ((UnitActivity) getActivity()).setActiveFragment(this);
    }

}
