/*
 * Fans each log call out to every added sink in insertion order, so one LOG.logSink can feed
 * several outputs; a sink added twice receives each message twice.
 */
package com.evrelix.eblockwatch.LogUtil.impl;

import java.util.ArrayList;
import java.util.List;

public class ChainedLogSink implements LogSink {

    private List<LogSink> logSinks = new ArrayList<LogSink>();

    /**
     * Returns this so calls chain, e.g. new ChainedLogSink().add(a).add(b).
     */
    public ChainedLogSink add(LogSink logSink) {
        logSinks.add(logSink);
        return this;
    }

    @Override
    public synchronized void logError(String tag, String message, Throwable exception) {
        for (LogSink each : logSinks) {
            each.logError(tag, message, exception);
        }
    }

    @Override
    public synchronized void logWarn(String tag, String message) {
        for (LogSink each : logSinks) {
            each.logWarn(tag, message);
        }
    }

    @Override
    public synchronized void logInfo(String tag, String message) {
        for (LogSink each : logSinks) {
            each.logInfo(tag, message);
        }
    }
}
