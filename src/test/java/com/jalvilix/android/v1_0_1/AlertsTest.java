/*
 * Checks the two ways alerts reach the user. A Notification added to NotificationFragment must
 * appear as the last list row and raise the badge on the Alerts tab. The badge text caps at 9+,
 * and the badge is hidden and its count reset when tab 3 opens. A push broadcast must pass through
 * GcmBroadcastReceiver into GcmIntentService, which posts a system notification only for a
 * signed-in, non-demo session.
 */
package com.jalvilix.android.v1_0_1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvilix.android.classes.GenericSharedPreferences;
import com.jalvilix.android.fragments.NotificationFragment;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Alerts: the Alerts tab, its badge, and push messages. */
public class AlertsTest extends AppTestCase {

    /**
     * The badge is taken from the tab strip's fourth frame as its second child, so this lookup
     * depends on the order of the tab layout.
     */
    private static TextView badge(MainActivity main) {
        LinearLayout strip = (LinearLayout) main.tabs.getChildAt(0);
        return (TextView) ((FrameLayout) strip.getChildAt(3)).getChildAt(1);
    }

    @Test
    public void addedNotificationsAreListedAndRaiseTheBadgeUntilTheTabOpens() throws Exception {
        signInDemo();
        MainActivity main = start(MainActivity.class);
        NotificationFragment alerts = new NotificationFragment();
        // The fragment is added by hand and its transaction run at once, so its list view exists
        // before addNotification is called.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, alerts).commit();
        main.getSupportFragmentManager().executePendingTransactions();

        NotificationFragment.addNotification(new com.jalvilix.android.models.Notification(
                "Speeding: 72 mph", "now", "Miami, FL", R.drawable.ic_action_warning));

        ListView list = (ListView) alerts.getView().findViewById(R.id.listView_notifications);
        // The row is built straight from the adapter for the last position, so nothing has to be
        // scrolled or laid out.
        View row = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        assertEquals("Speeding: 72 mph", ((TextView) row.findViewById(R.id.notification_message)).getText().toString());
        assertEquals("Miami, FL", ((TextView) row.findViewById(R.id.notification_location)).getText().toString());
        assertEquals("1", badge(main).getText().toString());
        assertEquals(View.VISIBLE, badge(main).getVisibility());
        // Nine more on top of the first alert make ten, which the badge must show as 9+.
        for (int i = 0; i < 9; i++) {
            MainActivity.addToBadgeIndex(1);
        }
        assertEquals("9+", badge(main).getText().toString());

        MainScreenTest.tab(main, 3);
        assertEquals(View.INVISIBLE, badge(main).getVisibility());
        assertEquals(0, GenericSharedPreferences.getNotificationCount(app()));
    }

    private List<Notification> push(String message) throws Exception {
        // The m extra carries the message, uid and rid fields as quoted key-value text, and from
        // names a sender. The message text is expected back as the posted notification's content.
        Intent broadcast = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("m", "\"message\":\"" + message + "\",\"uid\":\"7\",\"rid\":\"1\"")
                .putExtra("from", "1234");
        app().sendBroadcast(broadcast);
        idle();
        // The shadowed receiver only records the service start, so the test runs that intent
        // through handleIntent by hand and reads what the NotificationManager shadow kept.
        Intent started = shadowOf((Application) app()).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(GcmIntentService.class, started).create().handleIntent();
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void aPushMessageIsPostedOnlyWhenLoggedInAndNotDemo() throws Exception {
        // With no session preferences set the app counts as signed out, so nothing is posted.
        assertTrue(push("Engine started").isEmpty());

        GenericSharedPreferences.setPrefLoggedIn(app(), true);
        GenericSharedPreferences.setPrefIsDemo(app(), true);
        assertTrue(push("Engine started").isEmpty());

        GenericSharedPreferences.setPrefIsDemo(app(), false);
        List<Notification> posted = push("Engine started");
        assertEquals(1, posted.size());
        assertEquals("Engine started", shadowOf(posted.get(0)).getContentText().toString());
    }
}
