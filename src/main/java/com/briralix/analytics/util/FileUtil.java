/*
 * Reads and writes small line-based text files, mostly in the app's private files directory, and
 * finds the external storage root. writeLine opens a FileWriter in append or truncate mode and
 * writes the text plus a newline. readLine returns the lines of a file decoded as UTF-8. I/O
 * errors are printed and swallowed, so callers see at most a missing or partial result.
 */
package com.briralix.analytics.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class FileUtil {
    /**
     * Deletes only a regular file under getFilesDir and ignores directories and missing names. A
     * success is logged through Logger, which prints only in debug mode.
     */
    public static void removeFile(Context context, String fileName) {
        File file = new File(context.getFilesDir(), fileName);
        if (file.exists() && file.isFile()) {
            if (file.delete()) {
                Logger.i("remove file " + fileName);
            }
        }
    }

    /**
     * write a line into file.
     * 
     * @param context
     * @param fileName
     * @param line
     * @param append
     */
    public static void writeLine(Context context, String fileName, String line, boolean append) {
        // Resolves the private files directory, then delegates to the path-based overload.
        String path = context.getFilesDir().getPath();
        writeLine(path, fileName, line, append);
    }

    /**
     * write a line into file.
     * 
     * @param path
     * @param line
     * @param append
     */
    public static void writeLine(String path, String fileName, String line, boolean append) {
        File file = new File(path, fileName);
        FileWriter fw = null;
        BufferedWriter bw = null;
        try {
            // With append true the text goes to the end of the file; with false the file is
            // truncated first. The file is created if it is absent, but its parent folder must
            // already exist.
            fw = new FileWriter(file, append);
            bw = new BufferedWriter(fw);
            // Every call ends the text with "\n". A message that already ends in a newline, as
            // Logger's does, is therefore followed by a blank line.
            bw.write(line + Constants.EMPTY_STR + "\n");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                bw.close();
                fw.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static String getSDPath() {
        // Returns "" unless external storage is mounted. Logger takes that empty result to mean
        // there is nowhere to write.
        if (!android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            Log.e(Constants.TAG, "SDcard is not existed");
            return "";
        }
        return Environment.getExternalStorageDirectory().toString();
    }

    public static List<String> readLine(Context context, String fileName) {
        List<String> lines = new ArrayList<String>();
        File file = new File(context.getFilesDir(), fileName);
        // A missing path or a directory yields an empty list, not null.
        if (!file.exists() || !file.isFile()) {
            return lines;
        }
        String line;
        FileInputStream fis = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        try {
            fis = new FileInputStream(file);
            isr = new InputStreamReader(fis, "UTF-8");
            br = new BufferedReader(isr);
            while ((line = br.readLine()) != null) {
                lines.add(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                br.close();
                isr.close();
                fis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return lines;
    }

}
