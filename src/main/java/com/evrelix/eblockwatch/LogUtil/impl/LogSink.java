/*
 * Output contract that LOG writes through: three levels, each given a tag and a message.
 */
package com.evrelix.eblockwatch.LogUtil.impl;

public interface LogSink {
    void logError(String tag, String message, Throwable exception);

    void logWarn(String tag, String message);

    void logInfo(String tag, String message);
}
