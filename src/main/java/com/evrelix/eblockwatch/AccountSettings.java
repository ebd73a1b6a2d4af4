/*
 * Shows the stored user's name, email, user name and profile picture, and sends taps to screens
 * for editing details, guardians and communities, or signs the user out. For the "Free"
 * subscription the guardians and communities entries are hidden together with their containers.
 * Sign-out clears and deletes every shared-preferences file through clearSharedPreferences, prints
 * the files that remain to standard output, and then opens LandingScreen. The labels and picture
 * are filled only when DataStore reports that the matching data is stored.
 */
package com.evrelix.eblockwatch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrelix.eblockwatch.classes.DataStore;
import com.evrelix.eblockwatch.classes.Shared;

import java.io.File;

public class AccountSettings extends Activity implements View.OnClickListener {

	private ImageButton supportMembers, communities, signout, editUserDetails;
	private TextView name, email, cellNumber;
	private ImageView profilePic;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_settings);

		supportMembers = (ImageButton) findViewById(R.id.img_list_of_supprt_members);
		communities = (ImageButton) findViewById(R.id.img_community);
		name = (TextView) findViewById(R.id.lbl_name);
		email = (TextView) findViewById(R.id.lbl_email);
		cellNumber = (TextView) findViewById(R.id.lbl_cell_number);
		profilePic = (ImageView) findViewById(R.id.imv_profile);
		signout = (ImageButton) findViewById(R.id.btn_signout);
		editUserDetails = (ImageButton) findViewById(R.id.btn_edit_userdetails);

		// When no user details are stored, the labels keep their layout text. The cell number
		// label shows the user name.
		if (DataStore.checkUserDetailsPreferences()) {
			name.setText(Shared.getUserDetails(AccountSettings.this).getName()+" "+Shared.getUserDetails(AccountSettings.this).getSurname());
			email.setText(Shared.getUserDetails(AccountSettings.this).getEmail());
			cellNumber.setText(Shared.getUserDetails(AccountSettings.this).getUserName());
		}
		if (DataStore.checkProfileImagePreferences()) {
			// The picture is stored as a string under key "Image" in the "profileImage"
			// preferences, and Shared.getImageFromPreferences turns it into a bitmap.
			SharedPreferences imgpref = getSharedPreferences("profileImage",Activity.MODE_PRIVATE);
			String profileimage = imgpref.getString("Image", null);

			// The layout's drawable and background are removed first, so only the decoded bitmap
			// shows.
			profilePic.setImageResource(0);
			profilePic.setBackgroundResource(0);
			profilePic.setImageBitmap(Shared.getImageFromPreferences(profileimage));
		}
		// INVISIBLE rather than GONE, so the hidden rows still take up their space in the layout.
		if(Shared.getSubscriptionType(this).equals("Free")){
			supportMembers.setVisibility(View.INVISIBLE);
			communities.setVisibility(View.INVISIBLE);		
			((View) supportMembers.getParent()).setVisibility(View.INVISIBLE);
			((View) communities.getParent()).setVisibility(View.INVISIBLE);
		}
		supportMembers.setOnClickListener(this);
		communities.setOnClickListener(this);
		signout.setOnClickListener(this);
		editUserDetails.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_edit_userdetails:
			Intent intent1 = new Intent(AccountSettings.this, RegistrationBasics.class);
			// Communities compares its "Activity" extra with this exact string, so it switches to
			// Done mode and returns to Home when finished.
			intent1.putExtra("Activity", "AcountSettings");
			startActivity(intent1);
			break;
		case R.id.img_list_of_supprt_members:
			Intent guardiansIntent = new Intent(AccountSettings.this,MyGuardians.class);
			guardiansIntent.putExtra("Activity", "Home");
			startActivity(guardiansIntent);
			break;
		case R.id.img_community:
			Intent registrationBasicsIntent = new Intent(AccountSettings.this,Communities.class);
			registrationBasicsIntent.putExtra("Activity", "AcountSettings");
			startActivity(registrationBasicsIntent);
			break;
		case R.id.btn_signout:
			// Preferences are wiped before the landing screen starts, so no stored details are
			// left for the next screen.
			clearSharedPreferences(getApplicationContext());

			// This path resolves to the app's shared_prefs directory through the files directory's
			// parent. It only prints what is left after clearing.
			File dir = new File(getFilesDir(), "../shared_prefs");
			File[] files =dir.listFiles();
			for (int i = 0; i < files.length; i++) {
				System.out.println("fileeeeeeeeeeeee "+files[i].toString());
			}
			Intent intent = new Intent(getApplicationContext(), LandingScreen.class);
			// CLEAR_TOP removes activities above an existing LandingScreen instance in the task.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Lists the shared_prefs directory under the app's data directory, clears and commits each
	 * preferences set named after a file, pauses, and then deletes the files. For example,
	 * "profileImage.xml" becomes getSharedPreferences("profileImage").
	 */
	public static void clearSharedPreferences(Context ctx){
		File dir = new File(ctx.getFilesDir().getParent() + "/shared_prefs/");
		String[] children = dir.list();
		for (int i = 0; i < children.length; i++) {
			ctx.getSharedPreferences(children[i].replace(".xml", ""), Context.MODE_PRIVATE).edit().clear().commit();
		}
		try{
			// The pause falls between clearing and deletion. An interruption is ignored and
			// deletion still runs.
			Thread.sleep(1000);
		}catch(InterruptedException e){

		}
		for (int i = 0; i < children.length; i++) {
			// The result of delete is ignored, so a file that cannot be removed stays without any
			// notice.
			new File(dir, children[i]).delete();

		}
	}
}
