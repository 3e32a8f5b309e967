/*
 * Tests the Finder tab, held by MainActivity as mMapsScreen, against the tracking server's data.
 * It covers the unit list and map, the buttons that toggle the list and recentre the camera, the
 * compass bearing from sensor events, and choosing a default unit from the action bar menu. Before
 * signing in, setup simulates a GPS fix so the tab has a device location. It then waits for the
 * default unit's info window, which marks the end of the first refresh.
 */
package com.jalvilix.android.v1_0_1;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.jalvilix.android.classes.GenericSharedPreferences;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

/** The Finder tab (MapFragment) and the default unit chosen from the menu. */
public class FinderTest extends AppTestCase {

    private MainActivity main;
    private View finder;
    private SupportMapFragment mapFragment;
    private GoogleMap map;

    @Before
    public void openFinder() throws Exception {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(25.80);
        here.setLongitude(-80.20);
        // The fix must exist before MainActivity starts, because the centre-on-me checks expect
        // exactly these coordinates.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        signInDemo();
        main = start(MainActivity.class);
        finder = main.mMapsScreen.getView();
        mapFragment = (SupportMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.map);
        map = mapFragment.getMap();
        // The refresh ends with the default unit's info window on the map
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return infoWindowUnit() != null;
            }
        });
    }

    /**
     * Returns null while no info window view is present, which is the state waitFor polls past.
     */
    private String infoWindowUnit() {
        TextView name = (TextView) mapFragment.getView().findViewById(R.id.text_unitName);
        return name == null ? null : name.getText().toString();
    }

    private View row(int position) {
        ListView list = (ListView) finder.findViewById(R.id.listView_units);
        // Rows are built from the adapter directly, so they can be read even while the list is
        // hidden.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void theListShowsEachUnitWithItsStatusAndTheMapItsDefaultUnit() {
        assertEquals("Demo Sedan", text(row(0), R.id.text_unitName));
        assertEquals("100 Biscayne Blvd, Miami, FL", text(row(0), R.id.text_address));
        assertEquals("Parked", text(row(1), R.id.text_lastUpdate));
        assertEquals("8400 NW 36th St, Doral, FL", text(row(2), R.id.text_address));
        assertEquals("Demo Sedan", infoWindowUnit());
        LatLng target = map.getCameraPosition().target;
        // The camera is on the default unit's position, not on the device's fix, to within 1e-9
        // degrees.
        assertEquals(25.7617, target.latitude, 1e-9);
        assertEquals(-80.1918, target.longitude, 1e-9);
    }

    @Test
    public void listAndMapButtonsShowAndHideTheListAndARowOpensItsUnit() {
        View list = finder.findViewById(R.id.layout_unitList);
        finder.findViewById(R.id.list_units_button).performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
        finder.findViewById(R.id.list_map_view_button).performClick();
        assertEquals(View.INVISIBLE, list.getVisibility());

        ListView units = (ListView) finder.findViewById(R.id.listView_units);
        // performItemClick goes through the list's item click listener, as a tap on the row would.
        units.performItemClick(row(1), 1, 1);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(UnitActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Demo Pickup", next.getStringExtra("name"));
    }

    @Test
    public void centreOnMeMovesTheMapToTheDeviceLocation() {
        finder.findViewById(R.id.center_user_button).performClick();

        assertEquals(25.80, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(-80.20, map.getCameraPosition().target.longitude, 1e-9);

        // Paused, the location client is off: the press and the compass use the location found
        main.mMapsScreen.onPause();
        // Pressing centre default first moves the camera away, so the next centre-on-me press must
        // bring it back using the location already found.
        finder.findViewById(R.id.center_default_button).performClick();
        finder.findViewById(R.id.center_user_button).performClick();
        assertEquals(25.80, map.getCameraPosition().target.latitude, 1e-9);
        main.mMapsScreen.updateMapBearing(180);
        assertEquals(180, map.getCameraPosition().bearing, 0);
    }

    @Test
    public void theCompassFacingSouthTurnsTheMapSouth() {
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        // Held upright facing south, the readings waver either side of 180 and -180
        main.mMapsScreen.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[] {0, 9.81f, 0}).build());
        for (int i = 0; i < 20; i++) {
            // After a zero first reading, the east component alternates between 0.5 and -0.5, so
            // each computed heading falls just either side of 180 and -180. A filter that averaged
            // raw angles would settle near 0 and fail the check below.
            float east = i == 0 ? 0 : (i % 2 == 0 ? -0.5f : 0.5f);
            main.mMapsScreen.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(magnetometer)
                    .setValues(new float[] {east, 0, 30}).build());
        }
        // Math.abs treats 180 and -180 as the same heading, within 1 degree.
        assertEquals(180, Math.abs(map.getCameraPosition().bearing), 1);
    }

    @Test
    public void choosingADefaultUnitSavesItRetitlesTheMenuAndRecentresTheMap() throws Exception {
        // Selecting the menu item opens the unit chooser dialog, and clicking item 1 picks the
        // second unit.
        main.onOptionsItemSelected(main.ActionBar_Menu.findItem(R.id.action_defaultUnit));
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(1);

        // The choice is saved and the menu retitled at once, but the map recentres only after a
        // refresh, so the test waits for the new info window.
        assertEquals(1, GenericSharedPreferences.getLastDefaultUnit(app()));
        assertEquals("Demo Pickup", main.ActionBar_Menu.findItem(R.id.action_defaultUnit).getTitle());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "Demo Pickup".equals(infoWindowUnit());
            }
        });
        assertEquals(25.7907, map.getCameraPosition().target.latitude, 1e-9);
    }
}
