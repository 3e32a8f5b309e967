/*
 * Boots the app under Robolectric as a launcher would, following each activity start until the
 * chain ends. It then prints the visible texts of the last screen shown and renders that screen to
 * a PNG. The loop builds every started activity from the component in its intent. It idles the
 * main looper so posted work runs and queued starts appear, then takes the next started intent
 * from the activity's shadow. printTexts walks the decor view depth first.
 */
package com.jalvilix.android.v1_0_1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host, Robolectric, as Android would: the launcher activity, then each
 * activity that the app starts, until none is left. Prints the screen reached and saves it as
 * target/start.png. Run: mvn -q -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).setClass(
                RuntimeEnvironment.getApplication(), MainActivity.class);
        // Holds the last activity that was resumed; the printing below needs at least one.
        Activity shown = null;
        while (intent != null) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).create();
            Activity activity = controller.get();
            // An activity that finishes in onCreate is not resumed
            if (!activity.isFinishing()) {
                controller.start().postCreate(null).resume().visible();
                shown = activity;
            }
            // Idling runs posted tasks, which may start the next activity.
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity consumes the intent, and null ends the loop.
            intent = shadowOf(activity).getNextStartedActivity();
        }

        System.out.println("Screen: " + shown.getClass().getSimpleName() + " \"" + shown.getTitle() + "\"");
        printTexts(shown.getWindow().getDecorView());

        View decor = shown.getWindow().getDecorView();
        // Forces a 480 by 800 layout so the view tree has a size to draw, since nothing else lays
        // it out here.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/start.png");
    }

    private static void printTexts(View view) {
        // A hidden view skips its whole subtree, visible children included.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are not printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
