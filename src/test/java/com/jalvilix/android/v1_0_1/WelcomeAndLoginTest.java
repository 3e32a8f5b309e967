/*
 * Covers the welcome pager, the login screen in demo and normal modes, and LoadingActivity's
 * sign-in with saved credentials, all against the server. login starts LoginActivity with the
 * IsDemo extra. enter fills both fields and taps sign in. started gives waitFor a condition that
 * becomes true once the activity has started the expected next one. Success is judged by the next
 * started activity, the saved preferences and the application-wide user, which stays null after
 * every refusal.
 */
package com.jalvilix.android.v1_0_1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.VideoView;

import com.jalvilix.android.classes.GenericSharedPreferences;
import com.jalvilix.android.classes.JalvilixApplication;
import com.jalvilix.android.models.User;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Welcome, login and auto-login (LoadingActivity). */
public class WelcomeAndLoginTest extends AppTestCase {

    static Callable<Boolean> started(final Activity activity, final Class<?> next) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // peekNextStartedActivity leaves the intent queued, so polling does not consume
                // it.
                Intent intent = shadowOf(activity).peekNextStartedActivity();
                return intent != null && intent.getComponent().getClassName().equals(next.getName());
            }
        };
    }

    static LoginActivity login(boolean demo) {
        // IsDemo chooses between the demo and the normal login flow.
        Intent intent = new Intent(JalvilixApplication.getInstance(), LoginActivity.class).putExtra("IsDemo", demo);
        return start(LoginActivity.class, intent);
    }

    static void enter(LoginActivity login, String username, String password) {
        ((EditText) login.findViewById(R.id.email)).setText(username);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.sign_in_button).performClick();
    }

    @Test
    public void nextMovesThePagerAndLogInOpensNormalLogin() throws Exception {
        // The controller is kept so the test can pause, stop and destroy the activity later.
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        WelcomeActivity welcome = controller.get();
        ViewPager pager = (ViewPager) welcome.findViewById(R.id.welcomePager);

        // A video that can't play lets the waiting dialog go
        VideoView video = (VideoView) welcome.findViewById(R.id.video_background);
        // The error callback is invoked directly with an unknown media error, standing in for a
        // video that cannot play.
        shadowOf(video).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // As after a swipe back to the first page, wherever the auto-scroll had gone
        pager.setCurrentItem(1);
        pager.setCurrentItem(0);
        // Next advances from the pager's current item, 0, to 1.
        welcome.findViewById(R.id.next_button).performClick();
        assertEquals(1, pager.getCurrentItem());

        welcome.findViewById(R.id.login_button).performClick();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Reading with a default of true means this passes only if the extra is present and false.
        assertFalse(next.getBooleanExtra("IsDemo", true));
        assertTrue(welcome.isFinishing());

        // Gone, the screen's auto-scroll turns no more pages
        controller.pause().stop().destroy();
        // m_CurrentPage is set to a page the auto-scroll would turn to, and the sleep plus idle
        // give any pending scroll time to run. The pager staying at 1 shows that none ran.
        welcome.m_CurrentPage = 3;
        Thread.sleep(3000);
        idle();
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void tryItLogsInWithTheDemoAccountByItself() throws Exception {
        WelcomeActivity welcome = start(WelcomeActivity.class);
        welcome.findViewById(R.id.try_button).performClick();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        // Try it passes the demo username in the intent, and LoginActivity signs in with it
        // without any typing.
        assertEquals("demouser", next.getStringExtra("DemoUsername"));

        LoginActivity login = start(LoginActivity.class, next);

        waitFor(started(login, MainActivity.class));
        // A demo sign-in marks the saved preferences as demo.
        assertTrue(GenericSharedPreferences.getPrefIsDemo(app()));
        assertEquals("demouser", JalvilixApplication.getInstance().getJalvilixUser().getUsername());
    }

    @Test
    public void loginReachesTheMainScreenAndSavesTheCredentials() throws Exception {
        LoginActivity login = login(false);
        enter(login, "demouser", "DEMO_PASSWORD");

        waitFor(started(login, MainActivity.class));
        assertEquals("demouser", GenericSharedPreferences.getPrefUsername(app()));
        assertEquals("DEMO_PASSWORD", GenericSharedPreferences.getPrefPassword(app()));
        assertTrue(GenericSharedPreferences.getPrefLoggedIn(app()));
        User user = JalvilixApplication.getInstance().getJalvilixUser();
        // The demo account has three units, and with no saved index the first becomes the default.
        assertEquals(3, user.getUnits().size());
        assertEquals("Demo Sedan", user.getDefaultUnit().getM_UnitName());
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        final LoginActivity login = login(false);
        enter(login, "demouser", "wrong");

        final EditText password = (EditText) login.findViewById(R.id.password);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The refusal shows as an error on the password field once the server has
                // answered.
                return password.getError() != null;
            }
        });
        assertEquals(login.getString(R.string.error_incorrect_password), password.getError().toString());
        // After a refusal no activity is started and no user is set.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(JalvilixApplication.getInstance().getJalvilixUser());
    }

    @Test
    public void anEmptyFieldIsRequiredAndNothingIsSent() {
        LoginActivity login = login(false);
        enter(login, "", "DEMO_PASSWORD");

        EditText username = (EditText) login.findViewById(R.id.email);
        // The empty username is caught before any request, so the progress view stays gone.
        assertEquals(login.getString(R.string.error_field_required), username.getError().toString());
        assertEquals(View.GONE, login.findViewById(R.id.login_status).getVisibility());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void refusedSavedCredentialsGoBackToLogin() throws Exception {
        GenericSharedPreferences.setPrefUsername(app(), "demouser");
        // A saved password that the server no longer accepts.
        GenericSharedPreferences.setPrefPassword(app(), "changed since");

        LoadingActivity loading = start(LoadingActivity.class);

        waitFor(started(loading, LoginActivity.class));
        // LoadingActivity finishes once it has sent the user to LoginActivity.
        assertTrue(loading.isFinishing());
        assertNull(JalvilixApplication.getInstance().getJalvilixUser());
    }

    @Test
    public void savedCredentialsLogInWithTheSavedDefaultUnit() throws Exception {
        // Index 2 picks the third of the three units rather than the first.
        GenericSharedPreferences.setLastDefaultUnit(app(), 2);
        GenericSharedPreferences.setPrefUsername(app(), "demouser");
        GenericSharedPreferences.setPrefPassword(app(), "DEMO_PASSWORD");

        LoadingActivity loading = start(LoadingActivity.class);

        waitFor(started(loading, MainActivity.class));
        User user = JalvilixApplication.getInstance().getJalvilixUser();
        assertEquals(3, user.getUnits().size());
        assertEquals("Demo Van", user.getDefaultUnit().getM_UnitName());
        assertTrue(GenericSharedPreferences.getPrefLoggedIn(app()));
        // The demo account stays in demo mode: no push notifications
        assertTrue(GenericSharedPreferences.getPrefIsDemo(app()));
        assertTrue(loading.isFinishing());
    }
}
