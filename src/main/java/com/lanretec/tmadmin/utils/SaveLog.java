package com.lanretec.tmadmin.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;

/**
 * Appends text to a file under external storage. It is called from catch blocks, so it never
 * throws.
 */
public class SaveLog {

    /**
     * @param folder   folder below the external storage root, e.g. "TMS/TmsAgent/Logs"
     * @param fileName file name with its own leading slash, e.g. "/CrashLogs"
     * @param text     text to append
     */
    public static void writeToFile(String folder, String fileName, String text) {
        FileWriter writer = null;
        try {
            File dir = new File(Environment.getExternalStorageDirectory(), folder);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            writer = new FileWriter(dir.getAbsolutePath() + fileName, true);
            writer.write(text + "\n");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
