package com.selvavik.hotel.log.logger;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes to logcat under a default tag, or under a given one through t(tag). Long messages are
 * split into pieces that logcat accepts.
 */
public final class Logger {
    private static final String DEFAULT_TAG = "Hotel";
    // logcat drops the rest of longer entries
    private static final int CHUNK_SIZE = 4000;
    private static final int JSON_INDENT = 4;

    private static final Printer DEFAULT_PRINTER = new Printer(DEFAULT_TAG);

    private Logger() {
    }

    public static Printer t(String tag) {
        return new Printer(tag == null ? DEFAULT_TAG : tag);
    }

    public static void d(String message) {
        DEFAULT_PRINTER.d(message);
    }

    public static void e(String message) {
        DEFAULT_PRINTER.e(message);
    }

    /**
     * Logs JSON text indented, at debug level; text that is not JSON is logged as an error.
     */
    public static void json(String json) {
        if (json == null) {
            DEFAULT_PRINTER.d("null json");
            return;
        }
        String text = json.trim();
        try {
            if (text.startsWith("{")) {
                DEFAULT_PRINTER.d(new JSONObject(text).toString(JSON_INDENT));
                return;
            }
            if (text.startsWith("[")) {
                DEFAULT_PRINTER.d(new JSONArray(text).toString(JSON_INDENT));
                return;
            }
        } catch (JSONException e) {
            // falls through to the error below
        }
        DEFAULT_PRINTER.e("invalid json: " + json);
    }

    /**
     * Logs under one tag.
     */
    public static class Printer {
        private final String tag;

        Printer(String tag) {
            this.tag = tag;
        }

        public void d(String message) {
            log(Log.DEBUG, message);
        }

        public void e(String message) {
            log(Log.ERROR, message);
        }

        private void log(int priority, String message) {
            if (message == null) {
                message = "null";
            }
            for (int i = 0; i < message.length(); i += CHUNK_SIZE) {
                Log.println(priority, tag, message.substring(i, Math.min(message.length(), i + CHUNK_SIZE)));
            }
            if (message.length() == 0) {
                Log.println(priority, tag, "");
            }
        }
    }
}
