/*
 * Runs a permission request for a caller and reports the outcome as its result code. onCreate
 * checks the requested permissions and either finishes at once or asks for the missing ones, going
 * through a rationale snackbar first when the system advises it; a refusal leads to a snackbar
 * that offers the app's settings screen. The awaitingResult flag tells onResume whether an answer
 * is still pending; while it is false, each resume checks again and either finishes with success
 * or asks again. Each request narrows the permissions field to the ones still missing.
 */
package com.norvitro.micfibeauty;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

public class PermissionsActivity extends AppCompatActivity {

    /**
     * True while the system dialog or the rationale snackbar is pending; false once the user has
     * been sent to the settings screen.
     */
    boolean awaitingResult;
    String[] permissions;
    String permissionDesc;

    /**
     * The caller receives result code 0 when every permission is granted, and RESULT_FIRST_USER
     * otherwise: when the snackbar is dismissed without its action, or the user goes back.
     */
    public static void launch(Activity activity, int requestCode, String permissionDesc, String... permissions) {
        Intent intent = new Intent(activity, PermissionsActivity.class);
        intent.putExtra("permissionDesc", permissionDesc);
        intent.putExtra("permissions", permissions);
        activity.startActivityForResult(intent, requestCode);
    }

    private void showPermissionSnackbar(final boolean canRequest) {
        // The first text is used when a request can still be made and the second when only
        // settings remain; an empty or null description becomes "Necessary".
        String msg = String.format(getString(canRequest ? R.string.permission_desc_text1 : R.string.permission_desc_text2), TextUtils.isEmpty(permissionDesc) ? "Necessary" : permissionDesc);
        Snackbar snackbar = Snackbar.make(this.getWindow().getDecorView(), msg, Snackbar.LENGTH_LONG);
        snackbar.setAction(R.string.settings, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the settings path clears awaitingResult, so onResume checks again when the
                // user returns from it; the system dialog answers in onRequestPermissionsResult.
                awaitingResult = canRequest;
                if (canRequest)
                    ActivityCompat.requestPermissions(PermissionsActivity.this, permissions, 100);
                else
                    openAppSettings();
            }
        });
        snackbar.addCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar transientBottomBar, int event) {
                // Clicking the action dismisses with DISMISS_EVENT_ACTION, so only a timeout,
                // swipe or replacement ends the activity as a refusal.
                if (event != Snackbar.Callback.DISMISS_EVENT_ACTION) {
                    // User has not accepted permission
                    setResult(Activity.RESULT_FIRST_USER);
                    finish();
                }
            }
        });
        snackbar.show();
    }

    /**
     * An empty array returns false, which covers an interrupted request; {GRANTED, DENIED} also
     * returns false.
     */
    private boolean allGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED)
                return false;
        }
        return grantResults.length > 0;
    }

    /**
     * An empty array passes the loop and returns true.
     */
    private boolean hasAllPermissions(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    /**
     * Keeps the requested order, so the first missing permission is the one the rationale check in
     * requestMissingPermissions looks at.
     */
    private String[] getMissingPermissions() {
        List<String> missingPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
                missingPermissions.add(permission);
        }
        String[] permissions = new String[missingPermissions.size()];
        missingPermissions.toArray(permissions);
        return permissions;
    }

    /**
     * Callers reach this only when at least one permission is missing, so permissions[0] exists;
     * only that first one decides whether to show the rationale.
     */
    private void requestMissingPermissions() {
        permissions = getMissingPermissions();
        awaitingResult = true;
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]))
            showPermissionSnackbar(true);
        else
            ActivityCompat.requestPermissions(PermissionsActivity.this, permissions, 100);
    }

    private void openAppSettings() {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        // When no activity can handle the settings intent, nothing starts and the activity stays
        // open.
        if (intent.resolveActivity(getPackageManager()) != null)
            startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 0 is also the code an activity left by back returns, so refusal is set until a grant.
        setResult(Activity.RESULT_FIRST_USER);
        permissions = getIntent().getStringArrayExtra("permissions");
        permissionDesc = getIntent().getStringExtra("permissionDesc");
        if (hasAllPermissions(permissions)) {
            setResult(0); // all permissions granted
            finish();
        } else {
            requestMissingPermissions();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 100 is the code passed to every requestPermissions call here; a denial or empty answer
        // offers settings instead of asking again.
        if (requestCode == 100 && allGranted(grantResults)) {
            setResult(0); // all permissions granted
            finish();
        } else {
            showPermissionSnackbar(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This also runs right after onCreate, which by then has either finished or set
        // awaitingResult, so the first resume does not ask twice.
        if (!awaitingResult && !hasAllPermissions(permissions)) {
            requestMissingPermissions();
        } else if (!awaitingResult && hasAllPermissions(permissions)) {
            setResult(0); // all permissions granted
            finish();
        }
    }

}
