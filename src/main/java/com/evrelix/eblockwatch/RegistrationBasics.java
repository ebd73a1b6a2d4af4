/*
 * Fills a details form from whichever screen opened it, requires all five fields, saves the user
 * through Shared and then opens Subscribe with the entered values as extras. onCreate chooses the
 * prefill from the "Activity" extra: Login supplies cell number and password, Facebook supplies
 * name, surname and email, and AcountSettings loads the saved user into every field and keeps it
 * in savedUser. onClick reads that savedUser back, so an edit keeps the user's stored ids while a
 * new registration saves zeros.
 */
package com.evrelix.eblockwatch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.evrelix.eblockwatch.classes.Shared;
import com.evrelix.eblockwatch.classes.UserInformation;

/**
 * The form where a user enters or edits their details before choosing a
 * subscription. The cell number is the username.
 */
public class RegistrationBasics extends Activity implements View.OnClickListener {

	private EditText name, surname, email, cellNumber, password;
	private ImageButton next;
	// The saved user, when the details are edited from the account settings
	private UserInformation savedUser;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registration_basics);

		name = (EditText) findViewById(R.id.edt_name);
		surname = (EditText) findViewById(R.id.edt_surname);
		email = (EditText) findViewById(R.id.edt_email);
		cellNumber = (EditText) findViewById(R.id.edt_cell_number);
		password = (EditText) findViewById(R.id.edt_password);
		next = (ImageButton) findViewById(R.id.btn_next);
		next.setOnClickListener(this);

		Bundle extras = getIntent().getExtras();
		// With no extras the choice is the empty string, which matches no branch, so every field
		// starts blank; a bundle without an "Activity" key gives null, which also matches no
		// branch.
		String activity = extras == null ? "" : extras.getString("Activity");
		if ("Login".equals(activity)) {
			cellNumber.setText(extras.getString("username"));
			password.setText(extras.getString("password"));
		} else if ("Facebook".equals(activity)) {
			name.setText(extras.getString("name"));
			surname.setText(extras.getString("surname"));
			email.setText(extras.getString("email"));
		} else if ("AcountSettings".equals(activity)) {
			// Only this branch sets savedUser, and onClick relies on that to tell an edit from a
			// new registration.
			savedUser = Shared.getUserDetails(this);
			name.setText(savedUser.getName());
			surname.setText(savedUser.getSurname());
			email.setText(savedUser.getEmail());
			cellNumber.setText(savedUser.getUserName());
			password.setText(savedUser.getPassword());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:
			String userName = cellNumber.getText().toString();
			String userPassword = password.getText().toString();
			String firstName = name.getText().toString();
			String lastName = surname.getText().toString();
			String userEmail = email.getText().toString();
			// One empty field is enough to show the error and leave the switch, so nothing is
			// saved and Subscribe is not opened; text made only of spaces counts as filled.
			if (userName.equals("") || userPassword.equals("") || firstName.equals("") || lastName.equals("") || userEmail.equals("")) {
				Shared.showDialogWithOneButton("Please enter all fields before submitting.", this, "OK", "Error");
				break;
			}
			// For a new user the user, province, city and suburb ids are all saved as 0; for an
			// edit they are copied from the saved user, and only the five form fields change.
			if (savedUser == null) {
				Shared.saveUserDetails(new UserInformation(firstName, lastName, userName, userEmail, 0, 0, 0, 0, userPassword), this);
			} else {
				Shared.saveUserDetails(new UserInformation(firstName, lastName, userName, userEmail, savedUser.getUserId(),
						savedUser.getProvinceId(), savedUser.getCityId(), savedUser.getSuburbId(), userPassword), this);
			}
			// The values go to Subscribe as extras as well as being saved, so the next screen has
			// them even without reading the saved user.
			Intent subscribe = new Intent(this, Subscribe.class);
			subscribe.putExtra("Username", userName);
			subscribe.putExtra("Name", firstName);
			subscribe.putExtra("Surname", lastName);
			subscribe.putExtra("Email", userEmail);
			subscribe.putExtra("Password", userPassword);
			startActivity(subscribe);
			break;
		}
	}
}
