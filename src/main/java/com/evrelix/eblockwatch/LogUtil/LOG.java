/*
 * Static logging front end: error, warn and info format the message, append the caller's class,
 * method, line and thread taken from the stack, and pass the text under one fixed tag to the
 * replaceable logSink. The silent flag suppresses all three levels. error also logs the root cause
 * when it differs from the exception. fail logs an error and then throws on devices that match the
 * generic build check.
 */
package com.evrelix.eblockwatch.LogUtil;

import android.os.Build;

import com.evrelix.eblockwatch.LogUtil.impl.Exceptions;
import com.evrelix.eblockwatch.LogUtil.impl.LogSink;
import com.evrelix.eblockwatch.LogUtil.impl.SystemOutLogSink;

import java.io.PrintWriter;
import java.io.StringWriter;

public class LOG {
    private static final String LOG_TAG = "SIMFY";
    private static final String NO_MESSAGE = "";

    /**
     * Any LogSink can be assigned here; it defaults to console output.
     */
    public static LogSink logSink = new SystemOutLogSink();
    public static boolean silent = false;

    /**
     * Returned when no stack frame outside LOG exists, which gives a suffix like "[::0]".
     */
    private static final StackTraceElement NOT_FOUND = new StackTraceElement("", "", "", 0);
    public static final String ROOT_CAUSE = "root cause";

    /**
     * Compares thread names only; a mismatch throws with "actual != expected".
     */
    public static void verifyThread(String expected) {
        if (!expected.equals(Thread.currentThread().getName())) {
            throw new IllegalStateException(Thread.currentThread().getName() + " != " + expected);
        }
    }

    public static void thread() {
        info(Thread.currentThread().toString());
    }

    public static void trace() {
        info("TRACE");
    }

    public static void logStackTrace() {
        // Captures the current stack through an exception that is never thrown, so LOG's own
        // frames appear at the top.
        StringWriter sw = new StringWriter();
        new RuntimeException().printStackTrace(new PrintWriter(sw));
        info("TRACE\n%s", sw.toString());
    }

    public static void fail(String message, Object... params) {
        fail(null, message, params);
    }

    public static void fail(Throwable exception, String message, Object... params) {
        error(exception, message, params);
        // This throw comes after logging and ignores silent; it happens only when BRAND is
        // "generic" or MODEL contains "sdk".
        if (isRunningInEmulator()) {
            throw new RuntimeException();
        }
    }

    private static boolean isRunningInEmulator() {
        return Build.BRAND.toLowerCase().equals("generic") || Build.MODEL.toLowerCase().contains("sdk");
    }

    public static void error(Throwable exception) {
        if (!silent) {
            logSink.logError(LOG_TAG, enhanced(NO_MESSAGE), exception);
            if (exception != null) {
                logRootCause(exception);
            }
        }
    }

    public static void error(String message, Object... params) {
        error(null, message, params);
    }

    public static void error(Throwable exception, String message, Object... params) {
        if (!silent) {
            logSink.logError(LOG_TAG, enhanced(formatted(message, params)), exception);
            if (exception != null) {
                logRootCause(exception);
            }
        }
    }

    public static void warn(String message, Object... params) {
        if (!silent) {
            logSink.logWarn(LOG_TAG, enhanced(formatted(message, params)));
        }
    }

    public static void info(String message, Object... params) {
        if (!silent) {
            logSink.logInfo(LOG_TAG, enhanced(formatted(message, params)));
        }
    }

    private static void logRootCause(Throwable exception) {
        // The root cause is logged separately only when the cause chain has more than one link, so
        // a plain exception is not reported twice.
        if (Exceptions.getRootCause(exception) != exception) {
            logSink.logError(LOG_TAG, ROOT_CAUSE, Exceptions.getRootCause(exception));
        }
    }

    private static final String enhanced(String message) {
        StackTraceElement caller = determineCaller();
        String className = getClassNameOnly(caller.getClassName());

        String method = caller.getMethodName();
        int line = caller.getLineNumber();
        Thread t = Thread.currentThread();

        return String.format("%s [%s:%s:%s] %s", message, className, method, line, t);
    }

    private static StackTraceElement determineCaller() {
        // Frames run from innermost outward, so the first frame whose class is not LOG is the code
        // that called in, however many LOG methods sit between.
        StackTraceElement[] elements = new RuntimeException().getStackTrace();
        for (StackTraceElement each : elements) {
            if (!each.getClassName().equals(LOG.class.getName())) {
                return each;
            }
        }
        return NOT_FOUND;
    }

    private static String getClassNameOnly(String longClassName) {
        int pos = longClassName.lastIndexOf('.');
        // "com.a.Main" gives "Main"; a nested class keeps its "$" part.
        return (pos != -1) ? longClassName.substring(pos + 1) : longClassName;
    }

    private static String formatted(String message, Object... params) {
        // With no params the message is returned unformatted, so a literal "%" in it is printed
        // as-is.
        return params.length != 0 ? String.format(message, params) : message;
    }

    private LOG() {
        // not used
    }
}
