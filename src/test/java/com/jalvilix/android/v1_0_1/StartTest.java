/*
 * Checks that a fresh install, with nothing saved, makes MainActivity finish and hand over to
 * WelcomeActivity, and that the welcome screen has four pages and its Try it and Log in buttons.
 */
package com.jalvilix.android.v1_0_1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.Button;

import org.junit.Test;

public class StartTest extends AppTestCase {

    @Test
    public void freshInstallOpensTheWelcomeScreen() {
        MainActivity main = start(MainActivity.class);

        // MainActivity finishes itself, so it does not stay behind the welcome screen.
        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());

        WelcomeActivity welcome = start(WelcomeActivity.class);
        ViewPager pager = (ViewPager) welcome.findViewById(R.id.welcomePager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("Try it", ((Button) welcome.findViewById(R.id.try_button)).getText().toString());
        assertEquals("Log in", ((Button) welcome.findViewById(R.id.login_button)).getText().toString());
    }
}
