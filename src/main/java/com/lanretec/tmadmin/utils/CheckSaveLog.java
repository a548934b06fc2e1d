package com.lanretec.tmadmin.utils;

import android.content.Context;

/**
 * Saves crash logs to the device when log saving is enabled
 */
public class CheckSaveLog {

    /**
     * writes the exception details to the crash log file if log saving is enabled
     * @param context
     * @param log
     */
    public static void checkToWriteFile(Context context,String log){
        boolean saveCrashLog = SharedPreferencesData.getSharedPrefBoolaenValue(context, "saveLogStatus");
        if (saveCrashLog)
            SaveLog.writeToFile(Constants.PARENT_DIR + Constants.LOG_FOLDER, Constants.LOG_FILE_NAME, log);
    }
}
