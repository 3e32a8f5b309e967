/*
 * Checks what MainActivity does at launch and from its menu. Without a session it finishes and
 * opens LoadingActivity. With a session it shows four tabs, names the default unit, and shows an
 * empty Alerts tab. It also covers push-token registration, including a fresh registration after a
 * version change. Sign-out must clear preferences and the session before deregistering. A
 * recreated activity must still reach its tabs, and the settings screen must change distance units
 * and vibration. tab and clickMenu are shared with the other test classes.
 */
package com.jalvilix.android.v1_0_1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.support.v4.app.Fragment;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvilix.android.classes.GenericSharedPreferences;
import com.jalvilix.android.classes.JalvilixApplication;
import com.jalvilix.android.classes.Utils;
import com.jalvilix.android.fragments.EmptyDataFragment;
import com.jalvilix.android.models.Unit;
import com.jalvilix.android.models.User;

import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The launcher's routing, the main screen's tabs and menu, and push registration. */
public class MainScreenTest extends AppTestCase {

    /**
     * The pager's fragment adapter tags each page android:switcher:<pager id>:<index>, so once
     * pending transactions run the page can be found by that tag. The result is null for a page
     * that was never created.
     */
    static Fragment tab(MainActivity main, int index) {
        main.mViewPager.setCurrentItem(index);
        main.getSupportFragmentManager().executePendingTransactions();
        return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + index);
    }

    static void clickMenu(MainActivity main, int id) {
        // performIdentifierAction runs the same handler a tap on the item would, with no flags.
        main.ActionBar_Menu.performIdentifierAction(id, 0);
    }

    @Test
    public void savedCredentialsWithoutASessionGoToLoading() {
        GenericSharedPreferences.setPrefUsername(app(), "demouser");
        GenericSharedPreferences.setPrefPassword(app(), "DEMO_PASSWORD");

        // Saved credentials are not a session because no user object exists yet, so MainActivity
        // finishes during onCreate and is never resumed.
        MainActivity main = start(MainActivity.class);

        assertTrue(main.isFinishing());
        assertEquals(LoadingActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSessionShowsFourTabsAndTheDefaultUnit() throws Exception {
        signInDemo();

        MainActivity main = start(MainActivity.class);

        LinearLayout strip = (LinearLayout) main.tabs.getChildAt(0);
        assertEquals(4, strip.getChildCount());
        // The toast and the menu title both name the unit at the default index. With no
        // notifications, the Alerts tab holds EmptyDataFragment.
        assertEquals("Default unit is: Demo Sedan", ShadowToast.getTextOfLatestToast());
        assertEquals("Finder", main.getTitle().toString());
        assertEquals("Demo Sedan", main.ActionBar_Menu.findItem(R.id.action_defaultUnit).getTitle());
        assertTrue(tab(main, 3) instanceof EmptyDataFragment);
    }

    @Test
    public void firstStartRegistersThePushTokenAndAChangedVersionRegistersAgain() throws Exception {
        signInDemo();
        start(MainActivity.class);
        // Registration runs in the background, and the saved flag is set only once the server
        // holds the token.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return GenericSharedPreferences.getPrefIsPushRegisteredToC2CServer(app());
            }
        });
        final String first = GenericSharedPreferences.getPrefPushNotificationRegID(app());
        // The server keeps a description for each token. Its first 33 characters are the package
        // name, a space and the version name.
        assertEquals("com.jalvilix.android.v1_0_1 1.0.5", server.deviceTokens("demouser").get(first).substring(0, 33));

        // An older version saved the token: the new one drops it and registers anew
        GenericSharedPreferences.setPrefAppVersion(app(), 5);
        // Saving version 5 makes the stored version differ from the installed 6, so this start
        // must register a new token, leave it as the server's only one for the user, and save 6.
        start(MainActivity.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                String second = GenericSharedPreferences.getPrefPushNotificationRegID(app());
                return server.deviceTokens("demouser").keySet().equals(Collections.singleton(second))
                        && !second.equals(first) && GenericSharedPreferences.getPrefAppVersion(app()) == 6;
            }
        });
    }

    @Test
    public void signOutClearsTheSessionAndDeregisters() throws Exception {
        final User user = signInDemo();
        GenericSharedPreferences.setNotificationCount(app(), 3);
        final MainActivity main = start(MainActivity.class);
        // Registered, and the Finder has every unit's status
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (Unit unit : user.getUnits()) {
                    if (unit.status().getStreetAddress() == null) {
                        return false;
                    }
                }
                return server.deviceTokens("demouser").size() == 1;
            }
        });

        // The deregistration runs after sign-out has cleared the session
        CountDownLatch hold = holdRequests();
        // Sign-out's main-thread work completes while the held executor keeps the deregistration
        // request waiting, and the countdown then lets it run.
        clickMenu(main, R.id.action_signOut);
        hold.countDown();

        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.deviceTokens("demouser").isEmpty();
            }
        });
        // Username and password are set to empty strings rather than removed, and the alert count
        // is reset to 0.
        assertEquals("", GenericSharedPreferences.getPrefUsername(app()));
        assertEquals("", GenericSharedPreferences.getPrefPassword(app()));
        assertFalse(GenericSharedPreferences.getPrefLoggedIn(app()));
        assertEquals(0, GenericSharedPreferences.getNotificationCount(app()));
        assertNull(JalvilixApplication.getInstance().getJalvilixUser());
        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aRecreatedMainScreenStillUpdatesItsTabs() throws Exception {
        User user = signInDemo();
        // setup runs the whole lifecycle, and recreate then destroys and rebuilds the activity, as
        // a configuration change would, with tab 2 open.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        tab(controller.get(), 2);
        controller.recreate();
        idle();
        MainActivity main = controller.get();

        user.setDefaultUnitNdx(1);
        // Both handlers are called with a null view and must reach the tab 2 fragment restored
        // after recreation, not the one from before it.
        main.onUnitChangedClick(null);
        main.onSpeedParamsChanged(null);
        assertEquals("Speed limit disabled",
                ((TextView) tab(main, 2).getView().findViewById(R.id.speed_status)).getText().toString());
    }

    @Test
    @SuppressWarnings("deprecation")
    public void settingsOpenFromTheMenuAndSetTheDistanceUnitAndVibration() throws Exception {
        signInDemo();
        MainActivity main = start(MainActivity.class);
        clickMenu(main, R.id.action_settings);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        SettingsActivity settings = start(SettingsActivity.class, next);
        Vibrator vibrator = (Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE);

        // 1609.34 metres is one mile, so with the default settings the value reads as 1.0 miles.
        assertEquals("1.0 miles", Utils.convertDistanceToDefaultUnit("1609.34", true));
        JalvilixApplication.getInstance().vibrate();
        assertTrue(shadowOf(vibrator).isVibrating());
        vibrator.cancel();

        ((ListPreference) settings.findPreference(settings.getString(R.string.pref_key_measurement_unit))).setValue("meters");
        ((CheckBoxPreference) settings.findPreference("VibrateConfirmations_Pref")).setChecked(false);

        // Once the ListPreference holds meters, the same value is shown unconverted, and vibrate
        // does nothing after the checkbox is cleared.
        assertEquals("1609.34 meters", Utils.convertDistanceToDefaultUnit("1609.34", true));
        JalvilixApplication.getInstance().vibrate();
        assertFalse(shadowOf(vibrator).isVibrating());
    }
}
