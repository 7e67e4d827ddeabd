/*
 * Checks and requests groups of Android runtime permissions, each group chosen by an integer code
 * from Constant. CheckPermission reports whether every permission in a group is held.
 * TakePermission calls CheckPermission first and returns at once if it is true. Otherwise it asks
 * through ActivityCompat.requestPermissions, opens a system settings screen with
 * startActivityForResult, or shows a dialog that leads there. In every path the group code is
 * passed as the request code, so the activity's result callback can tell which group answered.
 */
package com.valneza.enjaycrm.singleton;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import com.valneza.enjaycrm.custom.AlertDialogCustom;

public class AskPermission {

    /**
     * Private, so instances come only from getInstance; the class has no fields, so any instance
     * behaves the same.
     */
    private AskPermission() {
    }

    /**
     * Builds a fresh object on every call instead of returning a shared one, which does no harm
     * because there is no state to share.
     */
    public static AskPermission getInstance() {
        return new AskPermission();
    }

    // Check for permissions
    public boolean CheckPermission(Context context, int WhichPermission) {
        // Verify that the Context is available
        if (context == null)
            return false;

        // Stays false when the code matches no case, when any permission in the group is denied,
        // or when the unknown-sources setting cannot be read.
        boolean permissionGranted = false;

        switch (WhichPermission) {
            // Gallery storage
            case Constant.PERMISSION_STORAGE:
                if ((ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
                    permissionGranted = true;
                    break;
                }
                break;
            // Call log and calling
            case Constant.PERMISSION_CALL:
                // All three must be granted. For example, with call log and phone state allowed
                // but CALL_PHONE denied, the result is false and TakePermission asks for the whole
                // group again.
                if ((ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED) &&
                        (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) &&
                        (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED)) {
                    permissionGranted = true;
                    break;
                }
                break;
            // Contacts
            case Constant.PERMISSION_CONTACT:
                // Read and write contacts are both needed; holding only one gives false.
                if ((ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) &&
                        (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED)) {
                    permissionGranted = true;
                    break;
                }
                break;
            // Location
            case Constant.PERMISSION_LOCATION:
                // Fine and coarse location must both be granted for true.
                if ((ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) &&
                        (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                    permissionGranted = true;
                    break;
                }
                break;
            // Camera
            case Constant.PERMISSION_CAMERA:
                if ((ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)) {
                    permissionGranted = true;
                    break;
                }
                break;
            // Floating view (draw over other apps)
            case Constant.PERMISSION_DISPLAYOVER:
                // From API 23, drawing over other apps is a special setting read with
                // canDrawOverlays instead of checkSelfPermission; below that, the manifest
                // permission is checked.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.canDrawOverlays(context)) {
                        permissionGranted = true;
                        break;
                    }
                } else {
                    if ((ActivityCompat.checkSelfPermission(context, Manifest.permission.SYSTEM_ALERT_WINDOW) == PackageManager.PERMISSION_GRANTED)) {
                        permissionGranted = true;
                        break;
                    }
                }
                break;
            // Upload (camera and storage)
            case Constant.PERMISSION_STORAGE_CAMERA:
                // Combines the camera and gallery checks, and both must pass.
                if ((ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) &&
                        (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
                    permissionGranted = true;
                    break;
                }
                break;
            // Microphone
            case Constant.PERMISSION_RECORD_AUDIO:
                // Only RECORD_AUDIO is consulted, so the result follows that single permission.
                if ((ActivityCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) &&
                        (ActivityCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)) {
                    permissionGranted = true;
                    break;
                }
                break;
            // Installation from unknown sources
            case Constant.PERMISSION_ACTION_MANAGE_UNKNOWN_APP_SOURCE:
                try {
                    // From API 26, install rights are granted per app. Older versions read the
                    // global unknown-sources setting.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        permissionGranted = context.getPackageManager().canRequestPackageInstalls();
                        break;
                    }
                    // Below API 26, the global secure setting equal to 1 means installs from
                    // unknown sources are allowed; any other value leaves the result false.
                    if (Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS) == 1) {
                        permissionGranted = true;
                        break;
                    }
                } catch (Settings.SettingNotFoundException e) {
                    // If the setting does not exist, the exception is logged and false is
                    // returned.
                    e.printStackTrace();
                }
                break;
        }
        return permissionGranted;
    }

    // Take Permissions
    public void TakePermission(final Activity context, int WhichPermission) {
        // Verify that the Context is available
        if (context == null)
            return;

        // Check if the permission is already granted
        boolean permissionAlreadyGranted = CheckPermission(context, WhichPermission);
        // A granted group needs no request, so no dialog or settings screen appears. The literal
        // codes below match no case in CheckPermission, so they always get past this check, even
        // when their permissions are already held.
        if (permissionAlreadyGranted) {
            return;
        }

        // Set by each case that uses the runtime dialog; the cases that open settings or a custom
        // dialog return early and never read it.
        String[] PermissionsToRequest = null;

        switch (WhichPermission) {
            // Camera
            case Constant.PERMISSION_CAMERA:
            // A second, literal code for the camera group. Case labels must be distinct, so it
            // differs from every named constant in this switch, and it is handed back unchanged as
            // the request code.
            case 60:
                // Both branches build the same array, so the rationale result does not change what
                // is requested.
                if (ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.CAMERA)) {
                    PermissionsToRequest = new String[]{Manifest.permission.CAMERA};
                    break;
                } else {
                    PermissionsToRequest = new String[]{Manifest.permission.CAMERA};
                    break;
                }
            // Gallery storage
            case Constant.PERMISSION_STORAGE:
            // Literal alias for the gallery group, handled like the named code.
            case 10:
                if (ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    PermissionsToRequest = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
                    break;
                } else {
                    PermissionsToRequest = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
                    break;
                }
            // Call log and calling
            case Constant.PERMISSION_CALL:
            // Literal alias for the call group; all three permissions are requested together,
            // including any already granted.
            case 20:
                if (ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.READ_CALL_LOG) &&
                        ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.READ_PHONE_STATE) &&
                        ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.CALL_PHONE)) {
                    PermissionsToRequest = new String[]{Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.CALL_PHONE};
                    break;
                } else {
                    PermissionsToRequest = new String[]{Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.CALL_PHONE};
                    break;
                }
            // Contacts
            case Constant.PERMISSION_CONTACT:
            // Literal alias for the contacts group.
            case 40:
                if (ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.READ_CONTACTS) &&
                        ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.WRITE_CONTACTS)) {
                    PermissionsToRequest = new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
                    break;
                } else {
                    PermissionsToRequest = new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
                    break;
                }
            // Location
            case Constant.PERMISSION_LOCATION:
                // Location has no literal alias, so only the named constant reaches this request.
                if (ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.ACCESS_FINE_LOCATION) &&
                        ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    PermissionsToRequest = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
                    break;
                } else {
                    PermissionsToRequest = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
                    break;
                }

            // Floating view (draw over other apps)
            case Constant.PERMISSION_DISPLAYOVER:
            case 70:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.canDrawOverlays(context)) {
                        // From API 23 there is no runtime dialog for this. The user is sent to
                        // this app's overlay settings page, and the outcome arrives in
                        // onActivityResult under the same code, where CheckPermission can read
                        // canDrawOverlays again.
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
                        context.startActivityForResult(intent, WhichPermission);
                    }
                    // Returns even when overlays are already allowed, so no runtime request ever
                    // follows for this code on API 23 and above.
                    return;
                } else {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.SYSTEM_ALERT_WINDOW)) {
                        PermissionsToRequest = new String[]{Manifest.permission.SYSTEM_ALERT_WINDOW};
                        break;
                    } else {
                        PermissionsToRequest = new String[]{Manifest.permission.SYSTEM_ALERT_WINDOW};
                        break;
                    }
                }
            // Upload (storage and camera)
            case Constant.PERMISSION_STORAGE_CAMERA:
                // The rationale tests are negated here, unlike the other cases, but both branches
                // request storage then camera in that order.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.READ_EXTERNAL_STORAGE) &&
                        !ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.CAMERA)) {
                    PermissionsToRequest = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
                    break;
                } else {
                    PermissionsToRequest = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
                    break;
                }

            // Microphone
            case Constant.PERMISSION_RECORD_AUDIO:
                if (ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.RECORD_AUDIO)) {
                    PermissionsToRequest = new String[]{Manifest.permission.RECORD_AUDIO};
                    break;
                } else {
                    PermissionsToRequest = new String[]{Manifest.permission.RECORD_AUDIO};
                    break;
                }

            // Installation from unknown sources
            case Constant.PERMISSION_ACTION_MANAGE_UNKNOWN_APP_SOURCE:
                // Shows an explanation first. The method returns at once, and a settings screen
                // opens only after the user presses the positive button.
                AlertDialogCustom.showWarningDialog(context, "SETTINGS", "CANCEL",
                        "Allow Installation from Unknown Sources is Denied", "For security , your phone is set to block installation of apps obtained from unknown sources.\n" +
                                " Click SETTINGS and enable it to proceed.", false, new AlertDialogCustom.VolleyResponseListener() {
                            @Override
                            public void positiveClickListener() {
                                try {
                                    // On API 26 and above, missing per-app install rights open
                                    // this app's unknown-sources page. Otherwise the global
                                    // setting is read, and if it is not 1 the general security
                                    // settings open.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !context.getPackageManager().canRequestPackageInstalls()) {
                                        context.startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse(String.format("package:%s", context.getPackageName()))), WhichPermission);
                                    } else if (Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS) != 1) {
                                        context.startActivityForResult(new Intent(Settings.ACTION_SECURITY_SETTINGS), WhichPermission);
                                    }
                                } catch (Exception e) {
                                    // A missing setting or a failed launch is logged, and the
                                    // dialog is still closed below.
                                    e.printStackTrace();
                                }
                                // Dismissed whether or not a settings screen was launched.
                                AlertDialogCustom.dismissDialog(context);
                            }

                            @Override
                            public void negativeClickListener() {
                                AlertDialogCustom.dismissDialog(context);
                            }
                        });
                // Returns so the runtime request below is skipped; any answer comes through
                // onActivityResult, not onRequestPermissionsResult.
                return;
        }

        // Unknown request codes request nothing
        if (PermissionsToRequest == null)
            return;


        // Try to request permissions
        ActivityCompat.requestPermissions(context, PermissionsToRequest, WhichPermission);
    }

}
