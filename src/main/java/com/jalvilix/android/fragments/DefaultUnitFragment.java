/*
 * Shows a single-choice dialog of the user's units with the current default index checked. Picking
 * one makes it the user's default unit, saves the index to shared preferences and notifies the
 * host activity, which onAttach requires to implement DefaultUnitChangedListener.
 */
package com.jalvilix.android.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.jalvilix.android.classes.GenericSharedPreferences;
import com.jalvilix.android.classes.JalvilixApplication;

public class DefaultUnitFragment extends DialogFragment {

    /**
     * Built when the fragment object is created, so units added later do not appear until a new
     * fragment is made.
     */
    String[] m_UnitList = JalvilixApplication.getInstance().getJalvilixUser().getUnitsAsStringArray(); //getting list
    String m_Title = "Change Default Unit";

    DefaultUnitChangedListener m_UnitChangedListener;

    public interface DefaultUnitChangedListener{
        public void onUnitChangedClick(DialogFragment dialog);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Keep the listener so we can send events to the host
            m_UnitChangedListener = (DefaultUnitChangedListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement DefaultUnitChangedListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // With no buttons set and a listener that only records the choice, the dialog stays open
        // after a pick.
        builder.setTitle(m_Title)
                .setSingleChoiceItems(m_UnitList,JalvilixApplication.getInstance().getJalvilixUser().getDefaultUnitNdx(), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                       // which is the tapped position in m_UnitList and is used directly as the
                       // unit index; preferences are saved before the host is told.
                       if(which >=0) {
                           JalvilixApplication.getInstance().getJalvilixUser().setDefaultUnitNdx(which);
                           GenericSharedPreferences.setLastDefaultUnit(JalvilixApplication.getInstance().getApplicationContext(), which);
                           m_UnitChangedListener.onUnitChangedClick(DefaultUnitFragment.this);
                       }
                    }
                });

        return builder.create();
    }


}
