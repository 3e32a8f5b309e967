/*
 * Exercises ControlFragment on tab 1 against the tracking server after a demo sign-in. Each
 * control button must send its command for unit 7, show its label as the last command and save it
 * per unit. A refused send only shows a toast. Window commands are refused on the unit at index 1
 * without any request. The engine and parked indicators follow the selected unit and are rebuilt
 * correctly with the view.
 */
package com.jalvilix.android.v1_0_1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TextView;

import com.jalvilix.android.classes.GenericSharedPreferences;
import com.jalvilix.android.fragments.ControlFragment;
import com.jalvilix.android.models.User;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The Controls tab: commands for the default unit, the last command, the unit's state. */
public class ControlsTest extends AppTestCase {

    private User user;
    private MainActivity main;
    private ControlFragment controls;

    /**
     * Runs before every test, so each test starts signed in, with the default unit at index 0,
     * whose server id is 7.
     */
    @Before
    public void openControls() throws Exception {
        user = signInDemo();
        main = start(MainActivity.class);
        controls = (ControlFragment) MainScreenTest.tab(main, 1);
    }

    private String text(int id) {
        return ((TextView) controls.getView().findViewById(id)).getText().toString();
    }

    /**
     * Sending is asynchronous, so after the click the test waits until the server has recorded the
     * command for unit 7 and the screen also shows its label.
     */
    private void press(int button, final String command, final String label) throws Exception {
        controls.getView().findViewById(button).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return command.equals(server.lastCommand("7")) && label.equals(text(R.id.lastCommand));
            }
        });
    }

    @Test
    public void eachButtonSendsItsCommandAndTheLastCommandPersistsPerUnit() throws Exception {
        assertEquals("none", text(R.id.lastCommand));
        press(R.id.startButtonJalvilix, "start", "Start");
        assertEquals("0 seconds ago", text(R.id.lastCommandTime));
        press(R.id.stopButtonJalvilix, "stop", "Stop");
        press(R.id.lockButtonJalvilix, "lock", "Lock");
        press(R.id.unlockButtonJalvilix, "unlock", "Unlock");
        press(R.id.windowsUpButtonJalvilix, "windowup", "Windows up");
        // The windows-down command is recorded on the server as windown. The saved last command
        // for unit 7 holds the label, not the command name.
        press(R.id.windowsDownButtonJalvilix, "windown", "Windows down");
        assertEquals("Windows down", GenericSharedPreferences.getLastSentCommand(app(), "7", ""));

        // Another unit has its own last command; a new screen reads the saved one
        user.setDefaultUnitNdx(1);
        // updateLastCommand re-reads the saved command for the new default unit, which has none,
        // so the label reads none and the time is empty.
        controls.updateLastCommand();
        assertEquals("none", text(R.id.lastCommand));
        assertEquals("", text(R.id.lastCommandTime));
        user.setDefaultUnitNdx(0);
        // A new MainActivity builds a new fragment, which must show the command saved for the unit
        // at index 0.
        ControlFragment fresh = (ControlFragment) MainScreenTest.tab(start(MainActivity.class), 1);
        assertEquals("Windows down", ((TextView) fresh.getView().findViewById(R.id.lastCommand)).getText().toString());
    }

    @Test
    public void aRefusedCommandToastsAndLeavesTheLabel() throws Exception {
        // With a password the server does not accept, the send is refused, so the toast appears,
        // the label stays none and the server records no command.
        user.setPassword("not the password");
        controls.getView().findViewById(R.id.startButtonJalvilix).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "Couldn't send start engine command".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals("none", text(R.id.lastCommand));
        assertNull(server.lastCommand("7"));
    }

    @Test
    public void windowsOnUnit9AreNotAvailableAndSendNothing() {
        // The unit at index 1 is refused before any request is made, so after idle the server
        // still has no command for unit 9.
        user.setDefaultUnitNdx(1);
        controls.getView().findViewById(R.id.windowsUpButtonJalvilix).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Function not available on this model.", shadowOf(dialog).getMessage().toString());
        dialog.dismiss();
        controls.getView().findViewById(R.id.windowsDownButtonJalvilix).performClick();
        idle();
        assertNull(server.lastCommand("9"));
        assertEquals("none", text(R.id.lastCommand));
    }

    // The tab's view is destroyed and made again, as the pager does with a far tab
    private void newView() {
        main.getSupportFragmentManager().beginTransaction().detach(controls).commit();
        main.getSupportFragmentManager().executePendingTransactions();
        main.getSupportFragmentManager().beginTransaction().attach(controls).commit();
        main.getSupportFragmentManager().executePendingTransactions();
    }

    @Test
    public void theIndicatorsFollowTheUnit() {
        // Rebuilding the view first checks that the indicators are filled in when the view is
        // created, not only on an update.
        newView();
        assertEquals("ON", text(R.id.controlsEngineStateIndicatorLabel));
        assertEquals("Engine is on.", text(R.id.controlsEngineStateLabel));
        assertEquals("MOVING", text(R.id.controlsParkedStateIndicatorLabel));

        user.setDefaultUnitNdx(1);
        controls.updateVehicleState();
        assertEquals("OFF", text(R.id.controlsEngineStateIndicatorLabel));
        assertEquals("PARKED", text(R.id.controlsParkedStateIndicatorLabel));
        assertEquals("vehicle is parked.", text(R.id.controlsParkedStateLabel));
        // The fragment's engineIsOn field must change along with the labels.
        assertFalse(controls.engineIsOn);
        // A rebuilt view still shows PARKED, so its state comes from the current unit rather than
        // from the values shown first.
        newView();
        assertEquals("PARKED", text(R.id.controlsParkedStateIndicatorLabel));
    }
}
