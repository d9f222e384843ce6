/*
 * Static logging helpers that send messages to Logcat and, when MyApplication.isLogEnabled()
 * allows, append them as timestamped lines to a daily text file in an "sbgc" folder on external
 * storage. The LOG* methods route differently: LOGE, LOGV and the two-argument LOGD write to the
 * file, while LOGI, LOGW and LOGD with a cause go only to Logcat. appendFileLog gets its file from
 * getFile, which caches it in the static logFile on first use. deleteOldLogfiles removes files in
 * that folder whose name date is not today, and printStackTrace logs a throwable and each of its
 * causes through LOGE.
 */
package ru.lanriza.basecambgc32.utils;

import android.os.Environment;
import android.support.annotation.NonNull;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import ru.lanriza.basecambgc32.app.MyApplication;

/**
 * Helper methods for logging.
 */
public class LogUtils {
    private static final String LOG_DIR = "sbgc";
    private static final String LOG_PREFIX = "bgc_";
    private static final int LOG_PREFIX_LENGTH = LOG_PREFIX.length();
    /**
     * Upper bound for the whole tag, prefix included.
     */
    private static final int MAX_LOG_TAG_LENGTH = 23;

    /**
     * Create a log tag with a limited length that has the given prefix and suffix.
     *
     * @param str Suffix for the log tag.
     * @returns Log tag with the given suffix.
     */
    public static String makeLogTag(String str) {
        // With the 4-character prefix a suffix may have 19 characters; a longer one is cut to its
        // first 18, so a 25-character class name gives a 22-character tag.
        if (str.length() > MAX_LOG_TAG_LENGTH - LOG_PREFIX_LENGTH) {
            return LOG_PREFIX + str.substring(0, MAX_LOG_TAG_LENGTH - LOG_PREFIX_LENGTH - 1);
        }
        return LOG_PREFIX + str;
    }

    /**
     * Create a log tag for a given class, prefix, and suffix.
     *
     * @param cls Class for which to create a log tag.
     * @returns Log tag.
     */
    public static String makeLogTag(Class cls) {
        return makeLogTag(cls.getSimpleName());
    }

    public static void LOGD(final String tag, String message) {
        appendFileLog("D", tag, message, null);
        // The file line above is written whatever the tag's loggable level is; only the Logcat
        // output is gated by it.
        if (Log.isLoggable(tag, Log.DEBUG)) {
            Log.d(tag, message);
        }
    }

    /**
     * This variant with a cause writes only to Logcat, never to the log file.
     */
    public static void LOGD(final String tag, String message, Throwable cause) {
        if (Log.isLoggable(tag, Log.DEBUG)) {
            Log.d(tag, message, cause);
        }
    }

    /**
     * Verbose messages go only to the file, so nothing is recorded when file logging is off.
     */
    public static void LOGV(final String tag, String message) {
        appendFileLog("V", tag, message, null);
    }

    public static void LOGV(final String tag, String message, Throwable cause) {
        appendFileLog("V", tag, message, cause);
    }

    /**
     * Info and warning messages skip both the file and the isLoggable check.
     */
    public static void LOGI(final String tag, String message) {
           Log.i(tag, message);
    }

    public static void LOGI(final String tag, String message, Throwable cause) {
           Log.i(tag, message, cause);
    }

    public static void LOGW(final String tag, String message) {
            Log.w(tag, message);
    }

    public static void LOGW(final String tag, String message, Throwable cause) {
            Log.w(tag, message, cause);
    }

    public static void LOGE(final String tag, String message) {
        appendFileLog("E", tag, message, null);
            Log.e(tag, message);
    }

    public static void LOGE(final String tag, String message, Throwable cause) {
        appendFileLog("E", tag, message, cause);
            Log.e(tag, message, cause);
    }

    /**
     * Not instantiable; every member is static.
     */
    private LogUtils() {
    }


    public static void deleteOldLogfiles(){
        File externalStorageDirectory = Environment.getExternalStorageDirectory();
        // Same folder that getFile creates and writes into.
        File dir = new File(externalStorageDirectory.getAbsolutePath()+"/"+LOG_DIR);
        if(!dir.exists()){
            return;
        }
        String logPrefix = "log";
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd");
        Date nowDate =new Date();


        try {
            // listFiles can return null when the folder can't be read; the resulting exception
            // lands in the outer catch.
            File[] files = dir.listFiles();
            for(int i=0;i<files.length;i++){
                File file = files[i];
                try {
                    // Reads the characters after "log" and one separator, as many as the date
                    // pattern has (10), matching the names getFile builds; a name that is too
                    // short or won't parse throws, and the empty catch keeps that file.
                    Date date = dateFormat.parse(file.getName().substring(logPrefix.length() + 1, logPrefix.length() + dateFormat.toPattern().length() + 1));
                    // Compares calendar days in the default time zone, so a file dated any other
                    // day, earlier or later, is deleted.
                    if (!removeTime(date).equals(removeTime(nowDate))) {// delete old file
                        file.delete();
                    }
                }catch (Exception ex){
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Truncates to local midnight so that two instants on the same day compare equal.
     */
    public static Date removeTime(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /**
     * Cached file shared by all calls to getFile; stays null until the first line is written with
     * logging enabled.
     */
    static File logFile;
    public static void appendFileLog(String type,String tag,String message,Throwable cause){
        if(!MyApplication.isLogEnabled()){
            return;
        }
        // One Date serves both the file name and the line's timestamp, so they agree.
        Date date =new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

        // This local hides the static field of the same name; getFile still fills that field.
        File logFile = getFile(date);
        // Append mode, and try-with-resources closes the file after each line, so no handle stays
        // open between calls.
        try (BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true))) {
            // Timestamp, level letter, tag, message, then the stack trace, which is empty when
            // cause is null and adds further lines when it is set.
            buf.append(format.format(date) + " " + type + " " + tag + " " + message + " " + Log.getStackTraceString(cause));
            buf.newLine();
            buf.flush();
        }catch (IOException ex){
            // Write failures go to Logcat only and never reach the caller.
            Log.e("LogFile",ex.getMessage(),ex);
        }
    }

    @NonNull
    private static File getFile(Date date) {
        // Once cached, this file is returned even after the date changes, so the process keeps
        // writing to the file named for its first logged day.
        if(logFile!=null){
            return logFile;
        }
        String logPrefix = "log";
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd");
        File externalStorageDirectory = Environment.getExternalStorageDirectory();
        File dir = new File(externalStorageDirectory.getAbsolutePath()+"/"+LOG_DIR);
        if(!dir.exists()){
            // mkdir creates just this one level, and its result is not checked.
            dir.mkdir();
        }
        String nowDateStr = "_"+dateFormat.format(date);

        // Name is "log", an underscore, the date as yyyy_MM_dd and ".txt", the layout
        // deleteOldLogfiles parses back.
        logFile = new File(externalStorageDirectory.getAbsolutePath()+"/"+LOG_DIR+"/"+logPrefix+nowDateStr+".txt");
        if(!logFile.exists()){
            try {
                // If creation fails the file is still cached and returned; FileWriter later tries
                // to create it again.
                logFile.createNewFile();
            }catch (IOException ex){
                Log.e("LogFile",ex.getMessage(),ex);
            }
        }
        return logFile;
    }

    public static void printStackTrace(Throwable ex){
        printStackTrace("Main",ex);
    }
    public static void printStackTrace(String tag,Throwable ex){
        ex.printStackTrace();
        // Logged under the fixed tag "LogFile", with the caller's tag and the message inside the
        // text.
        LOGE("LogFile", "printStackTrace(" + tag + "," + ex.getMessage() + ")",ex);
        Throwable cause = ex.getCause();
        if(cause!=null){
            // Recurses down the cause chain, adding ",cause" at each level, so the third throwable
            // in a chain is logged as "tag,cause,cause".
            printStackTrace(tag + ",cause",cause);
        }
    }
}
