/*
 * Stand-in for Facebook's Android SDK (com.facebook.android.FacebookError):
 * an error that Facebook answered.
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {

    public FacebookError(String message) {
        super(message);
    }
}
