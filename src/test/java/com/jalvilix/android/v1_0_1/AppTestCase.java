/*
 * Gives each test a fresh tracking server and points NetworkConnection at it through the
 * jalvilix.server property, clearing the property afterwards. Tests drive the main looper by hand.
 * start creates an activity, resumes it and idles. idle runs work already posted. waitFor polls a
 * condition while real background threads keep going. holdRequests and finishRequests pause and
 * drain the serial AsyncTask executor that the app's requests use.
 */
package com.jalvilix.android.v1_0_1;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.jalvilix.android.classes.GenericSharedPreferences;
import com.jalvilix.android.classes.JalvilixApplication;
import com.jalvilix.android.models.User;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.server.TrackingServer;

/**
 * Starts the tracking server's stand-in for each test and points the app at it; helpers to sign
 * in as the app does and to wait for the app's background requests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected TrackingServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server pick a free port, and url() reports the one it picked.
        server = TrackingServer.start(0, new File("stubs/server/tracking-data.xml"));
        System.setProperty("jalvilix.server", server.url());
    }

    @After
    public void stopServer() {
        // Clearing the property sends any later request to its own URL again, not to the stopped
        // server.
        System.clearProperty("jalvilix.server");
        server.stop();
    }

    protected static Context app() {
        return JalvilixApplication.getInstance();
    }

    /** Saved credentials and a session as LoginActivity leaves them: LoadingActivity makes the session. */
    protected User signInDemo() throws Exception {
        GenericSharedPreferences.setPrefUsername(app(), "demouser");
        GenericSharedPreferences.setPrefPassword(app(), "DEMO_PASSWORD");
        // LoadingActivity signs in through background requests, so the user object appears only
        // after waitFor has let those requests and their results run.
        start(LoadingActivity.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return JalvilixApplication.getInstance().getJalvilixUser() != null;
            }
        });
        return JalvilixApplication.getInstance().getJalvilixUser();
    }

    /** Launches the activity as Android does: one that finishes in onCreate is not resumed. */
    protected static <T extends Activity> T start(Class<T> activity) {
        return start(activity, null);
    }

    protected static <T extends Activity> T start(Class<T> activity, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent).create();
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
        }
        idle();
        return controller.get();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Holds the app's background requests, which run one after another, until it counts down. */
    protected static CountDownLatch holdRequests() {
        final CountDownLatch hold = new CountDownLatch(1);
        // This task is queued on the same serial executor that AsyncTask.execute uses, so every
        // request queued after it waits until the latch counts down.
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            public void run() {
                try {
                    hold.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        });
        return hold;
    }

    /** Lets the background requests queued so far finish, and their results arrive. */
    protected static void finishRequests() throws Exception {
        // An empty task queued last can only finish after every earlier serial task, so get
        // returns once they are all done. idle then delivers their onPostExecute calls on the main
        // looper.
        FutureTask<Void> done = new FutureTask<Void>(new Runnable() {
            public void run() {
            }
        }, null);
        AsyncTask.SERIAL_EXECUTOR.execute(done);
        done.get();
        idle();
    }

    /** Runs the main looper until the condition holds, while background requests go on. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each round advances the looper clock by 100 ms and sleeps 10 ms of real time so
        // background threads can progress. After 1500 rounds the test fails, after at least 15
        // seconds of real time.
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out waiting for the app");
    }
}
