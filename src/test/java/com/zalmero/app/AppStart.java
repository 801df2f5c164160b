/*
 * Drives the app from SplashActivity through up to five following screens under Robolectric, with
 * the StubServer from AppTest answering its requests. Each step lets the main looper and HTTP work
 * settle and moves the clock on. It then takes the next activity the current activity or the
 * application asked to start and builds it with that intent. Each screen, and the privacy dialog
 * if one is showing, is drawn into a 720×1280 bitmap and saved as a numbered PNG. Setting
 * app.token logs in seed user 1001 first.
 */
package com.zalmero.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.zalmero.app.ui.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): runs the app from its launcher as a user does, against the server
 * replacement, prints each screen it reaches and saves a PNG of it under target/screens/.
 * Not part of the test run; start it with mvn -q test -Dtest=AppStart [-Dapp.token=1].
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends AppTest {
    private int shots;

    @Test
    public void run() throws Exception {
        System.out.println("server replacement at " + server.url());
        if (System.getProperty("app.token") != null) {
            login("1001");
        }
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();
        shot(activity.getWindow().getDecorView(), "SplashActivity");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a showing AlertDialog is taken as the privacy prompt; its positive button accepts
        // it so the splash can move on.
        if (dialog instanceof AlertDialog && dialog.isShowing()) {
            shot(dialog.getWindow().getDecorView(), "privacy dialog");
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            System.out.println("agreed to the privacy terms");
        }
        for (int i = 0; i < 5; i++) {
            idle();
            later(1000);
            // A start made through the activity is recorded on its own shadow, and one made
            // through the application context on the application's, so both are checked.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent == null) {
                intent = next();
            }
            // A null intent or one without a component ends the walk, since no activity class can
            // be built from it.
            if (intent == null || intent.getComponent() == null) {
                break;
            }
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, intent).setup().get();
            later(500);
            shot(activity.getWindow().getDecorView(), type.getSimpleName());
        }
        System.out.println("server phone stored: " + com.blankj.utilcode.util.SPUtils.getInstance().getString("service_phone_show"));
    }

    private void shot(View view, String name) throws Exception {
        // 720×1280 px is the configured 360×640 dp at xhdpi (factor 2), so the view is laid out at
        // full screen size before drawing.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The running counter prefixes the name, so files sort in the order the screens were
        // reached; spaces become underscores.
        File file = new File("target/screens", (++shots) + "-" + name.replace(' ', '_') + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen " + shots + ": " + name + " -> " + file);
    }
}
