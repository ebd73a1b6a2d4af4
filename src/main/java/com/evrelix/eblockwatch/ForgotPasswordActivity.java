/*
 * Lets a user ask the server to reset a password by username. The submit button checks the entered
 * username, shows the progress dialog held in pd, and passes the username to ForgotPassword.
 * ForgotPassword calls the web service on a background thread. The reply's Success flag decides
 * between moving on to ChangePassword and showing the server's message as an error.
 */
package com.evrelix.eblockwatch;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.evrelix.eblockwatch.classes.Shared;
import com.evrelix.eblockwatch.classes.WebServicesIntegration;

import java.net.URLEncoder;

import org.json.JSONObject;

public class ForgotPasswordActivity extends Activity {

	/**
	 * Created once in onCreate and shared by the click handler, which shows it, and the worker
	 * thread, which dismisses it on every path.
	 */
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_password);

		final EditText et_Username = (EditText) findViewById(R.id.et_username);
		pd = new ProgressDialog(this);

		ImageButton submit = (ImageButton) findViewById(R.id.btn_submit);
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String Username =et_Username.getText().toString();
				// Length is the only check, so empty, 9- or 11-character input goes to the error
				// dialog and no request is sent.
				if (Username.length() == 10) {
					Shared.startProgressDialog(ForgotPasswordActivity.this, pd);
					ForgotPassword(Username);
				} else {
					Shared.showDialogWithOneButton("Please enter all fields before submitting. Username should be 10 characters.", ForgotPasswordActivity.this,
							"OK", "Error");
				}
			}
		});
		
	}

		private void ForgotPassword(final String username) {
		Thread forgotPassword = new Thread() {
			@Override
			public void run() {
				try {
					// Encoding keeps spaces or ampersands in the username from breaking the query
					// string; the POST body is an empty JSON object.
					String url = 	getBaseContext().getString(R.string.base_url)+ "/ForgotPassword/ForgotPassword?username="+URLEncoder.encode(username, "UTF-8");
					WebServicesIntegration webServicesIntegration= new WebServicesIntegration();
					JSONObject postObject = new JSONObject();
					JSONObject returnObject = webServicesIntegration.getPostJSONFromUrl(url, postObject);
					// getBoolean and getString throw when a key is missing, which lands in the
					// catch below and shows the generic error.
					final Boolean success = returnObject.getBoolean("Success");
					final String message = returnObject.getString("Message");
					
					ForgotPasswordActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							if (success) {
								Intent intent = new Intent(ForgotPasswordActivity.this,	ChangePassword.class);
								intent.putExtra("Username", username);
								Shared.showDialogWithOneButtonToStartActivity(message,
										ForgotPasswordActivity.this, intent);
							}
							else {
								Shared.showDialogWithOneButton(message,	ForgotPasswordActivity.this, "OK","ERROR");
							}
						}});
					Shared.dismisProgressDialog(ForgotPasswordActivity.this,pd);
					} catch (Exception exception) {
						Shared.dismisProgressDialog(ForgotPasswordActivity.this,pd);
						ForgotPasswordActivity.this.runOnUiThread(new Runnable() {
							public void run() {
								Shared.showDialogWithOneButton(getString(R.string.generic_error),
										ForgotPasswordActivity.this, "OK", "ERROR");
							}
						});
					}
				}

			};
			forgotPassword.start();
	}
}
