/*
 * Shows a summary for the hosting activity's unit: parked and engine indicators, the last activity
 * with its time and address, and a grid of eight status tiles. A refresh button asks the unit's
 * status to update asynchronously and spins an icon until the callback arrives. The callback then
 * rebuilds the indicators and the grid from the new status. mUnitIsUpdating lets only one refresh
 * run at a time, and a second button moves the activity to the info fragment.
 */
package com.jalvilix.android.fragments;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvilix.android.classes.Utils;
import com.jalvilix.android.models.Unit;
import com.jalvilix.android.models.UnitStatus;
import com.jalvilix.android.v1_0_1.R;
import com.jalvilix.android.v1_0_1.UnitActivity;

public class UnitSummaryFragment extends Fragment {

    private Unit mUnit;

    /**
     * Set when a refresh starts and cleared in the status callback; while it is true, further
     * refresh taps are ignored.
     */
    private boolean mUnitIsUpdating;
    private ImageView mRefreshIcon;

    private View mView;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(
                R.layout.fragment_unit_summary, container, false);

        // Kept because initialize_info and the refresh callback look up views after onCreateView
        // has returned.
        mView = rootView;
        // The title and the status fields use the unit held by the activity.
        mUnit = ((UnitActivity) getActivity()).getUnit();
        getActivity().setTitle(mUnit.getM_UnitName());

        mRefreshIcon = (ImageView) mView.findViewById(R.id.refresh_icon);

        initialize_info();
        initialize_buttons();

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();

        //Update the global variable in the activity that is keeping track of the current view visible.
        ((UnitActivity) getActivity()).setActiveFragment(this);
    }

    /**
     * Fills every status view from mUnit. It runs again after each refresh and builds a new
     * ImageAdapter, whose tile texts are taken from the status at that moment.
     */
    private void initialize_info() {
        Button engine = (Button) mView.findViewById(R.id.UnitEngineStateIndicatorLabel);
        Button parked = (Button) mView.findViewById(R.id.UnitParkedStateIndicatorLabel);

        // Only 1 counts as parked; any other value shows "moving". Both cases use the same icon.
        if( mUnit.getM_UnitIsParked() == 1 ) {
            parked.setText("Vehicle is parked.");
            parked.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_fragmentvehicle_info_parked, 0, 0, 0);
        }
        else {
            parked.setText("Vehicle is moving.");
            parked.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_fragmentvehicle_info_parked, 0, 0, 0);
        }

        // Only 1 counts as running, and each case gets its own icon.
        if( mUnit.getM_EngineRunning() == 1 ) {
            engine.setText("Engine is on.");
            engine.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_fragmentvehicle_info_on, 0, 0, 0);
        }
        else {
            engine.setText("Engine is off.");
            engine.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_fragmentvehicle_info_off, 0, 0, 0);
        }

        TextView alert_textView = (TextView) mView.findViewById(R.id.alert_text);
        TextView when_textView = (TextView) mView.findViewById(R.id.when_text);
        TextView address_textView = (TextView) mView.findViewById(R.id.address_text);

        alert_textView.setText(mUnit.status().getLastActivity());
        // The relative time from Utils is wrapped in parentheses.
        when_textView.setText("(" + Utils.getRelativeTime(mUnit.status().getLastUpdated()) + ")");
        address_textView.setText(mUnit.status().getStreetAddress());

        GridView gridview = (GridView) mView.findViewById(R.id.status_gridview);
        gridview.setAdapter(new ImageAdapter(mView.getContext()));
        // Consume move events so the grid does not scroll
        gridview.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                // Other actions return false, so taps still reach the grid.
                return (event.getAction() == MotionEvent.ACTION_MOVE);
            }
        });
    }

    private void initialize_buttons() {
        Button deviceInfoButton = (Button) mView.findViewById(R.id.update_device_info);
        deviceInfoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((UnitActivity) getActivity()).navigate(UnitActivity.ActivityFragment.info);
            }
        });

        Button refreshButton = (Button) mView.findViewById(R.id.update_location_button);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Ignores taps while an earlier refresh is still waiting for its callback.
                if (!mUnitIsUpdating) {

                    mUnitIsUpdating = true;
                    // Spins around the icon's own centre (0.5, 0.5 of its size): one full turn
                    // every 1000 ms at a constant speed, repeating until the animation is cleared.
                    RotateAnimation r = new RotateAnimation(0f, 360f,
                            Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);

                    r.setDuration(1000);
                    r.setInterpolator(new LinearInterpolator());
                    r.setRepeatCount(Animation.INFINITE);

                    // Clears any earlier animation so that only the new spin is attached.
                    mRefreshIcon.clearAnimation();
                    mRefreshIcon.setAnimation(r);


                    mUnit.status().updateAsync(new UnitStatus.UnitStatusUpdatedListener(getActivity()) {
                        @Override
                        public void onStatusUpdated(UnitStatus status) {
                            // Rebuilding the info first means the grid and labels show the new
                            // status before the spin stops.
                            initialize_info();
                            mUnitIsUpdating = false;
                            mRefreshIcon.clearAnimation();
                        }
                    });
                }
            }
        });
    }
    /**
     * Eight tiles, with mThumbIds and mThumbTexts matched by index; the count comes from the icon
     * array.
     */
    public class ImageAdapter extends BaseAdapter {
        private Context mContext;

        private Integer[] mThumbIds = {
                R.drawable.ic_fragmentvehicle_info_speed, R.drawable.ic_fragmentvehicle_info_road,
                R.drawable.ic_fragmentvehicle_info_battery, R.drawable.ic_fragmentvehicle_info_stop_watch,
                R.drawable.ic_fragmentvehicle_info_satelite, R.drawable.ic_fragmentvehicle_info_distance,
                R.drawable.ic_fragmentvehicle_info_odometer, R.drawable.ic_fragmentvehicle_info_signal
        };

        /**
         * Field initializers run when the adapter is constructed, so these texts capture the
         * unit's status at that moment. Index 5 holds "unknown" but is always replaced in getView.
         */
        private String[] mThumbTexts = {
                mUnit.status().getSpeed() + " mph", mUnit.status().getAltitude() + " ft",
                mUnit.status().getBatteryStrength() + "%", "N " + mUnit.status().getHeading() + " deg",
                mUnit.status().getSats() + " sats", "unknown",
                Utils.convertDistanceToDefaultUnit(mUnit.getM_CurrentOdometer(), mUnit.getM_OdoMeterIsMetric()),
                mUnit.status().getSignalStrength() + " bars"
        };

        public ImageAdapter(Context c) {
            mContext = c;
        }

        public int getCount() {
            return mThumbIds.length;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses convertView as a TextView when one is given. It then sets the tile's text, puts
         * its icon above the text and centres it.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView;
            if (convertView == null) {
                textView = new TextView(mContext);
            } else {
                textView = (TextView) convertView;
            }

            textView.setText(mThumbTexts[position]);

            // distance between user and vehicle
            if (position == 5) {
                String distanceBetweenLocations = "";
                // The finally block sets the text before any exception from the location code
                // propagates. With no last known user location, the tile reads " away".
                try {
                    Location userLoc = MapFragment.lastKnownLocation();
                    if (userLoc != null) {
                        // The Location is built with an empty provider, only to hold the unit's
                        // coordinates for distanceTo.
                        Location unitLoc = new Location("");
                        unitLoc.setLatitude(mUnit.status().getLatitude());
                        unitLoc.setLongitude(mUnit.status().getLongitude());

                        // distanceTo returns metres as a float, which is passed on as a string
                        // with the metric flag set to true.
                        distanceBetweenLocations = Utils.convertDistanceToDefaultUnit(
                                String.valueOf(userLoc.distanceTo(unitLoc)), true);
                    }
                } finally {
                    textView.setText(distanceBetweenLocations + " away");
                }
            }

            textView.setCompoundDrawablesWithIntrinsicBounds(0, mThumbIds[position], 0, 0);
            textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

            return textView;
        }
    }
}
