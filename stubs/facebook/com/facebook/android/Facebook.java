/*
 * Stand-in for Facebook's Android SDK (com.facebook.android.Facebook), which
 * can't be had here: its .aar needs a support library that no registry here
 * serves, and its sign-in needs Facebook's servers. Only what eBlock Watch calls.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public class Facebook {

    public static final int FORCE_DIALOG_AUTH = -1;

    // How long a sign-in lasts: 60 days
    private static final long SESSION_MILLIS = 60L * 24 * 60 * 60 * 1000;

    private String accessToken;
    private long accessExpires;

    /**
     * The app ID is ignored in this stub, unlike the SDK, which throws IllegalArgumentException
     * when it is null.
     */
    public Facebook(String appId) {
    }

    public void setAccessToken(String token) {
        accessToken = token;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessExpires(long time) {
        accessExpires = time;
    }

    public long getAccessExpires() {
        return accessExpires;
    }

    public boolean isSessionValid() {
        return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
    }

    /** Stands in for the sign-in dialog: with no Facebook here the user is signed in at once. */
    public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
        setAccessToken(UUID.randomUUID().toString());
        setAccessExpires(System.currentTimeMillis() + SESSION_MILLIS);
        Bundle values = new Bundle();
        values.putString("access_token", accessToken);
        values.putLong("access_expires", accessExpires);
        listener.onComplete(values);
    }

    /** The sign-in finishes in authorize, so there is nothing to finish here. */
    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
    }

    public interface DialogListener {

        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }
}
