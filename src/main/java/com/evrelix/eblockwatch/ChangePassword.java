/*
 * Takes the old, new and confirmation passwords and requires each to be longer than five
 * characters, with the new password matching its confirmation. It then runs PasswordChanger with
 * the user name from the launching intent's "Username" extra. The server's "Message" is shown in a
 * dialog. When "Success" is true the dialog goes on to Home in a fresh task; otherwise it shows an
 * error.
 */
package com.evrelix.eblockwatch;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.evrelix.eblockwatch.classes.Callback;
import com.evrelix.eblockwatch.classes.PasswordChanger;
import com.evrelix.eblockwatch.classes.Shared;

import org.json.JSONObject;

public class ChangePassword extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		final EditText et_OldPassword = (EditText) findViewById(R.id.et_oldpassword);
		final EditText et_NewPassword = (EditText) findViewById(R.id.et_newpassword);
		final EditText et_VerifyPassword = (EditText) findViewById(R.id.et_verifypassword);
		final ImageButton submit = (ImageButton) findViewById(R.id.btn_submit);
	
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String OldPassword = et_OldPassword.getText().toString();
				String NewPassword = et_NewPassword.getText().toString();
				String VerifyPassword = et_VerifyPassword.getText().toString();
				// The length check runs first, so the mismatch message appears only once all three
				// entries have six or more characters.
				if(VerifyFieldsInput(OldPassword, NewPassword, VerifyPassword)){
					if (VerifyPassword(NewPassword, VerifyPassword)) {
						// Arguments are passed in the order user name, new password, old password.
						// The intent must carry extras with a "Username" entry. The bitmap
						// overload of the callback is left empty because this request only returns
						// JSON.
						new PasswordChanger(ChangePassword.this, new Callback() {

							@Override
							public void onFinish(Bitmap result) {
							}

							@Override
							public void onFinish(JSONObject result) {
								// If "Message" or "Success" is missing, a JSONException is thrown
								// and caught below, and the generic error string is shown.
								try {
									String message = result.getString("Message");
									if(result.getBoolean("Success")) {
										Intent intent = new Intent(ChangePassword.this,Home.class);
										// NEW_TASK together with CLEAR_TASK empties the back
										// stack, so Back cannot return to this form after a
										// successful change.
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
										Shared.showDialogWithOneButtonToStartActivity(message, ChangePassword.this, intent);
									}else{
										Shared.showDialogWithOneButton(message, ChangePassword.this, "OK","Error");
									}
								}catch(Exception e){
									Shared.showDialogWithOneButton(getBaseContext().getString(R.string.generic_error), ChangePassword.this, "OK","Error");
								}
							}

						}).execute(getIntent().getExtras().getString("Username"),NewPassword,OldPassword);
					}else{
						Shared.showDialogWithOneButton("Password verification failed, the passwords did not match." , ChangePassword.this, "OK","Error");
					}
				}else{
					Shared.showDialogWithOneButton("Please enter all fields before submitting. Password should be more than 5 characters." , ChangePassword.this, "OK","Error");

				}
			}
		});
	}

	private boolean VerifyFieldsInput(String OldPassword, String NewPassword, String VerifyPassword) {
		// Each length must be strictly greater than 5. For example, "abcde" (5) fails and "abcdef"
		// (6) passes. The check does not trim.
		return (OldPassword.length()>5 && NewPassword.length()>5 && VerifyPassword.length()>5)? true:false;
	}

	private boolean VerifyPassword(String NewPassword, String VerifyPassword) {
		// The comparison is exact and case-sensitive, so "Secret1" and "secret1" count as a
		// mismatch.
		return (NewPassword.equals(VerifyPassword))? true:false;
	}

}
