/*
 * Checks runtime permissions and runs a callback only when every requested one is held. check()
 * collects the missing ones: with none missing the callback runs at once, otherwise it is parked
 * in a static slot and the system dialog is requested. The activity's onRequestPermissionsResult
 * must be forwarded here so the parked callback runs when every answer is a grant. A denial, an
 * interrupted request or another request code leaves the caller with no call at all.
 */
package com.zalmero.app.manager.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions and calls back only when all are granted. AppActivity hands its
 * onRequestPermissionsResult here.
 */
public final class PermissionCheckUtil {

    public interface PermissionCheckCallback {
        void onSuccess();
    }

    /**
     * Tags this class's requests so results of other permission requests in the same activity pass
     * by.
     */
    private static final int REQUEST_CODE = 0x5A1;
    /**
     * Only one callback waits at a time: a second check before the answer replaces the first,
     * which then never runs.
     */
    private static PermissionCheckCallback sPending;

    private PermissionCheckUtil() {
    }

    public static void checkSystemCameraAndStart(Activity activity, PermissionCheckCallback callback) {
        check(activity, callback, Manifest.permission.CAMERA);
    }

    public static void checkStoragePermission(Activity activity, PermissionCheckCallback callback) {
        // From API 33 reading images is covered by READ_MEDIA_IMAGES; below that
        // READ_EXTERNAL_STORAGE is asked for.
        check(activity, callback, Build.VERSION.SDK_INT >= 33
                ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static void checkSystemVideoAndStart(Activity activity, PermissionCheckCallback callback) {
        check(activity, callback, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    public static void checkVoicePermission(Activity activity, PermissionCheckCallback callback) {
        check(activity, callback, Manifest.permission.RECORD_AUDIO);
    }

    public static void checkNotification(Activity activity, PermissionCheckCallback callback) {
        check(activity, callback, Manifest.permission.POST_NOTIFICATIONS);
    }

    /** Opens the dialer with the number (no permission needed). */
    public static void goPhone(Context context, String phone) {
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    /** Places the call once CALL_PHONE is granted. */
    public static void checkSystemCallPhoneAndStart(Activity activity, String phone) {
        check(activity, () -> activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone))),
                Manifest.permission.CALL_PHONE);
    }

    public static void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        if (requestCode != REQUEST_CODE || sPending == null) {
            return;
        }
        PermissionCheckCallback callback = sPending;
        // Cleared before the grant check so neither a denied nor a repeated result can run the
        // callback later.
        sPending = null;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        // An empty array (the request was interrupted) passes the loop but is no grant, so the
        // callback is skipped.
        if (grantResults.length > 0) {
            callback.onSuccess();
        }
    }

    private static void check(Activity activity, PermissionCheckCallback callback, String... permissions) {
        List<String> missing = new ArrayList<>();
        // Only missing permissions are asked for, e.g. the video check with CAMERA held asks for
        // RECORD_AUDIO alone.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.onSuccess();
            return;
        }
        sPending = callback;
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
    }
}
