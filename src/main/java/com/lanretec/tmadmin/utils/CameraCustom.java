package com.lanretec.tmadmin.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * Takes one photo through the device's camera app and hands it back to the caller. It has no
 * layout of its own.
 * On RESULT_OK the result's extras hold the binders "isImage" (ObjectWrapperForBinder of a
 * Boolean) and "imageUri" (ObjectWrapperForBinder of the file:// Uri of the photo).
 */
public class CameraCustom extends Activity {

    private static final int CAPTURE_IMAGE = 1;
    private static final String IMAGE_URI = "imageUri";

    private Uri imageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the camera app is already open, so only the target is restored.
        if (savedInstanceState != null) {
            imageUri = savedInstanceState.getParcelable(IMAGE_URI);
            return;
        }
        File dir = new File(Environment.getExternalStorageDirectory(),
                Constants.PARENT_DIR + Constants.IMAGES_FOLDER);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File imageFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        imageUri = Uri.fromFile(imageFile);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, CAPTURE_IMAGE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(IMAGE_URI, imageUri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CAPTURE_IMAGE) {
            if (resultCode == RESULT_OK) {
                Bundle bundle = new Bundle();
                bundle.putBinder("isImage", new ObjectWrapperForBinder(Boolean.TRUE));
                bundle.putBinder("imageUri", new ObjectWrapperForBinder(imageUri));
                Intent intent = new Intent();
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
            } else {
                setResult(RESULT_CANCELED);
            }
            finish();
        }
    }
}
