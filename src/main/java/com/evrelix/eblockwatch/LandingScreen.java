package com.evrelix.eblockwatch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evrelix.eblockwatch.LogUtil.LOG;
import com.evrelix.eblockwatch.ServiceAccess.AsyncServiceLoader;
import com.evrelix.eblockwatch.ServiceAccess.ServiceCalls;
import com.evrelix.eblockwatch.ServiceAccess.ServiceClientDelegate;
import com.evrelix.eblockwatch.classes.DataStore;
import com.evrelix.eblockwatch.classes.FacebookIntegration;
import com.evrelix.eblockwatch.classes.Shared;
import com.evrelix.eblockwatch.classes.UserInformation;
import com.evrelix.eblockwatch.classes.WebServicesIntegration;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is responsible for all logging in to the eBlock Watch
 * application.
 *
 * It will handle the following actions :
 *
 * 1. Logging in with facebook account details 2. Logging in with an existing
 * eBlock Watch account 3. Registration for new users (Sends user to
 * RegistrationBasics class) 4. Calling up pop-ups to inform the user
 *
 */

public class LandingScreen extends Activity implements View.OnClickListener, ServiceClientDelegate {

    // Defining the the ImageButtons
    private ImageButton facebookLogin;
    private ImageButton moreInfo;
    private ImageButton register;
    private ImageButton submit;
    // Defining an AsyncFacebook Runner
    private AsyncFacebookRunner mAsyncRunner;
    // Defining an EditText fo the Cellphone number
    private EditText cellphone;
    // Defining an EditText for the password
    private EditText password;
    // Defining a dialog
    Dialog dialog;
    // Defining a TextView for the forgot password button
    private TextView ForgotPassword;
    // Defining a TextView for the error dialog Message
    private TextView dialogErrorMessage;
    // Setting up a variable for Web services
    private WebServicesIntegration webServicesIntegration;
    // Defining a Dialog window
    Dialog error;

    FacebookIntegration facebook;

    // Defining an Application ID
    private static String APP_ID = "YOUR_FACEBOOK_APP_ID";
    // Attaching the Facebook API to the application
    Facebook facebookTest = new Facebook(APP_ID);
    // Defining Shared Preferences to save and retrieve tokens from
    private SharedPreferences mPrefs;
    // Assigning a user's data to related variables

    // Note: These variables are assigned within the doServiceCallHandler method
    String username, Email, Surname, name;
    String profilPicUrl;
    int id, suburbId, cityId, provinceId;
    UserInformation userInfo;

    // Defining a username and passphrase
    private String usrname;
    private String passPhrase;

    // Defining a String for the error message
    String errorMessage;

    // Defining a boolean for the response combined with the server
    boolean isResponsesuccessful;
    String test;

    /**
     * Two outcomes. With a saved username, the screen hands straight over to Home and never
     * inflates the login layout, so every view field stays null. Otherwise the login form and the
     * terms dialog are shown.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Output Log Statements
        Log.i("Hit gone", "In landing screen");
        LOG.info("In Landing screen");

        // Creating a new instance of facebook's Runner
        mAsyncRunner = new AsyncFacebookRunner(facebookTest);


        facebook = new FacebookIntegration(this);
        new DataStore(getApplicationContext());
        /**
         * ****************** CHECK FOR EXISTING USER ************************
         */
        boolean checkPrefs = checkPreferences();

        // Any stored "Username" under "UserCredentials" counts as signed in, and its value is not
        // checked. finish() only schedules closing, so the startActivity call after it still runs
        // and Home takes this screen's place.
        if (checkPrefs) {
            // Automates the user straight to the homescreen
            finish();
            startActivity(new Intent(LandingScreen.this, Home.class));

        } else { // Resets the screen to the Login page of the Application

            // The layout must be set before the findViewById calls below, or they return null.
            setContentView(R.layout.log_in);
            // Defines all ImageButtons
            submit = (ImageButton) findViewById(R.id.btn_submit);
            moreInfo = (ImageButton) findViewById(R.id.btn_more_info);
            register = (ImageButton) findViewById(R.id.btn_user_registration);
            facebookLogin = (ImageButton) findViewById(R.id.facebook);
            cellphone = (EditText) findViewById(R.id.edt_cell_number);
            password = (EditText) findViewById(R.id.edt_password);
            ForgotPassword = (TextView) findViewById(R.id.forgotpassword);

            // Creating a View to listen to the various ImageButtons
            submit.setOnClickListener(this);
            moreInfo.setOnClickListener(this);
            register.setOnClickListener(this);
            facebookLogin.setOnClickListener(this);
            ForgotPassword.setOnClickListener(this);

            // An AlertDialog (Pop-Up) to inform the user of the eBlock Watch
            // Terms and Conditions
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                    LandingScreen.this);
            // Setting the title to be displayed
            alertDialog.setTitle("Terms and conditions");
            // Setting the message to be displayed
            alertDialog
                    .setMessage("By using this application you agree to the eblockwatch terms and conditions. Click on the view button to read through the eblockwatch terms and conditions.");
            alertDialog.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
 
            // This dialog appears on every launch that reaches the login form, because nothing
            // records that it was seen.
            alertDialog.setPositiveButton("View", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String url = "http://www.community-watch.example/index.php?view=home&show=terms";
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);

                }
            });
            // Displaying the Dialog Box
            alertDialog.show();

        }

    }

    /**
     * Both fields are read on every click, before the switch. The registration extras and the
     * later login response, which saves passPhrase, therefore use the text as it was at this
     * click.
     */
    @Override
    public void onClick(View v) {
        // Assigning a user's credentials to the following variables
        usrname = cellphone.getText().toString();
        passPhrase = password.getText().toString();
        
        // Handling the button that is clicked
        switch (v.getId()) {
            // Only fully empty text is rejected; a field holding only spaces passes and is sent to
            // the server.
            case R.id.btn_submit:
                // Check to make sure no fields are left empty
                if (!cellphone.getText().toString().equals("") && !password.getText().toString().equals("")) {

                    doLogin(usrname, passPhrase);

                } else {

                    /**
                     * @ If the user tries to continue with empty fields they
                     */
                    /**
                     * will then see a custom pop-up stating a 'missing fields '
                     * (pop-up window) @
                     */

                    // Setting up a new Dialog Box
                    dialog = new Dialog(LandingScreen.this, R.style.customDialogStyle);
                    // Removing the title bar from the dialog box
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    // Setting the Layout content for the Dialog Box
                    dialog.setContentView(R.layout.empty_fields_popup);

                    // Not cancelable, so the OK button is the only way to close it. The listener
                    // dismisses whatever the dialog field holds when OK is pressed.
                    dialog.setCancelable(false);// The user won't be able to
                    // cancel the dialog
                    dialog.show();// Showing the dialog box
                    // Defining a Button to execute the closing of the dialog
                    // window
                    Button okButton = (Button) dialog.findViewById(R.id.btn_ok);

                 okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    }
                });

                }

                break;

            case R.id.forgotpassword:
                startActivity(new Intent(LandingScreen.this, ForgotPasswordActivity.class));
                break;

            case R.id.btn_user_registration:

                /**
                 * @If a user indeed does not have a facebook account they can
                 */
                /**
                 * then start with a normal registration @
                 */

                // This value is a boolean that defines the user's data source
                boolean registrationType = false;
                // Starting RegistrationBasics class
                Intent register = new Intent(v.getContext(), RegistrationBasics.class);
                // Adding Extra Variables to be picked up by the registration
                // class
                register.putExtra("UserStatus", registrationType);
                register.putExtra("Activity", "Login");// the registration is
                // started from the login screen
                register.putExtra("username", usrname);
                register.putExtra("password", passPhrase);
                // Finishing first drops this screen from the back stack, so Back from registration
                // does not return here.
                finish();
                startActivity(register);

                break;
            case R.id.facebook:

                /**
                 * @When a user clicks the facebook button they log in with
                 */
                /**
                 * facebook and are then taken to the registration screen
                 *
                 */
                FacebookLogIn();
                break;

            case R.id.btn_more_info:

                startActivity(new Intent(LandingScreen.this, MoreInformation.class).putExtra("Activity", "info"));
                break;

            default:
                break;
        }
    }

    // Overide Method(s)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Lets the Facebook SDK complete an authorization that comes back as an activity result;
        // every result is passed to it.
        facebookTest.authorizeCallback(requestCode, resultCode, data);
        Log.d("DATA", String.valueOf(data));
    }

    /**
     * Returns null when no "Status" has been saved.
     */
    public String retrieveStatus() {
        SharedPreferences sharedPreference = getSharedPreferences("UserCredentials", MODE_PRIVATE);
        String value = sharedPreference.getString("Status", null);
        return value;
    }

    // Check Preferences with username
    public boolean checkPreferences() {
        // Getting Shared Preference variables
        SharedPreferences sharedPreference = getSharedPreferences("UserCredentials", MODE_PRIVATE);
        String value = sharedPreference.getString("Username", null);

        return value != null;
    }

    /**
     * Handles the LogOn response. Dialogs are posted through runOnUiThread because they must be
     * built on the main thread; finish() and startActivity() are called directly.
     */
    @Override
    public void doServiceCallHandler(JSONObject data, ServiceCalls servicecall) throws JSONException {

        // Every exception in this body, including a missing key or null data, ends in the generic
        // error dialog. The declared JSONException therefore never leaves this method.
        try {
            if (data.getBoolean("Success")) {

                // On success, id, Name, Username, Surname, Email and Subscribed are all required.
                // If any is missing, nothing is saved and no navigation happens.
                id = data.getInt("id");
                name = data.getString("Name");
                username = data.getString("Username");
                Surname = data.getString("Surname");
                Email = data.getString("Email");
                boolean temp = data.getBoolean("Subscribed");

                if (temp == true) {
                    Shared.saveSubscriptionType(this, "Paid");
                } else {
                    Shared.saveSubscriptionType(this, "Free");
                }
                // isNull is true for both an absent key and a JSON null, so a missing location id
                // is stored as 0.
                if (data.isNull("CityId")) {
                    cityId = 0;
                } else {
                    cityId = data.getInt("CityId");
                }

                if (data.isNull("SuburbId")) {
                    suburbId = 0;
                } else {
                    suburbId = data.getInt("SuburbId");
                }

                if (data.isNull("ProvinceId")) {
                    provinceId = 0;
                } else {
                    provinceId = data.getInt("ProvinceId");
                }



                // The password saved with the details is the one typed at the last click, not a
                // value from the response.
                userInfo = new UserInformation(name, Surname, username, Email, id,
                        provinceId,
                        cityId,
                        suburbId, passPhrase);

                Shared.saveUserDetails(userInfo, this);

                // Finishing before starting Home keeps Back from returning to the login form.
                finish();
                startActivity(new Intent(LandingScreen.this, Home.class));


            } else {

                // A failure response must carry "Message"; without it the catch below shows the
                // generic error instead.
                errorMessage = data.getString("Message");
                System.out.println(errorMessage);

                // errorMessage is a field, read when the runnable runs, after it was set above.
                runOnUiThread(new Runnable() {
                    public void run() {

                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                                LandingScreen.this);
                        alertDialog.setTitle("Error");
                        alertDialog
                                .setMessage(errorMessage + "\n \nForgot your password? SMS Pass to 12345 to receive a new password (cost of sms = R1.50)");
                        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });

                        // Sends the same extras as the registration button, so RegistrationBasics
                        // receives the typed number and password.
                        alertDialog.setNeutralButton("Register", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent register = new Intent(LandingScreen.this, RegistrationBasics.class);
                                register.putExtra("UserStatus", false);
                                register.putExtra("Activity", "Login");
                                register.putExtra("username", usrname);
                                register.putExtra("password", passPhrase);
                                finish();
                                startActivity(register);
                            }
                        });

                        alertDialog.setPositiveButton("Retrieve password", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Opens the messaging app with recipient and body filled in; the
                                // user still sends it.
                                Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                                smsIntent.setType("vnd.android-dir/mms-sms");
                                smsIntent.putExtra("address", "12345");
                                smsIntent.putExtra("sms_body", "Pass");
                                startActivity(smsIntent);

                            }
                        });
                        // Displaying the Dialog Box
                        alertDialog.show();

                    }
                });
            }


        } catch (Exception e) {
            // Showing a generic error to the user
            System.out.print("Exception caught : " + e);
            runOnUiThread(new Runnable() {
                public void run() {
                    Shared.showDialogWithOneButton(getString(R.string.generic_error), LandingScreen.this, "OK", "ERROR");
                }
            });
        }


    }

    public void handleError(Exception ex) {
        // Showing a generic error to the user
        System.out.print("Exception caught : " + ex);

        runOnUiThread(new Runnable() {
            public void run() {
                Shared.showDialogWithOneButton(getString(R.string.generic_error), LandingScreen.this, "OK", "ERROR");
            }
        });

    }

    /**
     * Keys and values pair by index, so both arrays must stay in the same order. This activity is
     * passed as the delegate for the LogOn call.
     */
    public void doLogin(String username, String password) {
        AsyncServiceLoader serviceLoader = new AsyncServiceLoader(this, "login", new String[]{"username", "password"}, new String[]{username, password}, true, ServiceCalls.LogOn, this);
        serviceLoader.execute();
    }

    /**
     * Reuses a token stored in this activity's own preferences, which are separate from
     * "UserCredentials". An expiry of 0 means none was stored, so it is not applied. Authorization
     * runs only when the restored session is not valid.
     */
    public void FacebookLogIn() {

        // Getting Shared Preference variables
        mPrefs = getPreferences(MODE_PRIVATE);
        String access_token = mPrefs.getString("access_token", null);
        long expires = mPrefs.getLong("access_expires", 0);

        if (access_token != null) {
            facebookTest.setAccessToken(access_token);
            Log.d("FB Sessions in access", "" + facebookTest.isSessionValid());
        }


        if (expires != 0) {
            facebookTest.setAccessExpires(expires);
            Log.d("FB Sessions in expires", "" + facebookTest.isSessionValid());
        }

        if (!facebookTest.isSessionValid()) {
            Log.d("FB Sessions in access", "" + facebookTest.isSessionValid());
            // With -1 as the activity code, the SDK uses its dialog flow instead of single
            // sign-on. Only onComplete acts; on cancel or error the user stays on this screen.
            facebookTest.authorize(this,
                    new String[]{"email", "publish_stream"}, -1,
                    new Facebook.DialogListener() {

                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onComplete(Bundle values) {
                            // Storing the token and expiry lets the next tap skip authorization
                            // while the session is still valid.
                            SharedPreferences.Editor editor = mPrefs.edit();
                            editor.putString("access_token",
                                    facebookTest.getAccessToken());
                            editor.putLong("access_expires",
                                    facebookTest.getAccessExpires());
                            editor.commit();
                            getProfileInformation();
                        }

                        @Override
                        public void onError(DialogError error) {
                        }

                        @Override
                        public void onFacebookError(FacebookError fberror) {
                        }

                    });

        } else {
            getProfileInformation();
        }
    }

    /**
     * Fetches the "me" profile and opens registration with name, surname and email.
     * AsyncFacebookRunner delivers callbacks off the main thread, and only onComplete acts.
     */
    public void getProfileInformation() {

        final Intent registration = new Intent(this, RegistrationBasics.class);
        mAsyncRunner.request(
                "me",
                new AsyncFacebookRunner.RequestListener() {

                    @Override
                    public void onMalformedURLException(
                            MalformedURLException e, Object state) {
                    }

                    @Override
                    public void onIOException(IOException e, Object state) {
                    }

                    @Override
                    public void onFileNotFoundException(FileNotFoundException e,
                                                        Object state) {
                    }

                    @Override
                    public void onFacebookError(FacebookError e, Object state) {
                    }

                    @Override
                    public void onComplete(String response, Object state) {
                        Log.d("....................................................",
                                "....................................................");
                        Log.d("Profile", response);
                        // A missing first_name, last_name or email throws here, so no registration
                        // starts and the user stays on this screen.
                        try {

                            JSONObject profile = new JSONObject(response);

                            String firstName = profile.getString("first_name");
                            String lastName = profile.getString("last_name");
                            String email = profile.getString("email");
                            profilPicUrl = "https://graph.facebook.com/"
                                    + profile.getString("id")
                                    + "/picture?type=large";
                            registration.putExtra("Activity", "Facebook");
                            registration.putExtra("name", firstName);
                            registration.putExtra("surname", lastName);
                            registration.putExtra("email", email);

                            finish();
                            startActivity(registration);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
    }
}
