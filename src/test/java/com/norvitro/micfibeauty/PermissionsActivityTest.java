/*
 * Robolectric tests that drive PermissionsActivity through its static launch helper and check each
 * way it can end. The activity either finishes at once, asks the system, or shows a snackbar whose
 * action asks again or opens the app's settings. Any grant or rationale flag must be set on the
 * shadows before launch(), because the activity checks permissions while it starts up. denyCamera
 * stands in for the system dialog by consuming the started request screen and then delivering the
 * denial directly.
 */
package com.norvitro.micfibeauty;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PermissionsActivityTest {
    /**
     * Used both as the list the activity is expected to request and as the permissions the
     * simulated denial reports back.
     */
    private static final String[] CAMERA = {Manifest.permission.CAMERA};

    /** PermissionsActivity as AddPatientActivity launches it for the camera. */
    private static PermissionsActivity launch() {
        // A plain started activity is needed only so launch() has something to start from; its
        // shadow records the intent launch() builds.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionsActivity.launch(caller, 99, "Camera", Manifest.permission.CAMERA);
        // Taking the recorded intent makes the tested activity receive exactly the extras launch()
        // put in, including the request code 99 and the "Camera" label.
        PermissionsActivity activity = Robolectric.buildActivity(PermissionsActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        // Runs whatever the activity posted during setup, such as the permission request or a
        // snackbar, before any test looks at it.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static String snackbarText(Activity activity) {
        // The snackbar's message view is found through the activity because the snackbar is
        // attached inside the activity's own view tree.
        return ((TextView) activity.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }

    private static void denyCamera(PermissionsActivity activity) {
        // The system's request screen, started when the activity asked, answers no.
        shadowOf(activity).getNextStartedActivity();
        // 100 is the request code the activity uses for its own request, as
        // aMissingPermissionIsAskedOfTheSystem asserts; idling afterwards lets the activity's
        // reaction, such as a new snackbar, appear.
        activity.onRequestPermissionsResult(100, CAMERA, new int[]{PackageManager.PERMISSION_DENIED});
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void allGrantedReturnsZeroAtOnce() {
        // The grant goes on the application's shadow before launch, so the activity finds nothing
        // missing and never asks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PermissionsActivity activity = launch();
        assertTrue(activity.isFinishing());
        // Result 0 marks success here, as opposed to RESULT_FIRST_USER (1), which the refusal
        // tests expect.
        assertEquals(0, shadowOf(activity).getResultCode());
    }

    @Test
    public void aMissingPermissionIsAskedOfTheSystem() {
        PermissionsActivity activity = launch();
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void aDueRationaleShowsASnackbarWhoseActionAsksAgain() {
        // With the rationale flag set before launch, the activity explains first instead of
        // requesting straight away.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        PermissionsActivity activity = launch();
        // A null last request proves nothing was asked of the system until the user acts on the
        // snackbar.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals("Camera permission is needed. Allow it?", snackbarText(activity));

        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        // The system dialog says no, and the screen resumes: the settings snackbar stays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        denyCamera(activity);
        // Calling onResume by hand replays what happens when the system dialog closes, and the
        // one-second idles advance main-looper time so delayed snackbar work runs.
        activity.onResume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(activity.isFinishing());
        assertEquals("Camera permission was denied. Allow it in the app settings.", snackbarText(activity));
    }

    @Test
    public void aDenialShowsASnackbarWhoseActionOpensTheAppSettings() {
        // Any component will do; registering it with a filter for the app-details action, default
        // category and "package" scheme makes that intent resolve in Robolectric's package
        // manager.
        ComponentName settings = new ComponentName("com.android.settings", "com.android.settings.AppDetails");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(settings);
        IntentFilter filter = new IntentFilter(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("package");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(settings, filter);
        PermissionsActivity activity = launch();
        denyCamera(activity);
        assertEquals("Camera permission was denied. Allow it in the app settings.", snackbarText(activity));

        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        // The data is the "package:" scheme followed by the app's own package name, so the
        // settings page opens for this app.
        assertEquals("package:com.norvitro.micfibeauty", intent.getDataString());
    }

    @Test
    public void aSnackbarDismissedWithoutItsActionRefuses() {
        PermissionsActivity activity = launch();
        denyCamera(activity);

        // Ten seconds of looper time lets the snackbar time out and be dismissed without its
        // action being clicked, which the activity treats as a refusal.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(activity).getResultCode());
    }

    @Test
    public void goingBackRefuses() {
        PermissionsActivity activity = launch();
        // Back is handled like a refusal: the activity finishes with RESULT_FIRST_USER, the same
        // result as an ignored snackbar.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(activity).getResultCode());
    }
}
