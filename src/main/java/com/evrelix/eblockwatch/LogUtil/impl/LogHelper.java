/*
 * Renders a throwable's printed stack trace as a string; any exception while doing so, including
 * one from a null argument, yields the fixed text "bad exception stack".
 */
package com.evrelix.eblockwatch.LogUtil.impl;

import java.io.PrintWriter;
import java.io.StringWriter;

public class LogHelper {

    public static String getThrowableStackAsString(Throwable ex) {
        String stackTrace = "bad exception stack";
        try {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            ex.printStackTrace(pw);
            stackTrace = sw.toString();
        } catch(Exception e) {
        }
        return stackTrace;
    }
}
