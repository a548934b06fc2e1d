package com.lanretec.tmadmin.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class Keyboard {
    /**
     * to hide the key-board
     *
     * @param ctx Context
     * which will change the view to InputMethodManager
     */
    public static void hide(Context ctx, View v) {
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the given view's window token, so the context need not be an Activity.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

}
