/*
 * Shows the contact verification screen. Its submit button opens RegistrationBasics without extras
 * and leaves this screen on the back stack.
 */
package com.evrelix.eblockwatch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

public class ContactVerification extends Activity implements
		View.OnClickListener {
	
	private ImageButton submit;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_verification);
		
		submit = (ImageButton)findViewById(R.id.btn_verification_submit);
		submit.setOnClickListener(this);

	}

	//handle click events for the buttons on the screen
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.btn_verification_submit:
			Intent intent = new Intent(this, RegistrationBasics.class);
			startActivity(intent);
			break;

		
		}
	}

}
