/*
 * Stores and reads string, int and boolean values in one private preferences file,
 * "ticketManagement", which each method opens afresh from the given Context. Writers put all
 * values on one editor before persisting them. Readers return "", 0, false or a caller-given
 * default when a key is absent. clearSharedPreference wipes every key; clearSharedPreferenceByKey
 * removes one.
 */
package com.lanretec.tmadmin.utils;

import android.content.Context;
import android.content.SharedPreferences;

/*
* This class is used to save data in SharedPreferencesData.
*  Here, private mode of preference is used..
*/

public class SharedPreferencesData {
    /**
     * apply queues an asynchronous disk write, while commit writes synchronously and returns once
     * the value is stored.
     */
    public static void saveSharedPreference(Context context, String key, String value) {

        SharedPreferences preferences = context.getSharedPreferences("ticketManagement", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
        editor.commit();
    }

    /**
     * Keys and values are paired by position, so value must be at least as long as key. Example:
     * {"token","orgId"} with {"t1","o1"} stores token=t1 and orgId=o1. If a key appears twice, the
     * later value wins.
     */
    public static void saveSharedPreference(Context context, String[] key, String[] value) {
        SharedPreferences preferences = context.getSharedPreferences("ticketManagement", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        int count = 0;
        for (String keySplit : key) {
            editor.putString(keySplit, value[count]);
            count++;
        }
        editor.apply();
        editor.commit();
    }

    /**
     * Same positional pairing as the string array version, storing ints.
     */
    public static void saveSharedPreferenceInt(Context context, String[] key, int[] value) {
        SharedPreferences preferences = context.getSharedPreferences("ticketManagement", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        int count = 0;
        for (String keySplit : key) {
            editor.putInt(keySplit, value[count]);
            count++;
        }
        editor.apply();
        editor.commit();
    }

    /**
     * Same positional pairing, storing booleans.
     */
    public static void saveSharedPreferenceBoolean(Context context, String[] key, boolean[] value) {
        SharedPreferences preferences = context.getSharedPreferences("ticketManagement", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        int count = 0;
        for (String keySplit : key) {
            editor.putBoolean(keySplit, value[count]);
            count++;
        }
        editor.apply();
        editor.commit();
    }

    public static String getSharedPrefStringValue(Context context, String key) {
        SharedPreferences pref = context.getSharedPreferences("ticketManagement", Context.MODE_PRIVATE);
        // An absent key yields "" rather than null, so LoginActivity and the services see a
        // missing token or orgId as an empty string.
        String value = pref.getString(key, "");
        return value;
    }

    public static int getSharedPrefIntValue(Context context, String key) {

        SharedPreferences pref = context.getSharedPreferences("ticketManagement", Context.MODE_PRIVATE);
        // An absent key yields 0, which cannot be told apart from a stored 0.
        int value = pref.getInt(key, 0);

        return value;
    }

    /**
     * Delegates with false as the default for an absent key.
     */
    public static Boolean getSharedPrefBoolaenValue(Context context, String key) {
        return getSharedPrefBoolaenValue(context, key, false);
    }

    public static Boolean getSharedPrefBoolaenValue(Context context, String key, boolean defaultValue) {
        SharedPreferences pref = context.getSharedPreferences("ticketManagement", Context.MODE_PRIVATE);
        return pref.getBoolean(key, defaultValue);
    }

    public static void clearSharedPreferenceByKey(Context context,String key){

        SharedPreferences pref = context.getSharedPreferences("ticketManagement", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove(key);
        // commit removes the key synchronously before returning.
        editor.commit();

    }

    public static void clearSharedPreference(Context context) {
        SharedPreferences pref = context.getSharedPreferences("ticketManagement", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // Removes every key in the file, including the token, userId, orgId and moduleAccess
        // written at login.
        editor.clear();
        editor.commit();
    }

}
