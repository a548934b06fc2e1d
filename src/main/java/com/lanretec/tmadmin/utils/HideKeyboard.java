package com.lanretec.tmadmin.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class HideKeyboard {

	/**
	 * to hide the keybord
	 *
	 * @param view it changes View to InputMethodManager
	 * @param mContext Context of the activity
	 */
	public static void hideKeybord(View view, Context mContext)
	{
		try {
			InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
			// This throws when the context is not an Activity or nothing has focus. The exception
			// is swallowed and the keyboard stays shown.
			imm.hideSoftInputFromWindow(((Activity)mContext).getCurrentFocus().getWindowToken(), 0);
		}catch (Exception e){}
	}
}
