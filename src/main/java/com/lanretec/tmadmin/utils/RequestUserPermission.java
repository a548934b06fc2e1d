package com.lanretec.tmadmin.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Asks for the storage permissions at runtime. No screen handles onRequestPermissionsResult, so
 * the state is always read again through verifyStoragePermissions.
 */
public class RequestUserPermission {

    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static final String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private Activity activity;
    /**
     * True once this instance has shown the request, so a later "no rationale" means the user
     * refused with "don't ask again" and not that nothing was asked yet.
     */
    private boolean isRequested = false;

    public RequestUserPermission(Activity activity) {
        this.activity = activity;
    }

    public boolean verifyStoragePermissions() {
        for (String permission : PERMISSIONS_STORAGE) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void providePermission() {
        isRequested = true;
        ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
    }

    /**
     * Asks again while the system still shows the prompt. After a refusal with "don't ask again"
     * the prompt no longer appears, so the app's settings screen is opened instead.
     */
    public void forceFullOpenPermission() {
        boolean showRationale = false;
        for (String permission : PERMISSIONS_STORAGE) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                showRationale = true;
            }
        }
        if (showRationale || !isRequested) {
            providePermission();
        } else {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivity(intent);
        }
    }
}
