/*
 * Discards every message and exception; assigning it to LOG.logSink stops output, while LOG still
 * formats messages and walks the stack.
 */
package com.evrelix.eblockwatch.LogUtil.impl;

public class SilentLogSink implements LogSink {

    @Override
    public synchronized void logError(String tag, String message, Throwable exception) {
        // do nothing
    }

    @Override
    public synchronized void logWarn(String tag, String message) {
        // do nothing
    }

    @Override
    public synchronized void logInfo(String tag, String message) {
        // do nothing
    }
}
