/*
 * Sends an opt-in request for one username in the background and shows the server's reply in a
 * dialog. It shows a progress dialog first, then posts an empty JSON body to the OptinRequest
 * endpoint with the username in the query. When the request finishes, it dismisses the dialog and
 * displays the reply's Message value.
 */
package com.evrelix.eblockwatch.classes;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.evrelix.eblockwatch.R;

import org.json.JSONObject;

import java.net.URLEncoder;

public class OptInTask extends AsyncTask<String, Void, String> {

    private ProgressDialog progressDialog = null;
    private Context ctx;
    private Shared sh;
    public OptInTask(Context ctx) {
        this.ctx = ctx;
        this.sh = new Shared(ctx);
    }

    @Override
    protected void onPreExecute()
    {
        progressDialog = ProgressDialog.show(ctx, null, "Please wait...", true);
    }

    @Override
    protected String doInBackground(String... params) {
        String returnMessage;
        try {
            JSONObject postObject = new JSONObject();

            // params[0] is the username; URLEncoder makes it safe for the query, so "a b" is sent
            // as "a+b".
            String url = ctx.getString(R.string.base_url) + "/user/OptinRequest?username=" +
                    URLEncoder.encode(String.valueOf(params[0]), "UTF-8");

            WebServicesIntegration webServicesIntegration = new WebServicesIntegration();
            JSONObject returnObject = webServicesIntegration.getPostJSONFromUrl(url, postObject);
             returnMessage = returnObject.getString("Message");
        } catch (Exception ex) {
            ex.printStackTrace();
            returnMessage = ctx.getString(R.string.generic_error);
        }
        return returnMessage;
    }

    protected void onPostExecute(String result)
    {
        super.onPostExecute(result);
        progressDialog.dismiss();
        Shared.showDialogWithOneButton(result, ctx, "OK", "Info");
    }


}
