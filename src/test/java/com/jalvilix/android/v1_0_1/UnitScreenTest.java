/*
 * Opens UnitActivity for the second demo unit, chosen by name, and checks the summary fragment, a
 * status refresh, the switching between the unit's fragments and where Up leads. Every test starts
 * from openPickup, which signs in and starts the screen. shown() flushes pending fragment
 * transactions and idles before reading the container, so each lookup sees the latest fragment.
 * The two shadows keep the navigateUpTo intent in a static field that outlives a test, so a test
 * that checks it clears it first.
 */
package com.jalvilix.android.v1_0_1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvilix.android.classes.JalvilixApplication;
import com.jalvilix.android.fragments.UnitAccountSettingsFragment;
import com.jalvilix.android.fragments.UnitConnectionSettingsFragment;
import com.jalvilix.android.fragments.UnitInfoFragment;
import com.jalvilix.android.fragments.UnitSummaryFragment;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

/** UnitActivity, opened for a unit that is not the default one. */
@Config(shadows = {UnitScreenTest.ShadowUpActivity.class, UnitScreenTest.ShadowUpFragmentActivity.class})
public class UnitScreenTest extends AppTestCase {

    /** Robolectric does not carry out navigateUpTo: keep the intent that Up hands it. */
    @Implements(Activity.class)
    public static class ShadowUpActivity extends ShadowActivity {
        /**
         * Static, so it survives between tests until it is cleared.
         */
        static Intent upIntent;

        @Implementation
        protected boolean navigateUpTo(Intent intent) {
            upIntent = intent;
            // Returning true reports the navigation as handled without leaving the activity.
            return true;
        }
    }

    /**
     * Robolectric instruments the support library too and keeps FragmentActivity's shadow from
     * an earlier test class unless FragmentActivity has a shadow of its own here.
     */
    @Implements(FragmentActivity.class)
    public static class ShadowUpFragmentActivity extends ShadowUpActivity {
    }

    private UnitActivity unitScreen;

    @Before
    public void openPickup() throws Exception {
        signInDemo();
        // The name extra picks the unit, here one that is not the default.
        Intent intent = new Intent(JalvilixApplication.getInstance(), UnitActivity.class).putExtra("name", "Demo Pickup");
        unitScreen = start(UnitActivity.class, intent);
    }

    private Fragment shown() {
        // Commits queued transactions first, so findFragmentById sees the fragment that a click or
        // navigate has just requested.
        unitScreen.getSupportFragmentManager().executePendingTransactions();
        idle();
        return unitScreen.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private String text(int id) {
        return ((TextView) shown().getView().findViewById(id)).getText().toString();
    }

    @Test
    public void theSummaryShowsTheOpenedUnitAndRefreshFetchesItsStatus() throws Exception {
        assertEquals("Demo Pickup", unitScreen.getTitle().toString());
        // Before any refresh, these labels come from the unit data loaded at sign-in.
        assertEquals("Engine is off.", text(R.id.UnitEngineStateIndicatorLabel));
        assertEquals("Vehicle is parked.", text(R.id.UnitParkedStateIndicatorLabel));

        // The refresh fetches the status asynchronously, so the test waits for the alert text
        // before reading the rest.
        shown().getView().findViewById(R.id.update_location_button).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "Parked".equals(text(R.id.alert_text));
            }
        });
        assertEquals("1601 Collins Ave, Miami Beach, FL", text(R.id.address_text));
        assertEquals("(45 minutes ago)", text(R.id.when_text));
        GridView grid = (GridView) shown().getView().findViewById(R.id.status_gridview);
        // Eight status cells: the cell at position 2 shows a percentage and the one at 4 a
        // satellite count.
        assertEquals(8, grid.getAdapter().getCount());
        assertEquals("64%", ((TextView) grid.getAdapter().getView(2, null, grid)).getText().toString());
        assertEquals("7 sats", ((TextView) grid.getAdapter().getView(4, null, grid)).getText().toString());
    }

    @Test
    public void deviceInfoListsTheUnitAndUpReturnsToTheSummary() {
        // Cleared so that a stale intent from another test cannot satisfy the final check.
        ShadowUpActivity.upIntent = null;
        shown().getView().findViewById(R.id.update_device_info).performClick();
        assertTrue(shown() instanceof UnitInfoFragment);
        ListView info = (ListView) shown().getView().findViewById(R.id.listView_info);
        // Row 3 of the info list is the model.
        View model = info.getAdapter().getView(3, null, info);
        assertEquals("Model", ((TextView) model.findViewById(R.id.info_name)).getText().toString());
        assertEquals("Hilux", ((TextView) model.findViewById(R.id.info_value)).getText().toString());

        // Up from a child fragment goes back to the summary within the activity instead of leaving
        // it.
        unitScreen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(shown() instanceof UnitSummaryFragment);

        unitScreen.navigate(UnitActivity.ActivityFragment.connection);
        assertTrue(shown() instanceof UnitConnectionSettingsFragment);
        // The title stays the unit's name across fragments.
        assertEquals("Demo Pickup", unitScreen.getTitle().toString());
        unitScreen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        unitScreen.navigate(UnitActivity.ActivityFragment.account);
        assertTrue(shown() instanceof UnitAccountSettingsFragment);
        unitScreen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(shown() instanceof UnitSummaryFragment);

        // Up from the summary leaves for the main screen
        unitScreen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        // The Up intent targets MainActivity. The shadow caught it, so the activity was not
        // actually left.
        assertEquals(MainActivity.class.getName(), ShadowUpActivity.upIntent.getComponent().getClassName());
    }
}
