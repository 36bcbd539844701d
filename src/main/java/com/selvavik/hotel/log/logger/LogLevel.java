/*
 * Two log levels, FULL and NONE, with no levels between them.
 */
package com.selvavik.hotel.log.logger;

/**
 * 日志级别
 */
public enum LogLevel {
    FULL,
    NONE;
}
