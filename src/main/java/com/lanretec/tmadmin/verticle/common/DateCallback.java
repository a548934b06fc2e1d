/*
 * Callback that receives the date a user set in a DatePicker, as year, month and day.
 */
package com.lanretec.tmadmin.verticle.common;

import android.widget.DatePicker;

public interface DateCallback {
    void populateSetDate(DatePicker view, int year, int month, int dayOfMonth);
}
