/*
 * Logging and timing helpers that do nothing unless Constants.DEBUG is true. Text messages go
 * through Logger, tagged or untagged, at debug or error level, and null or empty messages are
 * dropped first. Timing uses Log.e with one shared startTime. fileLog appends timestamped lines to
 * a file under the external storage directory.
 */
package com.selvavik.hotel.utility;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.log.logger.Logger;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Debug {

    public static void error(String tage, String text) {
        if (Constants.DEBUG && text != null && !TextUtils.isEmpty(text)) {
            Logger.t(tage).e(text);
        }
    }

    public static void error(String text) {
		if (Constants.DEBUG && text != null && !TextUtils.isEmpty(text)) {
            Logger.e(text);
        }
    }

    public static void log(String tag, String log) {
        if (Constants.DEBUG && log != null && !TextUtils.isEmpty(log)) {
            Logger.t(tag).d(log);
        }
    }

    public static void log(String log) {
		if (Constants.DEBUG && log != null && !TextUtils.isEmpty(log)) {
            Logger.d(log);
        }
    }

    /**
     * Only the format string is checked; for example, log("Net", "%d rooms", 3) logs "3 rooms"
     * under the tag Net.
     */
    public static void log(String tage, String format, Object... args) {
        if (Constants.DEBUG && format != null && !TextUtils.isEmpty(format)) {
            Logger.t(tage).d(String.format(format, args));
        }
    }

    public static void json(String tage, String json) {
        if (Constants.DEBUG && json != null && !TextUtils.isEmpty(json)) {
            Logger.json(json);
        }
    }

    public static void logParser(String parser, String msg) {
    }

    /**
     * One start mark is shared by every timing call, so begin must run before end, and a second
     * begin resets the mark for all callers.
     */
    private static long startTime = 0L;

    public static void begin() {
        if (Constants.DEBUG) {
            startTime = System.currentTimeMillis();
        }
    }

    public static void begin(String tag) {
        if (Constants.DEBUG) {
            Log.e(tag,"begin");
            startTime = System.currentTimeMillis();
        }
    }

    /**
     * Logs the milliseconds elapsed since the last begin under the tag "time spend"; for example,
     * begin at 1000 and end at 1250 prints "tag:250". If begin never ran, startTime is 0 and the
     * logged value is the full current time.
     */
    public static void end(String tag) {
        if (Constants.DEBUG) {
            long endTime = System.currentTimeMillis();
            Log.e("time spend",tag+":" + (endTime - startTime));
        }
    }
    /**
     * Each call opens the file in append mode, writes the timestamp, the message and a newline,
     * then closes it; any exception ends the call with no output.
     */
    public static void fileLog(String logFileName, String msg) {
        if (Constants.DEBUG) {
            try {
                final File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                        +"/hotelmanager/"+ logFileName);
                if (!file.exists()) {
                    file.createNewFile();
                }
                FileWriter fw = new FileWriter(file,true);
                // The quoted ## parts put hash marks around the timestamp, and the message follows
                // straight after with no separator.
                SimpleDateFormat simple = new SimpleDateFormat("##yyyy-MM-dd HH:mm:ss##");
                Date date = new Date();
                fw.append(simple.format(date));
                fw.append(msg);
                fw.append("\n");
                fw.flush();
                fw.close();
                Log.w("DEBUG","write log:"+msg);
            } catch (Exception e) {

            }
        }

    }
}
