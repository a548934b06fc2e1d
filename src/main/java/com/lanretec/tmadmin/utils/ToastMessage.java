/*
 * Shows a toast with either the default short duration or a caller-given duration. A null message
 * is replaced with a fixed placeholder, so Toast.makeText always receives text.
 */
package com.lanretec.tmadmin.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastMessage {
	private static final String DEFAULT_MESSAGE = "MESSAGE COULD NOT BE NULL";
    private static final String UN_EXPECTED_MESSAGE = "UN-EXPECTED MESSAGE";
	private static final String TAG = "ToastMessage";

	/**
	 * A null message becomes DEFAULT_MESSAGE; any other string passes through unchanged.
	 */
	private static String initializeMessage(String message) {
		String msg;
		try {
			msg = message;
			if (msg == null) msg = DEFAULT_MESSAGE;
		} catch (Exception ex) {
            Logger.error(TAG, ex);
			msg = UN_EXPECTED_MESSAGE;
		}
		return msg;
	}

	public static void show(Context context, String message) {
		Toast.makeText(context, initializeMessage(message), Toast.LENGTH_SHORT).show();
	}

	/**
	 * duration goes straight to Toast.makeText, for example Toast.LENGTH_LONG.
	 */
	public static void show(Context context, String message, int duration) {
		Toast.makeText(context, initializeMessage(message), duration).show();
	}
}
