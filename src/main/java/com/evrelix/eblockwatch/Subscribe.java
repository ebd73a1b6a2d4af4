/*
 * Lets the user choose a free or paid subscription, or open a help screen, and registers that
 * choice with the web service. Each subscription button starts a worker thread that builds a user
 * JSON body, posts it to the AddUpdateUser endpoint and reads the boolean Success and string
 * Message from the reply. The body's details come from stored credentials when
 * checkUserDetailsPreferences reports saved details, and otherwise from the launching intent's
 * extras. Dialogs, saving the subscription type and starting the next screen are posted back with
 * runOnUiThread. A successful free choice leads to Home and a successful paid choice leads to
 * MyGuardians.
 */
package com.evrelix.eblockwatch;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.evrelix.eblockwatch.classes.DataStore;
import com.evrelix.eblockwatch.classes.Shared;
import com.evrelix.eblockwatch.classes.UserInformation;
import com.evrelix.eblockwatch.classes.WebServicesIntegration;

import org.json.JSONObject;

public class Subscribe extends Activity implements View.OnClickListener {
    /**
     * Replaced with a new instance inside the worker thread on each subscription press.
     */
    WebServicesIntegration webServicesIntegration;
    /**
     * A single dialog created in onCreate and shared by both worker threads, which show it before
     * the request and dismiss it afterwards.
     */
    ProgressDialog progress;
    /**
     * Set to true only after the service refuses a free-subscription request.
     */
    boolean isBackNavigationAllowed = false;
    private ImageButton freeSubscription;
    private ImageButton sixMonthsSubscription;
    private ImageButton tip;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subscribe);

        // The lookups must follow setContentView, because findViewById searches the layout that
        // call inflated.
        freeSubscription = (ImageButton) findViewById(R.id.btn_free);
        sixMonthsSubscription = (ImageButton) findViewById(R.id.btn_6months);
        tip = (ImageButton) findViewById(R.id.tip);

        progress = new ProgressDialog(this);

        // All three buttons share this activity as their listener, and onClick tells them apart by
        // view id.
        freeSubscription.setOnClickListener(this);
        sixMonthsSubscription.setOnClickListener(this);
        tip.setOnClickListener(this);
    }

    /**
     * Dispatches on the clicked view id. The tip button opens MoreInformation, and each
     * subscription button runs its network request on a new thread so the UI thread is not
     * blocked. Any other id does nothing.
     */
    public void onClick(View v) {
        Intent intent = new Intent(this, MyGuardians.class);
        switch (v.getId()) {
            case R.id.tip:
                // Puts "subscribe" under the "Activity" extra so the help screen receives the name
                // of the screen that opened it.
                startActivity(new Intent(this, MoreInformation.class).putExtra("Activity", "subscribe"));
                break;
            case R.id.btn_free:
                Thread freeUser = new Thread() {
                    public void run() {
                        // The stored credentials are loaded up front, but they are only used when
                        // checkUserDetailsPreferences reports saved details.
                        UserInformation userInfo = DataStore.getCredentials(Subscribe.this);
                        try {
                            // The dialog is shown before the request, and it is dismissed on both
                            // reply branches as well as in the catch.
                            Shared.startProgressDialog(Subscribe.this, progress);
                            webServicesIntegration = new WebServicesIntegration();
                            JSONObject json = new JSONObject();

                            // The URL is the base_url string resource plus a fixed path, so a base
                            // ending in /api gives /api/user/AddUpdateUser.
                            String updateUrl = getBaseContext().getString(R.string.base_url) + "/user/AddUpdateUser";

                            //set the properties from the stored credentials
                            if (DataStore.checkUserDetailsPreferences())
                                insertToJson(json, userInfo.getUserName(), userInfo.getName(), userInfo.getSurname(), userInfo.getEmail(), userInfo.getPassword(), "Free");

                            //set the properties from the intent extras
                            else
                                insertToJson(json, getIntent().getExtras().getString("Username"), getIntent().getExtras().getString("Name"),
                                        getIntent().getExtras().getString("Surname"), getIntent().getExtras().getString("Email"), getIntent().getExtras().getString("Password"), "Free");

                            // This is a blocking POST of the JSON body. If the reply lacks Success
                            // or Message, getBoolean and getString throw JSONException. If the
                            // intent had no extras, getExtras() returns null and the call fails.
                            // Either failure lands in the catch below.
                            JSONObject jsonObject = webServicesIntegration.getPostJSONFromUrl(updateUrl, json);
                            boolean isResponseSuccessful = jsonObject.getBoolean("Success");

                            //SUCCESFUL
                            if (isResponseSuccessful) {
                                // The service's Message becomes the dialog text.
                                final String msg = jsonObject.getString("Message");

                                // Dialogs and activity starts must run on the UI thread, so the
                                // worker posts them here.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Free users go to Home with isFreeSubscription set to
                                        // lowercase "free", while the saved type is "Free".
                                        Intent freeSubscription = new Intent(Subscribe.this, Home.class);
                                        freeSubscription.putExtra("isFreeSubscription", "free");
                                        // Records "Free" through Shared before the dialog that
                                        // carries the Home intent is shown.
                                        Shared.saveSubscriptionType(Subscribe.this, "Free");
                                        Shared.showDialogWithOneButtonToStartActivity(msg, Subscribe.this, freeSubscription);
                                    }
                                });
                            }
                            //UNSUCCESFUL
                            else {
                                final String errorMessage = jsonObject.getString("Message");
                                System.out.println("um : " + errorMessage);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Shared.showDialogWithOneButton(errorMessage, Subscribe.this, "OK", "ERROR");
                                    }
                                });
                                // Written from the worker thread, and only on this refusal branch.
                                isBackNavigationAllowed = true;
                            }//END IF

                            // Reached after either reply branch. An exception skips this line,
                            // which is why the catch dismisses the dialog itself.
                            Shared.dismisProgressDialog(Subscribe.this, progress);
                        } catch (Exception e) {
                            System.out.print("Exception caught : " + e);
                            // Network, JSON and missing-extras failures all end in one generic
                            // error dialog, shown on the UI thread after the progress dialog is
                            // dismissed.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Shared.dismisProgressDialog(Subscribe.this, progress);
                                    Shared.showDialogWithOneButton(getString(R.string.generic_error), Subscribe.this, "OK", "ERROR");
                                }
                            });
                        }

                    }
                };
                freeUser.start();
                break;
            case R.id.btn_6months:
                // Follows the same flow as the free case, with three differences: it sends "Paid",
                // it logs a copy of the body, and a successful reply leads to MyGuardians.
                Thread paidUser = new Thread() {

                    public void run() {
                        UserInformation credentials = DataStore.getCredentials(Subscribe.this);

                        try {

                            // Kept final so the UI Runnable below can read the username.
                            final UserInformation userInfo = credentials;

                            Shared.startProgressDialog(Subscribe.this, progress);
                            webServicesIntegration = new WebServicesIntegration();
                            JSONObject json = new JSONObject();

                            String updateUrl = getBaseContext().getString(R.string.base_url) + "/user/AddUpdateUser";

                            //use the stored credentials if the user details preferences exist
                            if (DataStore.checkUserDetailsPreferences())
                                insertToJson(json, userInfo.getUserName(), userInfo.getName(), userInfo.getSurname(), userInfo.getEmail(), userInfo.getPassword(), "Paid");
                                //otherwise use the intent extras
                            else
                                insertToJson(json, getIntent().getExtras().getString("Username"), getIntent().getExtras().getString("Name"),
                                        getIntent().getExtras().getString("Surname"), getIntent().getExtras().getString("Email"), getIntent().getExtras().getString("Password"), "Paid");
                            // The toString round trip makes an independent copy, so removing
                            // Password changes only the logged copy and not the body that is
                            // posted.
                            JSONObject loggedJson = new JSONObject(json.toString());
                            loggedJson.remove("Password");
                            Log.i("subscribe json object", String.valueOf(loggedJson));
                            JSONObject jsonObject = webServicesIntegration.getPostJSONFromUrl(updateUrl, json);
                            boolean isResponseSuccessful = jsonObject.getBoolean("Success");

                            //SUCCESFUL
                            if (isResponseSuccessful) {
                                // Despite its name, this holds the service's success Message,
                                // which is shown as the dialog text.
                                final String errorMessage = jsonObject.getString("Message");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Username is taken from the stored credentials even when
                                        // the request body was built from intent extras.
                                        Intent paidSubscription = new Intent(Subscribe.this, MyGuardians.class);
                                        paidSubscription.putExtra("Username", userInfo.getUserName());
                                        paidSubscription.putExtra("isFreeSubscription", "Paid");
                                        paidSubscription.putExtra("Activity", "Subscribe");
                                        // Records "Paid" through Shared before the dialog that
                                        // carries the MyGuardians intent is shown.
                                        Shared.saveSubscriptionType(Subscribe.this, "Paid");
                                        Shared.showDialogWithOneButtonToStartActivity(errorMessage, Subscribe.this, paidSubscription);
                                    }
                                });
                            }
                            //UNSUCCESFUL
                            else {
                                final String errorMessage = jsonObject.getString("Message");

                                System.out.println(errorMessage);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Shared.showDialogWithOneButton(errorMessage, Subscribe.this, "OK", "ERROR");
                                    }
                                });
                            }//END IF

                            // Reached after either reply branch. The catch handles dismissal when
                            // an exception skips this line.
                            Shared.dismisProgressDialog(Subscribe.this, progress);

                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any failure shows the generic error on the UI thread after the
                            // progress dialog is dismissed.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Shared.dismisProgressDialog(Subscribe.this, progress);
                                    Shared.showDialogWithOneButton(getString(R.string.generic_error), Subscribe.this, "OK", "ERROR");
                                }
                            });
                        }
                    }
                };
                paidUser.start();
                break;

            default:
                break;
        }
    }


    /**
     * set all properties to json string to be saved to user profile
     *
     * @param json
     * @param username
     * @param name
     * @param surname
     * @param email
     * @param password
     * @param Subscription
     * @throws Exception
     */
    public void insertToJson(JSONObject json, String username, String name, String surname, String email, String password, String Subscription) throws Exception {

        // Keys are case-sensitive, and all of them are capitalized except "subscription". In
        // Android's JSONObject, putting a null value removes the key, so a missing intent extra
        // leaves that field out of the body rather than sending null.
        json.put("Username", username);
        json.put("Name", name);
        json.put("Surname", surname);
        json.put("Email", email);
        json.put("Password", password);
        json.put("subscription", Subscription);

    }
}
