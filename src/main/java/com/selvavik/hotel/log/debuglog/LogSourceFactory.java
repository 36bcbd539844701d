/*
 * Creates one FileLoggerSource per kind, netlog or actionlog, on first request and returns that
 * same instance afterwards, so every caller shares its daily file and writer.
 */
package com.selvavik.hotel.log.debuglog;

public class LogSourceFactory {

    private static LogSource netLogSource;
    private static LogSource actionLogSource;


    public static LogSource createNetLogSource(){
        if(netLogSource == null){
            netLogSource = new FileLoggerSource("netlog", "网络日志");
        }

        return netLogSource;
    }

    public static LogSource createActionLogSource(){
        if(actionLogSource == null){
            actionLogSource = new FileLoggerSource("actionlog", "操作日志");
        }

        return actionLogSource;
    }

}
