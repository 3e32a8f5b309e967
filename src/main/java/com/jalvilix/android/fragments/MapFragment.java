/*
 * Shows the user's units as map markers and in a list, refreshing their statuses on a timer and on
 * button presses, and can turn the camera to follow the device's heading. View creation wires up
 * the list, the sensors, the location client and the map. If the map exists, it also sets map
 * options, starts the repeating refresh timer and hooks up the buttons. Each refresh asks every
 * unit for its status asynchronously and swaps that unit's marker in mMarkers; after the last
 * reply it installs the marker handlers, redraws the list and animates to the default unit.
 * Location comes from a Play services client connected in onResume and disconnected in onPause,
 * while the compass path smooths accelerometer and magnetometer readings, averages the azimuth
 * over a window, and moves the camera when the heading has settled and changed enough. The view
 * and the last location are static, so they are shared by every instance of the fragment.
 */
package com.jalvilix.android.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jalvilix.android.adapters.UnitListAdapter;
import com.jalvilix.android.classes.JalvilixApplication;
import com.jalvilix.android.classes.Utils;
import com.jalvilix.android.models.Unit;
import com.jalvilix.android.models.UnitStatus;
import com.jalvilix.android.v1_0_1.R;
import com.jalvilix.android.v1_0_1.UnitActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own sensor listener and location client callback, so the sensor registration calls
 * and the client builder pass this.
 */
public class MapFragment extends Fragment implements
        SensorEventListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener
{
    /*
     * Constants
     */
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;

    /**
     * Name of the private preferences file that savePreferences writes the camera zoom into, under
     * STATE_ZOOM.
     */
    private static final String STATE_MAP = "map_preferences";
    private static final String STATE_ZOOM = "zoom";
    /**
     * Number of raw azimuth readings averaged into one mean, and also the cap on how many means
     * are kept for the settling check.
     */
    private static final int MEAN_AVG_FILTER_LENGTH = 10;

    /*
     * Components
     *
     */
    private GoogleMap mMap;
    private SensorManager mSensorManager;
    private Sensor mAccelerometer;
    private Sensor mMagnetometer;
    private GoogleApiClient mLocationClient;
    /**
     * Static, so lastKnownLocation can return it without an instance; it holds whatever
     * onConnected or refreshCurrentLocation last stored, and onConnected may store null.
     */
    private static Location mCurrentLocation;

    /**
     * Maps each unit marker to its unit: the info window and click handlers look up units by
     * marker, and getUnitMarker scans it by unit id.
     */
    private HashMap<Marker, Unit> mMarkers;
    /**
     * Sliding window of raw azimuth readings in degrees; once it holds MEAN_AVG_FILTER_LENGTH
     * readings, each new reading yields one mean and the oldest is dropped.
     */
    private ArrayList<Float> mAzimuth_buffer = new ArrayList<Float>();
    /**
     * History of those means, used to tell whether the heading has settled; it holds up to
     * MEAN_AVG_FILTER_LENGTH means when checked and one fewer after trimming.
     */
    private ArrayList<Float> mAzimuth_buffer_f = new ArrayList<Float>();
    /**
     * Low-pass filtered gravity and magnetic field vectors; each starts null and is seeded by its
     * sensor's first reading.
     */
    private float[] mGravity;
    private float[] mGeoMagnetic;
    /**
     * Static and reused across instances, which is why onCreateView detaches it from its old
     * parent before inflating again.
     */
    private static View mView;

    private Marker mUserLocation;
    private LayoutInflater mInflater;
    private UnitListAdapter mUnitListAdapter;
    /**
     * Azimuth in degrees last sent to updateMapBearing; a new mean must differ from it by more
     * than 5 degrees, measured the short way round.
     */
    private float mLastUpdatedAzimuth = 0;
    /**
     * Count of status replies in the current refresh; the reply that brings it up to the number of
     * units finishes the run.
     */
    private int mUpdatedUnitCount;
    private boolean mCompassIsActive;
    private boolean mLocationIsAvailable;
    /**
     * Guards updateUnitStatus against overlapping runs; it is cleared only when the closing camera
     * move finishes or is cancelled, or when the timer's call throws.
     */
    private boolean mUnitIsUpdating = false;
    private ImageView mRefreshIcon;
    private ImageView mListRefreshIcon;
    private ImageButton centerUserButton;
    private Timer mRefreshTimer;

    /**
     * Period of the refresh timer; with 5 the timer fires every 1000 * 60 * 5 = 300000 ms.
     */
    private int mUpdateRefreshTime = 5; //in minutes

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // A view kept from an earlier creation may still sit in its old container, and a view can
        // have only one parent.
        if (mView != null) {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if ( null != parent) {
                parent.removeView(mView);
            }
        }

        // If inflation throws, the fields below keep their earlier values and the static mView,
        // possibly from an earlier creation, is returned.
        try {
            mInflater = inflater;
            mView = inflater.inflate(R.layout.fragment_map, container, false);
            final ListView unitListView = (ListView) mView.findViewById(R.id.listView_units);
            // The adapter is given the global user's unit list, so once statuses change,
            // refreshUnitListInfo only has to notify it to redraw.
            mUnitListAdapter = new UnitListAdapter(mInflater,JalvilixApplication.getInstance().getJalvilixUser().getUnits());
            unitListView.setAdapter(mUnitListAdapter);

            unitListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view,
                                        int position, long id) {
                    // The unit is identified by the name shown in the row, not by position, and
                    // UnitActivity receives that name under the extra "name".
                    final String unit_name = ((TextView)view.findViewById(R.id.text_unitName)).getText().toString();

                    Intent intent = new Intent(getActivity(), UnitActivity.class);
                    intent.putExtra("name",unit_name);
                    startActivity(intent);
                }

            });

            mRefreshIcon = (ImageView)mView.findViewById(R.id.refresh_icon);
            mListRefreshIcon = (ImageView)mView.findViewById(R.id.list_refresh_icon);
            // A fresh marker map for each view, so markers from an earlier view's map are not
            // carried over.
            mMarkers = new HashMap<Marker, Unit>();

            //Initialize Sensor Objects
            mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
            // getDefaultSensor returns null on a device without that sensor type.
            mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            mMagnetometer  = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

            //Initialize Location Client Object
            mLocationClient = new GoogleApiClient.Builder(getActivity())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();

            // getMap can return null while the map is not available; in that case this view gets
            // no map options, timer, button handlers or first refresh.
            mMap = ((SupportMapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();

            if (mMap != null) {
                // loadPreferences starts the timer, whose first tick is posted right away to run
                // later on this thread. If the run started two lines below is still going when
                // that tick runs, the tick does nothing. addButtonHandlers needs mView, which was
                // just inflated.
                loadPreferences();
                addButtonHandlers();
                updateUnitStatus();
            }


        } catch (InflateException e) {
            /* map is already there, just return view as it is */
        }

        return mView;
    }

    /**
     * Requests a fresh status for every unit and replaces each unit's marker. After the last reply
     * it centers on the default unit. Calls made while a run is in progress do nothing, and so do
     * calls to a tab restored without its view, which refreshes when the view is created.
     */
    public void updateUnitStatus() {
        if(!mUnitIsUpdating && mRefreshIcon != null) {
            // Set before any request goes out, so a button press or timer tick during the run is
            // ignored.
            mUnitIsUpdating = true;

            // One full turn per second around the icon's centre, repeated until a camera callback
            // clears it; the same animation object drives both refresh icons.
            RotateAnimation r = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            r.setDuration(1000);
            r.setInterpolator(new LinearInterpolator());
            r.setRepeatCount(Animation.INFINITE);
            mRefreshIcon.clearAnimation();
            mListRefreshIcon.clearAnimation();
            mRefreshIcon.setAnimation(r);
            mListRefreshIcon.setAnimation(r);

            Log.d("com.jalvilix.android","KR: Maps frag needs global user");
            final List<Unit> units = JalvilixApplication.getInstance().getJalvilixUser().getUnits();
            Log.d("com.jalvilix.android","KR: Maps frag got global user");
            // Captured once for the completion check; with an empty list the loop makes no
            // request, so the finishing step below is never reached.
            final int unit_size = units.size();
            mUpdatedUnitCount = 0;
            for (Unit unit : units) {
                // Final copy so that each reply callback knows which unit it belongs to.
                final Unit unit_ref = unit;
                unit.status().updateAsync(new UnitStatus.UnitStatusUpdatedListener(getActivity()) {
                    @Override
                    public void onStatusUpdated(UnitStatus status) {
                        // Each reply places its unit's marker at the reported latitude and
                        // longitude.
                        final MarkerOptions m = new MarkerOptions().position(new LatLng(status.getLatitude(),status.getLongitude()));

                        try {
                            // getUnitMarker throws when the unit has no marker yet, as on the
                            // first refresh, and the catch lets that case go on to adding one.
                            // Removing the old marker from both the map and mMarkers keeps one
                            // marker per unit.
                            Marker unitPrevMarker = getUnitMarker(unit_ref.getM_Unit_Id());
                            unitPrevMarker.remove();
                            mMarkers.remove(unitPrevMarker);
                        } catch (Exception e){
                            // If there is no previous marker just move on
                        }

                        // The marker has no title, so the click listener set in populateMarkers
                        // does not consume taps on it and the map shows its info window.
                        Marker _marker = mMap.addMarker(m);
                        mMarkers.put(_marker,unit_ref);

                        // The pre-increment counts this reply first: with 3 units, the third reply
                        // makes 3 == 3 and ends the run.
                        if(unit_size == ++mUpdatedUnitCount) {
                            // Handlers are set and the list is redrawn only once every unit's
                            // marker is in place.
                            populateMarkers();

                            //Center map on default unit
                            Log.d("com.jalvilix.android","KR: Maps frag onstatusupdated needs global user");
                            UnitStatus defaultUnitStatus = JalvilixApplication.getInstance().getJalvilixUser().getDefaultUnit().status();
                            final LatLng defaultLocation = new LatLng(defaultUnitStatus.getLatitude(), defaultUnitStatus.getLongitude());
                            Log.d("com.jalvilix.android","KR: Maps frag onstatusupdated got global user");

                            // Zooms instantly before the animated move, which then sets zoom 14
                            // again together with bearing 90 and tilt 30 over 1500 ms.
                            mMap.moveCamera(CameraUpdateFactory.zoomTo(14.0f));

                            CameraPosition cameraPosition = new CameraPosition.Builder()
                                    .target(defaultLocation)
                                    .zoom(14)
                                    .bearing(90)
                                    .tilt(30)
                                    .build();     // Creates a CameraPosition from the builder

                            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 1500, new GoogleMap.CancelableCallback() {

                                @Override
                                public void onFinish() {
                                    // The run ends only here, after the camera settles, so no new
                                    // refresh can start during the move.
                                    mUnitIsUpdating = false;
                                    mRefreshIcon.clearAnimation();
                                    mListRefreshIcon.clearAnimation();

                                    try {
                                        Log.d("com.jalvilix.android","KR: Maps frag onfinish needs global user");
                                        // Opens the default unit's info window; if that unit has
                                        // no marker, getUnitMarker throws and the window is simply
                                        // not shown.
                                        MapFragment.this.getUnitMarker(JalvilixApplication.getInstance().getJalvilixUser().getDefaultUnit().getM_Unit_Id()).showInfoWindow();
                                        Log.d("com.jalvilix.android","KR: Maps frag onfinish got global user");
                                    } catch(Exception e) {}
                                }

                                // A touch on the map stops the move; the refresh is over all the same
                                @Override
                                public void onCancel() {
                                    mUnitIsUpdating = false;
                                    mRefreshIcon.clearAnimation();
                                    mListRefreshIcon.clearAnimation();
                                }
                            });
                        }
                    }
                });
            }
        }

    }

    /**
     * Linear search over mMarkers by unit id, where a null id matches a null id; it throws when no
     * marker belongs to that id, and every caller catches this.
     */
    private Marker getUnitMarker(String unit_id) throws Exception {
        for(Map.Entry<Marker,Unit> _marker : mMarkers.entrySet()) {
            String markerUnitId = _marker.getValue().getM_Unit_Id();
            if(unit_id == null ? markerUnitId == null : unit_id.equals(markerUnitId)) {
                return _marker.getKey();
            }
        }

        throw new Exception("Marker not found");
    }

    /**
     * Installs the marker click, info window and info window click handlers, then redraws the
     * list. It runs after every completed refresh, so the handlers are replaced each time.
     */
    private void populateMarkers() {
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Returning true consumes the click, and only a marker titled "My location" does
                // so; unit markers carry no title, so false lets the map centre them and show
                // their window.
                return "My location".equals(marker.getTitle());
            }
        });

        mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                // getInfoWindow returns a whole custom view, so the map does not call
                // getInfoContents for these markers.
                View v = mInflater.inflate(R.layout.map_info_window, null);

                TextView unitName = (TextView) v.findViewById(R.id.text_unitName);
                TextView lastUpdated = (TextView) v.findViewById(R.id.text_lastUpdated);
                TextView address = (TextView) v.findViewById(R.id.text_address);

                // The unit is found in mMarkers by marker; the window shows its name, the relative
                // age of its last status and its street address.
                unitName.setText(mMarkers.get(marker).getM_UnitName());
                lastUpdated.setText(Utils.getRelativeTime(mMarkers.get(marker).status().getLastUpdated()));
                address.setText(mMarkers.get(marker).status().getStreetAddress());

                return v;
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });

        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                Intent intent = new Intent(getActivity(), UnitActivity.class);
                // Sends the same extra as the list rows, so UnitActivity opens the same way from
                // either place.
                intent.putExtra("name", mMarkers.get(marker).getM_UnitName());
                startActivity(intent);
            }
        });

        refreshUnitListInfo();
    }


    /*
     *   Add all button hooks with revolent action handlers
     */
    private void addButtonHandlers() {
        // Both refresh buttons rely on the guard in updateUnitStatus, so a press during a run does
        // nothing.
        final ImageButton refreshButton = (ImageButton)mView.findViewById(R.id.refresh_button);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateUnitStatus();
            }
        });

        final ImageButton listRefreshButton = (ImageButton)mView.findViewById(R.id.list_refresh_button);
        listRefreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateUnitStatus();
            }
        });

        final ImageButton centerDefaultButton = (ImageButton)mView.findViewById(R.id.center_default_button);
        centerDefaultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the default unit's stored status without refreshing it; the camera faces
                // north and tilts 65.5 degrees over 3000 ms.
                UnitStatus defaultUnitStatus = JalvilixApplication.getInstance().getJalvilixUser().getDefaultUnit().status();
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(new LatLng(defaultUnitStatus.getLatitude(), defaultUnitStatus.getLongitude()))
                        .zoom(14)
                        .bearing(0)
                        .tilt(65.5f)
                        .build();     // Creates a CameraPosition from the builder

                mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 3000, null);
            }
        });



        centerUserButton = (ImageButton)mView.findViewById(R.id.center_user_button);
        centerUserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //TODO - User Android Dependency Manager to clean this up
                if(locationServiceIsAvailable()) {

                    if(mUserLocation != null) {
                        mUserLocation.remove();
                    }

                    // Updates the stored location only if the client is connected; otherwise the
                    // camera goes to the location found earlier.
                    refreshCurrentLocation();

                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(new LatLng(mCurrentLocation.getLatitude(),mCurrentLocation.getLongitude()))
                            .zoom(14)
                            .bearing(0)
                            .tilt(65.5f)
                            .build();     // Creates a CameraPosition from the builder

                    mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 3000, null);
                }
            }
        });

        final ImageButton compassButton = (ImageButton)mView.findViewById(R.id.compass_button);
        compassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //TODO - User Android Dependency Manager to clean this up
                if(locationServiceIsAvailable()) {
                    // The flag outlives pauses: onResume reads it to register the sensors again.
                    mCompassIsActive = !mCompassIsActive;
                    if(mCompassIsActive) {
                        // registerSensorListener also requires a known location, so the icon can
                        // show active while no sensor is registered.
                        registerSensorListener();
                        compassButton.setImageResource(R.drawable.ic_compass_active);
                    } else {
                        unregisterSensorListener();
                        compassButton.setImageResource(R.drawable.ic_compass);
                    }

                }

            }
        });

        // The unit list lies over the map, and the two buttons below only switch its visibility;
        // INVISIBLE keeps its layout space.
        final LinearLayout unitListLayout = (LinearLayout)mView.findViewById(R.id.layout_unitList);

        final Button listUnitsButton = (Button)mView.findViewById(R.id.list_units_button);
        listUnitsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unitListLayout.setVisibility(View.VISIBLE);
            }
        });

        final Button mapViewButton = (Button)mView.findViewById(R.id.list_map_view_button);
        mapViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unitListLayout.setVisibility(View.INVISIBLE);
            }
        });




    }

    private final void registerSensorListener()
    {
        // Registers only while a location is known, since each accepted heading moves the camera
        // to the user's location; both sensors report at the UI rate into onSensorChanged.
        if(mLocationIsAvailable) {
            mSensorManager.registerListener( this, mAccelerometer ,SensorManager.SENSOR_DELAY_UI);
            mSensorManager.registerListener( this, mMagnetometer  ,SensorManager.SENSOR_DELAY_UI);
        }
    }

    private final void unregisterSensorListener()
    {
        // Called on every pause, whether the compass is on or not.
        mSensorManager.unregisterListener( this, mAccelerometer );
        mSensorManager.unregisterListener( this, mMagnetometer  );
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();

        // Sensors that onPause unregistered come back here if the compass was on.
        if(mCompassIsActive) {
            registerSensorListener();
        }

        // Connecting leads to onConnected, which reads the last location, or to
        // onConnectionFailed.
        mLocationClient.connect();
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onPause()
     */
    @Override
    public void onPause() {
        // The client and the sensors are released whenever the fragment leaves the foreground,
        // before the superclass pause runs.
        mLocationClient.disconnect();
        unregisterSensorListener();

        super.onPause();
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onDestroyView()
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The next view starts its own refresh timer
        if(mRefreshTimer != null) {
            mRefreshTimer.cancel();
        }
        // Save location of focus when moving to other fragments
        savePreferences();
    }

    private void savePreferences() {
        // Only the zoom is stored, and commit writes it synchronously; nothing is written when the
        // map never loaded.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(STATE_MAP, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // check that the map isn't null
        if (mMap != null) {
            editor.putFloat(STATE_ZOOM, mMap.getCameraPosition().zoom);
            editor.commit();
        }
    }

    public void loadPreferences() {
        // Turns on the map's own location layer but hides its compass and my-location buttons,
        // since the fragment supplies its own buttons for both. Called from onCreateView only when
        // the map exists.
        mMap.setMyLocationEnabled(true);
        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.getUiSettings().setCompassEnabled(false);
        mMap.getUiSettings().setMyLocationButtonEnabled(false);


        /** Refresh repeatedly on timer **/
        final Handler handler = new Handler();
        // The Handler was created on the thread running this method, the main thread when called
        // from onCreateView, so each timer tick is handed over to that thread before the refresh
        // touches views.
        mRefreshTimer = new Timer();
        TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // An exception thrown in a posted runnable would crash the main thread, so
                        // refresh failures are swallowed, and the next refresh may start.
                        try {
                            updateUnitStatus();
                        } catch (Exception e) {
                            mUnitIsUpdating = false;
                        }
                    }
                });
            }
        };

        // First tick with no delay, then every mUpdateRefreshTime minutes; onDestroyView cancels
        // the timer.
        mRefreshTimer.schedule(doAsynchronousTask, 0, 1000 * 60 * mUpdateRefreshTime);
    }

    public void changeMapMode(int MapType) {
        // Passes the map type straight to the map, so this needs a loaded map.
        mMap.setMapType(MapType);

    }

    public void ToggleMyUnitMyLocationImage(int MapType) {

    }

    /**
     * Points the camera at the user's location, rotated to the given bearing, and closer in (zoom
     * 16) than the button moves; called from onSensorChanged with a rounded azimuth.
     */
    public void updateMapBearing(float bearing) {
        // bearing correction
        if(mUserLocation != null)
            mUserLocation.remove();

        // Sensor events can come before the client reconnects on resume.
        refreshCurrentLocation();

        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(new LatLng(mCurrentLocation.getLatitude(),mCurrentLocation.getLongitude()))
                .zoom(16)
                .bearing(bearing)
                .tilt(65.5f)
                .build();     // Creates a CameraPosition from the builder

        // A 1000 ms move, quicker than the 3000 ms button moves.
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 1000, null);

    }

    /**
     * Takes the client's last location while it is connected. Otherwise, or when the provider has
     * no fix, the location found before stays.
     */
    private void refreshCurrentLocation() {
        Location location = mLocationClient.isConnected() ? LocationServices.FusedLocationApi.getLastLocation(mLocationClient) : null;
        if(location != null) {
            mCurrentLocation = location;
        }
    }

    /*
     * (non-Javadoc)
     * @see android.hardware.SensorEventListener#onAccuracyChanged(android.hardware.Sensor, int)
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Exponential smoothing: each component moves alpha of the way toward the new reading. With
     * output 10, input 20 and alpha 0.2, the result is 10 + 0.2 * 10 = 12. With no earlier output,
     * the input array itself becomes the state, so callers pass a clone rather than the event's
     * own array.
     */
    protected float[] lowPass( float[] input, float[] output, float alpha ) {
        if ( output == null ) return input;

        for ( int i=0; i<input.length; i++ ) {
            output[i] = output[i] + alpha * (input[i] - output[i]);
        }
        return output;
    }

     /*
     * (non-Javadoc)
     * @see android.hardware.SensorEventListener#onSensorChanged(android.hardware.SensorEvent)
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        // Smoothing weight shared by both sensors; a smaller value gives a steadier but slower
        // heading.
        final float alpha = 0.2f;


        if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            mGravity = lowPass(event.values.clone(),mGravity,alpha);
        }

        if(event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            mGeoMagnetic = lowPass(event.values.clone(),mGeoMagnetic,alpha);
        }

        // No heading can be computed until each sensor has reported at least once.
        if(mGravity != null && mGeoMagnetic != null) {
            float[] R = new float[9];
            float[] I = new float[9];
            // getRotationMatrix returns false when it cannot build a matrix, for example in free
            // fall, and the reading is then dropped.
            boolean success = SensorManager.getRotationMatrix(R,I,mGravity,mGeoMagnetic);
            if(success) {
                float[] outR = new float[9];
                // Remaps the axes so the heading follows the direction the back of a phone held
                // upright points, not the top of a phone lying flat.
                SensorManager.remapCoordinateSystem(R, SensorManager.AXIS_X,SensorManager.AXIS_Z,outR);

                float[] orientation = new float[3];
                SensorManager.getOrientation(outR,orientation);

                // orientation[0] is the azimuth in radians between -pi and pi, stored here in
                // degrees between -180 and 180.
                mAzimuth_buffer.add((float)Math.toDegrees(orientation[0]));

                if(mAzimuth_buffer.size() == MEAN_AVG_FILTER_LENGTH) {
                    // The mean of the directions, so that readings either side of 180 and -180
                    // average near 180, not near 0.
                    double sin = 0, cos = 0;
                    for(Float azimuth : mAzimuth_buffer) {
                        sin += Math.sin(Math.toRadians(azimuth));
                        cos += Math.cos(Math.toRadians(azimuth));
                    }

                    // atan2 turns the summed unit vectors back into an angle between -180 and 180;
                    // with five readings of 0 and five of 90, the sums are 5 and 5, giving 45.
                    float azimuth = (float) Math.toDegrees(Math.atan2(sin, cos));
                    mAzimuth_buffer_f.add(azimuth);

                    // With only one mean stored, first and last are the same value, so the
                    // settling check passes on the first mean.
                    float first = mAzimuth_buffer_f.get(0);
                    float last = mAzimuth_buffer_f.get(mAzimuth_buffer_f.size() - 1);

                    // Half the turn from the oldest to the newest mean must be under 1 degree, so
                    // they are under 2 degrees apart. The new mean must also differ from the last
                    // applied bearing by more than 5. Turns are taken the short way round, within
                    // 180 degrees. With first 40, last 41.5 and last applied 30, the checks give
                    // 0.75 and 11.5, so the bearing becomes 42.
                    if(Math.abs(((last - first + 540) % 360 - 180) / 2) < 1 && Math.abs((azimuth - mLastUpdatedAzimuth + 540) % 360 - 180) > 5) {
                        updateMapBearing(Math.round(azimuth));
                        // Stores the unrounded mean, so the next 5 degree check compares against
                        // it.
                        mLastUpdatedAzimuth = azimuth;
                    }

                    // Dropping the oldest reading leaves MEAN_AVG_FILTER_LENGTH - 1 readings
                    // between events, so every later reading produces a new mean.
                    mAzimuth_buffer.remove(0);

                    // Caps the mean history, so the settling check spans at most
                    // MEAN_AVG_FILTER_LENGTH means.
                    if(mAzimuth_buffer_f.size() == MEAN_AVG_FILTER_LENGTH)
                        mAzimuth_buffer_f.remove(0);
                }

            }

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Decide what to do based on the original request code
        switch (requestCode) {
            case CONNECTION_FAILURE_RESOLUTION_REQUEST:
                // Still need to watch how this is called since the first quick settings change fires this

                break;
        }
    }

    /**
     * Returns mLocationIsAvailable; when it is false, it first shows a dialog whose settings
     * button opens the system location source settings.
     */
    private boolean locationServiceIsAvailable() {
        final Context context = this.getActivity();
        boolean isAvailable;
        if(!mLocationIsAvailable) {
            new AlertDialog.Builder(getActivity())
                    .setTitle("Locaiton services unavailable")
                    .setMessage("Jalvilix needs access to your location. Please turn on location services")
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent callGPSSettingIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    // Uses the activity captured when the dialog was built.
                    context.startActivity(callGPSSettingIntent);
                }
            }).show();

            isAvailable = false;
        } else {
            isAvailable = true;
        }

        return isAvailable;
    }

    /*
     * Check if Google Play Services is installed on the device. If it isn't, show an error dialog prompting
     * the user to download it.
     */
    private boolean servicesConnected() {

        // Check that Google Play services is available
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this.getActivity());

        // If Google Play services is available
        if (ConnectionResult.SUCCESS == resultCode) {
            // Continue
            return true;
            // Google Play services was not available for some reason
        } else {
            // Display an error dialog
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode, this.getActivity(), CONNECTION_FAILURE_RESOLUTION_REQUEST);
            // The dialog is shown only if one was built, and either way the check reports that
            // services are not available.
            if (dialog != null) {
                dialog.show();
            }
            return false;
        }
    }


    /*
    * Once connected, fetch the user's last known location and mark location services
    * as available when one is found.
    */
    @Override /* User is connected to the location client */
    public void onConnected(Bundle connectionHint) {
        // The availability flag and the location change only when the Play services check passes;
        // otherwise both keep their earlier values.
        if(servicesConnected()) {
            // Overwrites the static location even with null, unlike refreshCurrentLocation.
            mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mLocationClient);
            if(mCurrentLocation != null) {
                mLocationIsAvailable = true;
                // The buttons are set up only when the map was there at view creation
                if(centerUserButton != null) {
                    centerUserButton.setImageResource(R.drawable.ic_action_location_found);
                }
            } else {
                mLocationIsAvailable = false;
            }
        }
    }

    @Override /* Connection to the location client was suspended */
    public void onConnectionSuspended(int cause) {
        // Only the icon changes: mLocationIsAvailable keeps its value, so the buttons still act,
        // with refreshCurrentLocation falling back to the stored location.
        if(centerUserButton != null) {
            centerUserButton.setImageResource(R.drawable.ic_action_location_off);
        }
    }

    @Override /* connection to the client failed */
    public void onConnectionFailed(ConnectionResult result) {
        // A resolvable failure starts an activity whose result comes back through onActivityResult
        // under CONNECTION_FAILURE_RESOLUTION_REQUEST.
        if (result.hasResolution()) {
            try {
                //Start an Activity that tries to resolve the error
                result.startResolutionForResult(getActivity(), CONNECTION_FAILURE_RESOLUTION_REQUEST);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            //TODO: Let the user know that the location client doesn't work anymore
            Log.d("GPS", "Error: " + result.getErrorCode());
        }
    }

    /**
     * Lets other classes read the last stored location without a fragment instance; it can be
     * null.
     */
    public static Location lastKnownLocation() {
        return mCurrentLocation;
    }


    public void refreshUnitListInfo() {
        // Redraws the unit list from the adapter's data, which is the global user's unit list.
        mUnitListAdapter.notifyDataSetChanged();
    }



}
