/*
 * Wraps android.util.Log so each message gets two elapsed-time tags, goes to the system log, and
 * is also kept in an in-memory buffer with a wall-clock prefix. Once the buffer holds more than
 * 300 lines, or when flush is called, it is written to a rotating log file in the app folder and
 * cleared. Every buffer change and read-out locks mSyncObj, so threads can log while toStringData
 * copies the buffer.
 */
package com.obnevo.puzzlebook;

import android.os.SystemClock;

import androidx.annotation.NonNull;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

public class Log {
    public static final int ASSERT = 7;

    public static final int DEBUG = 3;

    public static final int ERROR = 6;

    public static final int INFO = 4;
    public static final int VERBOSE = 2;
    public static final int WARN = 5;
    /**
     * Both clocks start at class load: startTime is the base for the first tag, and CTM_LAST is
     * the base for the second tag, measured since the previous message.
     */
    private static long startTime = SystemClock.elapsedRealtime();
    private static long CTM_LAST = SystemClock.elapsedRealtime();
    public static Vector<String> mLogData = new Vector<String>();
    public static SimpleDateFormat sdf = new SimpleDateFormat("'['dd-MM-yy HH:mm:ss.SSS']: '", Locale.getDefault());
    private static void addLogData(String data) {
        addLogData(data, false);
    }
    @NonNull
    private static synchronized String addTimeTag(final String log) {
        long elapsedTime = SystemClock.elapsedRealtime() - startTime;
        int seconds = (int) (elapsedTime / 1000);
        int ms = (int) (elapsedTime - 1000 * seconds);
        long elapsedTime2 = SystemClock.elapsedRealtime() - CTM_LAST;
        CTM_LAST = SystemClock.elapsedRealtime();
        int seconds2 = (int) (elapsedTime2 / 1000);
        int ms2 = (int) (elapsedTime2 - 1000 * seconds2);
        return String.format(Locale.getDefault(), "[%04ds:%03dms], [%02ds:%03dms]:  ", seconds, ms, seconds2, ms2) + log;
    }
    private static String formatNow() {
        // SimpleDateFormat keeps internal state while formatting, so calls lock the shared
        // instance.
        synchronized (sdf) {
            return sdf.format(Calendar.getInstance().getTime());
        }
    }
    public static void av(String tag, String log) {
        v("AV_"+tag, log);
    }
    public static void d(final String tag, final String msg) {
        String str = addTimeTag(msg);
        android.util.Log.d(tag, str);
        addLogData("" + formatNow() + str);
    }
    public static void e(final String tag, final String msg) {
        String str = addTimeTag(msg);
        android.util.Log.e(tag, str);
        addLogData("" + formatNow() + str);
    }
    public static void flush() {
        addLogData("flush", true);
    }
    public static void i(final String tag, final String msg) {
        String str = addTimeTag(msg);
        android.util.Log.i(tag, str);
        addLogData("" + formatNow() + str);
    }
    public static int millisecondsFromStart() {
        return (int) (SystemClock.elapsedRealtime() - startTime);
    }
    public static void q(String msg) {
        if ( Game.isDebug ) {
            v(Game.TAG, msg);
        }
    }

    public static String toStringData() {
        String result = "";
        // Lines are joined with "\r\n" here, while the file write below joins them with "\n".
        synchronized (mSyncObj) {
            for (int i = 0; i < mLogData.size(); i++)
                result += mLogData.get(i) + "\r\n";
        }
        return result;
    }
    public static void v(final String tag, final String msg) {
        // Verbose messages go to the system log at info level.
        String str = addTimeTag(msg);
        android.util.Log.i(tag, str);
        addLogData("" + formatNow() + str);
    }
    public static void w(final String tag, final String msg, Throwable tr) {
        String str = addTimeTag(msg);
        android.util.Log.w(tag, str, tr);
        addLogData("" + formatNow() + str);
    }

    private static final Object mSyncObj = new Object();
    private static void addLogData(String data, boolean flush) {
        synchronized(mSyncObj) {
            try {
                // Writing happens before the current line is added, so that line starts the fresh
                // buffer. For flush, the "flush" text itself becomes the first line of the next
                // buffer.
                if ( mLogData.size() > 300 || flush ) {
                    String sData = "";
                    for (Iterator<String> iterator = mLogData.iterator(); iterator.hasNext(); )
                        sData += iterator.next() + "\n";
                    // If the app folder is missing, the buffered lines are still cleared and never
                    // written.
                    if ( DBUtil.appFolder(Game.Instance).exists() ) {
                        File logfile = new File(DBUtil.appFolder(Game.Instance), "/log/data.log_01.64");
                        // Rotation by size: above 2,000,000 bytes the file is overwritten, and
                        // between 500,000 and 2,000,000 it is renamed to the _02 file, replacing
                        // any earlier one, before a new file is started. Otherwise the lines are
                        // appended.
                        if ( logfile.exists() && logfile.length() > 2*1000*1000 ) {
                            DBUtil.writeToAppfolderFileLog(sData, "data.log_01.64", false);
                        } else if ( logfile.exists() && logfile.length() > 0.5 * 1000 * 1000 ) {
                            File logfile02 = new File(DBUtil.appFolder(Game.Instance), "/log/data.log_02.64");
                            if ( logfile02.exists() ) logfile02.delete();
                            logfile.renameTo(logfile02);
                            DBUtil.writeToAppfolderFileLog(sData, "data.log_01.64", false);
                        } else {
                            DBUtil.writeToAppfolderFileLog(sData, "data.log_01.64", true);
                        }
                    }
                    mLogData.clear();
                }
                mLogData.add(data);
            } catch ( Exception e ) {
                System.out.println(e);
            }
        }
    }
    public static void e(final String tag, final String msg, Throwable tr) {
        // The stack trace is appended frame by frame, and the same text goes to the error tracker
        // and the buffer.
        String str = addTimeTag(msg) + "\r\n";
        StackTraceElement[] trc_arr = tr.getStackTrace();
        StringBuilder sbuilder = new StringBuilder(str);
        for ( int i = 0; i < trc_arr.length; i++ ) {
            sbuilder.append("\r\n").append(trc_arr[i]);
        }
        str = sbuilder.toString();
        android.util.Log.e(tag, str, tr);
        Game.sendErrorTrackEvent(str, tr);
        addLogData("" + formatNow() + str);
    }
}
