/*
 * Resets a password in the background with a one-time code and passes the server's JSON reply to a
 * Callback. It shows a progress dialog, then posts an empty JSON body to the ResetPassword
 * endpoint with the credentials in the query. Afterwards it dismisses the dialog and calls
 * onFinish with the reply.
 */
package com.evrelix.eblockwatch.classes;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.evrelix.eblockwatch.R;

import org.json.JSONObject;

import java.net.URLEncoder;

public class PasswordChanger extends AsyncTask<String, Void, JSONObject> {

    private ProgressDialog progressDialog = null;
    private Context ctx;
    private Shared sh;
    private final Callback callback;
    public PasswordChanger(Context ctx, Callback callback) {
        this.callback = callback;
        this.ctx = ctx;
        this.sh = new Shared(ctx);

    }

    @Override
    protected void onPreExecute()
    {
        progressDialog = ProgressDialog.show(ctx, null, "Please wait...", true);
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        JSONObject ResetPasswordObject = null;
        try {
            JSONObject postObject = new JSONObject();

            // params holds username, new password and code, in that order, each URL-encoded; for
            // example, a password "p@ss" is sent as "p%40ss".
            String url = ctx.getString(R.string.base_url) + "/ForgotPassword/ResetPassword?username=" +
                    URLEncoder.encode(String.valueOf(params[0]), "UTF-8")
                    + "&password="+URLEncoder.encode(String.valueOf(params[1]), "UTF-8")
                    + "&otp="+URLEncoder.encode(String.valueOf(params[2]), "UTF-8");


            WebServicesIntegration webServicesIntegration = new WebServicesIntegration();
            ResetPasswordObject = webServicesIntegration.getPostJSONFromUrl(url, postObject);

        } catch (Exception ex) {
            // On any failure the result stays null and onFinish still receives it, so the callback
            // has to handle null.
            ex.printStackTrace();
        }
        return ResetPasswordObject;
    }

    protected  void onPostExecute(JSONObject result)
    {
        super.onPostExecute(result);
        progressDialog.dismiss();
        callback.onFinish(result);
    }

}
