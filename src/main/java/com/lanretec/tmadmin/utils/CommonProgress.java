package com.lanretec.tmadmin.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * One shared progress dialog for the whole app. It is kept in a static field so that
 * cancelProgress needs no context; a second showProgess replaces the dialog already showing.
 */
public class CommonProgress {

    private static ProgressDialog progressDialog;

    public static void showProgess(Context context, String message) {
        cancelProgress();
        // A finishing Activity can no longer show a window.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        // The dialog cannot be cancelled, so the screen stays blocked until cancelProgress runs.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    /**
     * Safe to call when no dialog is showing, and more than once.
     */
    public static void cancelProgress() {
        if (progressDialog != null) {
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                // the window of a finished Activity is already gone
                e.printStackTrace();
            }
            progressDialog = null;
        }
    }
}
