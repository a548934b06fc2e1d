package com.lanretec.tmadmin.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

/**
 * File pickers started from an Activity. The open-ticket fragments keep their own copies (the
 * ChooseFile inner classes) because they start them through Fragment.startActivityForResult.
 * Request codes: 6 any file, 2 text, 3 doc, 4 gallery, 5 camera.
 */
public class ChooseFileFromStorage {

    public static void browseFile(Activity activity) {
        try {
            browse(activity, "*/*", "Select a File to Upload", 6);
        } catch (ActivityNotFoundException exception) {
            Toast.makeText(activity, "Please install a File Manager.",
                    Toast.LENGTH_SHORT).show();
        }
    }

    public static void browseTxt(Activity activity) {
        browse(activity, "text/plain", "Select TXT", 2);
    }

    public static void browseDoc(Activity activity) {
        browse(activity, "application/msword", "Select DOC", 3);
    }

    private static void browse(Activity activity, String type, String title, int requestCode) {
        Intent intent = new Intent();
        intent.setType(type);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent.setAction(Intent.ACTION_GET_CONTENT);

            activity.startActivityForResult(Intent.createChooser(intent, title), requestCode);
        } else {
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    public static void browseGallery(Activity activity) {
        // The gallery uses ACTION_GET_CONTENT on every API level.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, 4);
    }

    public static void openCamera(Activity activity) {
        Intent intent = new Intent(activity, CameraCustom.class);
        activity.startActivityForResult(intent, 5);
    }
}
