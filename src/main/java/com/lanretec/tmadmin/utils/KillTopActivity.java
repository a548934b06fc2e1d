package com.lanretec.tmadmin.utils;

import android.content.Context;
import android.content.Intent;

/**
 * To kill the top activity of the application and to start new activity
 */
public class KillTopActivity {

    public static void start(Context context,Class<?> cls){
        Intent intent = new Intent(context, cls);
        // CLEAR_TOP finishes activities above an existing instance of cls instead of adding
        // another.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
}
