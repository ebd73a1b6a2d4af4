/*
 * Stand-in for Facebook's Android SDK (com.facebook.android.DialogError):
 * an error of the sign-in dialog.
 */
package com.facebook.android;

public class DialogError extends Exception {

    public DialogError(String message) {
        super(message);
    }
}
