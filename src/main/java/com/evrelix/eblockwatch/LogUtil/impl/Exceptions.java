/*
 * Classifies throwables by walking their cause chain from the outer exception inward: a failure or
 * timeout is reported if any link matches. getRootCause returns the innermost link.
 */
package com.evrelix.eblockwatch.LogUtil.impl;

import java.io.EOFException;
import java.net.ConnectException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;

public class Exceptions {

    public static boolean isConnectionFailureOrTimeout(Throwable exception) {
        return isConnectionFailure(exception) || isConnectionTimeout(exception);
    }

    public static boolean isConnectionFailure(Throwable exception) {
        // Null ends the recursion, so a chain with no matching link yields false.
        return (exception != null)
                && (_isConnectionFailure(exception)
                || isConnectionFailure(exception.getCause()));
    }

    private static boolean _isConnectionFailure(Throwable exception) {

        String exceptionString = exception.toString();

        // Matches either this exact toString text or any of the listed types, subclasses included.
        return exceptionString.equals("domain.exceptions.ApiException: connection failure") ||
                exception instanceof UnknownHostException ||
                exception instanceof SocketException ||
                exception instanceof ProtocolException ||
                exception instanceof org.apache.http.ProtocolException ||
                exception instanceof SSLHandshakeException ||
                exception instanceof EOFException
                ;
    }

    public static boolean isConnectionTimeout(Throwable exception) {
        return (exception != null)
                && (_isConnectionTimeout(exception)
                || isConnectionTimeout(exception.getCause()));
    }

    private static boolean _isConnectionTimeout(Throwable exception) {
        // ConnectException is a subclass of SocketException, so such an exception also satisfies
        // isConnectionFailure.
        return exception instanceof ConnectException
                || exception instanceof SocketTimeoutException;
    }

    public static Throwable getRootCause(Throwable exception) {
        if (exception == null) {
            return null;
        }

        Throwable cause = exception.getCause();
        // Example: A caused by B caused by C returns C; an exception with no cause returns itself,
        // and null returns null.
        return (cause == null) ? exception : getRootCause(cause);
    }

    private Exceptions() {
    }
}
