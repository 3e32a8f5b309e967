/*
 * Drives the Security tab of MainActivity and its speed-limit dialog against the server, checking
 * both the screen text and what the server stored per unit. openSecurity must run first. It stores
 * the default-unit index before signing in, so the tab opens on unit 7 or unit 9. It also fills
 * the user, main and security fields that the helpers read. Requests finish asynchronously, so
 * each check first waits on a view's text, on a toast or on finishRequests.
 */
package com.jalvilix.android.v1_0_1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.jalvilix.android.classes.GenericSharedPreferences;
import com.jalvilix.android.fragments.SecurityFragment;
import com.jalvilix.android.models.Unit;
import com.jalvilix.android.models.User;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The Security tab and its speed-limit dialog. */
public class SecurityTest extends AppTestCase {

    /**
     * Set by openSecurity. The tests change this user's password to make the server refuse
     * commands.
     */
    private User user;
    private MainActivity main;
    private SecurityFragment security;

    private void openSecurity(int defaultUnit) throws Exception {
        // Stored before sign-in and before the screen starts, since the index decides which unit
        // the tab shows: 0 gives unit 7 and 1 gives unit 9.
        GenericSharedPreferences.setLastDefaultUnit(app(), defaultUnit);
        user = signInDemo();
        main = start(MainActivity.class);
        // Tab 2 of the main screen holds SecurityFragment.
        security = (SecurityFragment) MainScreenTest.tab(main, 2);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void waitForText(final int id, final String expected) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Re-reads the fragment's view on every poll, since the text changes only once the
                // request completes.
                return expected.equals(text(security.getView(), id));
            }
        });
    }

    private static Callable<Boolean> toastShown(final String message) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // ShadowToast records every toast shown, so this sees toasts raised from request
                // callbacks too.
                return ShadowToast.showedToast(message);
            }
        };
    }

    @Test
    public void disarmAndArmChangeTheStatusAndTheLastCommandShowsPerUnit() throws Exception {
        openSecurity(0);
        assertEquals("armed", text(security.getView(), R.id.security_status));

        security.getView().findViewById(R.id.disarm_button).performClick();
        waitForText(R.id.security_status, "disarmed");
        assertEquals("Disarm", server.lastCommand("7"));
        security.getView().findViewById(R.id.arm_button).performClick();
        waitForText(R.id.security_status, "armed");
        assertEquals("Arm", server.lastCommand("7"));
        // The time is relative, so right after the command it reads "0 seconds ago".
        assertEquals("0 seconds ago", text(security.getView(), R.id.lastCommandTime));

        // A new screen reads the unit's saved command, and its location, not the command's text
        SecurityFragment again = (SecurityFragment) MainScreenTest.tab(start(MainActivity.class), 2);
        assertEquals("armed", text(again.getView(), R.id.security_status));
        assertEquals("0 seconds ago", text(again.getView(), R.id.lastCommandTime));
        assertEquals("", text(again.getView(), R.id.lastLocation));

        user.setDefaultUnitNdx(1);
        // Unit 9 has sent no command, so updateLastCommand clears the time rather than keeping
        // unit 7's.
        again.updateLastCommand();
        assertEquals("", text(again.getView(), R.id.lastCommandTime));
    }

    @Test
    public void shutdownSendsItsCommandAndFlipsBackWhenRefused() throws Exception {
        openSecurity(0);
        Switch shutdown = (Switch) security.getView().findViewById(R.id.engine_shutdown_restore_switch);

        // Checking the switch is itself what sends Shutdown; no button is pressed.
        shutdown.setChecked(true);
        waitForText(R.id.engine_shutdown_restore_text, "Engine disabled");
        assertEquals("Shutdown", server.lastCommand("7"));
        assertEquals("Engine disabled", text(security.getView(), R.id.security_status));

        // Refused either way, the switch flips back and asks for nothing more
        user.setPassword("not the password");
        // With a wrong password the Restore request is refused, and the switch is set back to
        // checked. That flip back must not send Shutdown, which the absent Shutdown toast
        // confirms.
        shutdown.setChecked(false);
        waitFor(toastShown("Couldn't send Restore command"));
        // Lets any request started by the flip back finish before the checks.
        finishRequests();
        assertTrue(shutdown.isChecked());
        assertFalse(ShadowToast.showedToast("Couldn't send Shutdown command"));

        user.setPassword("DEMO_PASSWORD");
        shutdown.setChecked(false);
        waitForText(R.id.engine_shutdown_restore_text, "Engine enabled");
        assertEquals("Restore", server.lastCommand("7"));

        ShadowToast.reset();
        user.setPassword("not the password");
        shutdown.setChecked(true);
        waitFor(toastShown("Couldn't send Shutdown command"));
        finishRequests();
        assertFalse(shutdown.isChecked());
        assertFalse(ShadowToast.showedToast("Couldn't send Restore command"));
        // The refused Shutdown left the server's last command at Restore.
        assertEquals("Restore", server.lastCommand("7"));
        // Puts the password back for anything that runs after this point.
        user.setPassword("DEMO_PASSWORD");
    }

    private View openSpeedDialog() {
        security.getView().findViewById(R.id.set_speed_button).performClick();
        // Lets the click's fragment transaction run, so the dialog is attached under its tag.
        idle();
        return ((DialogFragment) main.getFragmentManager().findFragmentByTag("SpeedLimitDialog")).getView();
    }

    @Test
    public void setSendsTheSpeedLimitStoresItAndUpdatesTheSpeedText() throws Exception {
        openSecurity(1);
        // Unit 9 has no speed-limit alert, so the status starts as disabled.
        assertEquals("Speed limit disabled", text(security.getView(), R.id.speed_status));
        View dialog = openSpeedDialog();

        ((Switch) dialog.findViewById(R.id.overspeedMonitoring)).setChecked(true);
        ((SeekBar) dialog.findViewById(R.id.overspeedSeekBar)).setProgress(40);
        ((NumberPicker) dialog.findViewById(R.id.SpeedSuffix)).setValue(2);
        // After Set, both the unit model and the server hold the alert enabled, a delay of 40
        // taken from the seek bar, and mph. The status then reads 80 mph.
        dialog.findViewById(R.id.speed_set).performClick();

        waitForText(R.id.speed_status, "Speed limit set to 80 mph");
        Unit unit = user.getDefaultUnit();
        assertEquals(1, unit.getM_SpeedLimitAlertEnabled());
        assertEquals("40", unit.getM_SpeedLimitDelay());
        assertEquals(0, unit.getM_SpeedLimitIsMetric());
        assertEquals("1", server.unitField("9", "speedLimitAlertEnabled"));
        assertEquals("80", server.unitField("9", "speedLimit"));
        assertEquals("40", server.unitField("9", "speedLimitDelay"));
        assertEquals("0", server.unitField("9", "speedLimitIsMetric"));
    }

    @Test
    public void cancelChangesNothingAndAReplyAfterCloseStillLands() throws Exception {
        openSecurity(0);
        View dialog = openSpeedDialog();
        ((Switch) dialog.findViewById(R.id.overspeedMonitoring)).setChecked(false);
        ((SeekBar) dialog.findViewById(R.id.overspeedSeekBar)).setProgress(90);

        // Cancel discards the switch and seek bar changes, so unit 7 keeps its alert on and a
        // delay of 15, both locally and on the server.
        dialog.findViewById(R.id.speed_cancel).performClick();
        idle();

        assertFalse(dialog.isShown());
        assertEquals(1, user.getDefaultUnit().getM_SpeedLimitAlertEnabled());
        assertEquals("15", user.getDefaultUnit().getM_SpeedLimitDelay());
        assertEquals("15", server.unitField("7", "speedLimitDelay"));
        assertEquals("Speed limit set to 65 mph", text(security.getView(), R.id.speed_status));

        // Closed while the request waits, the dialog's reply still lands on the unit
        dialog = openSpeedDialog();
        ((SeekBar) dialog.findViewById(R.id.overspeedSeekBar)).setProgress(25);
        // The latch keeps requests waiting until it is counted down, so Cancel can close the
        // dialog while the request from Set is still pending.
        CountDownLatch hold = holdRequests();
        dialog.findViewById(R.id.speed_set).performClick();
        dialog.findViewById(R.id.speed_cancel).performClick();
        idle();
        hold.countDown();
        // Drains the released request before the unit and the server are checked.
        finishRequests();
        assertEquals("25", user.getDefaultUnit().getM_SpeedLimitDelay());
        assertEquals("25", server.unitField("7", "speedLimitDelay"));
    }
}
