/*
 * Writes info and warnings to standard output and errors with their stack traces to standard
 * error, each prefixed with level and tag.
 */
package com.evrelix.eblockwatch.LogUtil.impl;

public class SystemOutLogSink implements LogSink {

    @Override
    public synchronized void logError(String tag, String message, Throwable exception) {
        // Flushing stdout first keeps earlier info lines ahead of this error when both streams
        // share one console.
        System.out.flush();
        System.err.println(String.format("ERROR [%s] %s", tag, message));
        if (exception != null) {
            exception.printStackTrace(System.err);
        }
        System.err.flush();
    }

    @Override
    public synchronized void logWarn(String tag, String message) {
        System.out.println(String.format("WARN [%s] %s", tag, message));
        System.out.flush();
    }

    @Override
    public synchronized void logInfo(String tag, String message) {
        System.out.println(String.format("INFO [%s] %s", tag, message));
        System.out.flush();
    }
}
