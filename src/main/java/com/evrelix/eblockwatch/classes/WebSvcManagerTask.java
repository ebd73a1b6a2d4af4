/*
 * Sends an opt-in request for a username off the UI thread. onPreExecute shows an indeterminate
 * progress dialog; doInBackground URL-encodes the first argument into the query, posts an empty
 * JSON object and returns the reply's Message field; onPostExecute dismisses the dialog and shows
 * that text in a one-button dialog.
 */
package com.evrelix.eblockwatch.classes;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.evrelix.eblockwatch.R;

import org.json.JSONObject;

import java.net.URLEncoder;

public class WebSvcManagerTask extends AsyncTask<String, Void, String>{
	private Context ctx;
	private Shared sh;
	private ProgressDialog progressDialog=null;
	
	public WebSvcManagerTask(Context ctx) {
		this.ctx = ctx;
		sh = new Shared(ctx);
	}
	
	@Override
	protected void onPreExecute() {
		progressDialog = ProgressDialog.show(ctx, null, "Please wait...",true);
	}
	
	@Override
	protected String doInBackground(String... arg0) {
		String returnMessage;
		 
		try { 
		     JSONObject jsonObject = new JSONObject();
		     String url = ctx.getString(R.string.base_url) +"/user/OptinRequest?username="+URLEncoder.encode(arg0[0], "UTF-8");
		     WebServicesIntegration webServicesIntegration = new WebServicesIntegration();
		     jsonObject = webServicesIntegration.getPostJSONFromUrl(url, jsonObject);
		     returnMessage = jsonObject.getString("Message");
		} catch (Exception ex) {  
			 ex.printStackTrace(); 
		     returnMessage =  ctx.getString(R.string.generic_error);
		}
		return returnMessage;
	}
	
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		progressDialog.dismiss();
		Shared.showDialogWithOneButton(result, ctx, "OK", "Info");

	}

}
