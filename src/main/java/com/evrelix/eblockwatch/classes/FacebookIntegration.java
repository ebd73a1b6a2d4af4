/*
 * Signs the user in through the Facebook SDK and hands their name and email to another screen.
 * loginToFacebook restores a saved access token and expiry from the AndroidSSO_data preferences.
 * When the session is valid it goes straight to getProfileInformation; otherwise it runs the
 * authorize dialog and, on success, saves the new token before fetching the profile.
 * getProfileInformation requests the "me" object asynchronously and, on a parsable reply, starts
 * the given intent with the profile as extras. The hosting activity must forward its activity
 * results to callBack so authorize can finish.
 */
package com.evrelix.eblockwatch.classes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.evrelix.eblockwatch.R;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookIntegration {

    FacebookUserInformation userInformation;

    String username;
    String lastname;
    String Email;
    /**
     * Set to true right after the profile request is issued, not when it completes, so true does
     * not mean the profile has arrived.
     */
    Boolean isAuthorized;

    String FILENAME = "AndroidSSO_data";
    // Facebook app_id
    private static String APP_ID = "YOUR_FACEBOOK_APP_ID";
    private Facebook facebook = new Facebook(APP_ID);
    private AsyncFacebookRunner mAsyncRunner = new AsyncFacebookRunner(facebook);
    private SharedPreferences mPrefs;

    public FacebookIntegration(Context cnt) {

        this.mPrefs = cnt.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
        this.isAuthorized = false;
    }

    public void loginToFacebook(final Context cnt, final Intent inte) {

        String access_token = mPrefs.getString("access_token", null);
        // Zero means no stored expiry; only a non-zero value is applied to the session.
        long expires = mPrefs.getLong("access_expires", 0);

        if (access_token != null) {
            facebook.setAccessToken(access_token);
            Log.d("Profile", "session i");

        }

        if (expires != 0) {
            facebook.setAccessExpires(expires);
            Log.d("Profile", "session i");

        }

        if (!facebook.isSessionValid()) {
            Log.d("Profile", "session is not valid");
            // FORCE_DIALOG_AUTH requests dialog login instead of single sign-on; the email
            // permission is needed because the profile step reads the email field.
            facebook.authorize((Activity) cnt, new String[]{"email", "publish_stream"}, Facebook.FORCE_DIALOG_AUTH, new Facebook.DialogListener() {

                @Override
                public void onComplete(Bundle values) {
                    // The token is saved before the profile fetch, so a later loginToFacebook can
                    // reuse it without showing the dialog again while it stays valid.
                    SharedPreferences.Editor editor = mPrefs.edit();
                    editor.putString("access_token", facebook.getAccessToken());
                    editor.putLong("access_expires", facebook.getAccessExpires());
                    editor.commit();

                    getProfileInformation(cnt, inte);

                    isAuthorized = true;
                }

                @Override
                public void onFacebookError(FacebookError error) {
                }

                @Override
                public void onError(DialogError e) {
                }

                @Override
                public void onCancel() {
                }
            });
        } else {
            getProfileInformation(cnt, inte);
            isAuthorized = true;
        }
    }

    public void getProfileInformation(final Context cnt, final Intent inte) {

        mAsyncRunner.request("me", new AsyncFacebookRunner.RequestListener() {


            @Override
            public void onComplete(String response, Object state) {
                Log.d("Profile", response);
                // getString throws JSONException when first_name, last_name or email is missing;
                // that ends in the error dialog, and no activity is started.
                try {
                    // Facebook Profile JSON data
                    JSONObject profile = new JSONObject(response);

                    // getting name of the user
                    String f_name = profile.getString("first_name");
                    // optString gives an empty string when there is no middle name, so first name
                    // Ann yields "Ann " and the trim below reduces it to "Ann".
                    String m_name = profile.optString("middle_name");

                    String l_name = profile.getString("last_name");

                    String email = profile.getString("email");

                    username = (f_name + " " + m_name).trim();
                    lastname = l_name;
                    Email = email;

                    // Tags the extras with Facebook as their source, alongside the name, surname
                    // and email.
                    inte.putExtra("Activity", "Facebook");
                    inte.putExtra("name", username);
                    inte.putExtra("surname", lastname);
                    inte.putExtra("email", Email);

                    ((Activity) cnt).startActivity(inte);

                } catch (JSONException e) {
                    Shared.showDialogWithOneButton(cnt.getString(R.string.generic_error), cnt, "OK", "ERROR");
                }


            }

            @Override
            public void onIOException(IOException e, Object state) {
            }

            @Override
            public void onFileNotFoundException(FileNotFoundException e, Object state) {

            }

            @Override
            public void onMalformedURLException(MalformedURLException e, Object state) {
            }

            @Override
            public void onFacebookError(FacebookError e, Object state) {

            }
        });

    }

    /**
     * Must receive the hosting activity's onActivityResult arguments so the SDK can complete a
     * pending authorize.
     */
    public void callBack(int requestCode, int resultCode, Intent data) {
        facebook.authorizeCallback(requestCode, resultCode, data);
    }

    public FacebookUserInformation getInfo() {
        return this.userInformation;
    }


    public Boolean getIsAuthorized() {
        return this.isAuthorized;
    }

}
