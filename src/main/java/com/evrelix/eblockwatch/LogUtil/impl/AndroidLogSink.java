/*
 * Forwards each level to android.util.Log's e, w and i calls with the given tag; each method is
 * synchronized on the sink instance.
 */
package com.evrelix.eblockwatch.LogUtil.impl;

import android.util.Log;

public class AndroidLogSink implements LogSink {

    @Override
    public synchronized void logError(String tag, String message, Throwable exception) {
        Log.e(tag, message, exception);
    }

    @Override
    public synchronized void logWarn(String tag, String message) {
        Log.w(tag, message);
    }

    @Override
    public synchronized void logInfo(String tag, String message) {
        Log.i(tag, message);
    }
}
