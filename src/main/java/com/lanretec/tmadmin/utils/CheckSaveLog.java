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
        // Folder and file name repeat Constants.PARENT_DIR + LOG_FOLDER and LOG_FILE_NAME, so keep
        // them in step.
        if (saveCrashLog)
            SaveLog.writeToFile("TMS/TmsAgent/Logs", "/CrashLogs", log);
    }
}
