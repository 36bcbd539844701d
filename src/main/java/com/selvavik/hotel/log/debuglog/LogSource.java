package com.selvavik.hotel.log.debuglog;

import java.io.File;

/**
 * A kind of debug log, kept as one file per day and shown by LogView.
 */
public interface LogSource {

    /**
     * Appends one entry; true when it was written.
     */
    boolean writeLog(String log);

    /**
     * The log file of the day, named by its date (yyyy-MM-dd). It may not exist.
     */
    File getLog(String date);

    /**
     * A short name of this log for display.
     */
    String summery();
}
