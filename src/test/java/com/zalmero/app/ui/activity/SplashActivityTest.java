/*
 * Drives the splash screen through two launches. On a first launch, nothing may open until the
 * privacy dialog is accepted. Accepting fills the service phone preference, and the login screen
 * follows. With a logged-in user, the splash instead forwards to MainActivity and carries the link
 * it was opened with as the "link" extra.
 */
package com.zalmero.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.blankj.utilcode.util.SPUtils;
import com.zalmero.app.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class SplashActivityTest extends AppTest {

    @Test
    public void firstStartAsksPrivacyThenFetchesPhonesAndOpensLogin() {
        SplashActivity splash = start(SplashActivity.class);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // next() is still null here, so no screen was started while the dialog waited for an
        // answer.
        assertNull("nothing opens before agreeing", next());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // getString falls back to "" when the key is absent, so a non-empty value shows the phone
        // list was fetched after agreeing.
        assertFalse(SPUtils.getInstance().getString("service_phone_show", "").isEmpty());
        later(1000);
        assertEquals(".ui.activity.LoginActivity", nextClass());
        // The splash closes itself once it has handed over to the login screen.
        assertEquals(true, splash.isFinishing());
    }

    @Test
    public void storedTokenOpensMainAndPassesTheAppLink() {
        login("1001");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://s.sample.example/car/1"),
                RuntimeEnvironment.getApplication(), SplashActivity.class);
        // The link is the intent's data, and the splash copies it onto the main screen's intent
        // unchanged.
        start(SplashActivity.class, link);
        later(1000);
        Intent main = next();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("https://s.sample.example/car/1", main.getStringExtra("link"));
    }
}
