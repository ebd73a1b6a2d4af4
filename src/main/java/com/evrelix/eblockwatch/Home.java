/*
 * Serves as the main menu: every button is routed through one onClick switch on the view id.
 * Guardians, communities, follow-me and the panic area are gated by the subscription type read in
 * onCreate, and the value "Free" shows a subscribe prompt instead. Follow-me and panic read a GPS
 * fix and post it to the server on a background thread through Locate or Panic. The JSON reply
 * picks a success, opt-in or error dialog, and the error case also texts the stored guardians.
 * Panic without a network connection skips the server and texts guardians directly, while sign-out
 * wipes all shared-preferences files before returning to the landing screen.
 */
package com.evrelix.eblockwatch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.evrelix.eblockwatch.classes.DataStore;
import com.evrelix.eblockwatch.classes.GPSTracker;
import com.evrelix.eblockwatch.classes.GuardiansDetails;
import com.evrelix.eblockwatch.classes.PhoneIntegration;
import com.evrelix.eblockwatch.classes.Shared;
import com.evrelix.eblockwatch.classes.WebServicesIntegration;

import java.io.File;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.json.JSONObject;

public class Home extends Activity implements View.OnClickListener {

	private ImageButton  share,follow, myGuardians, communities, supportMember,profile, howCanIHelp,  sign_out;
	private LinearLayout panic;
	/**
	 * Assigned only in onCreate, so a subscription change made on another screen shows here only
	 * once this activity is created again.
	 */
	private String subscriptionType;
	/**
	 * One dialog shared by follow-me and panic; the click handlers show it and the worker threads
	 * in Locate and Panic dismiss it.
	 */
	private ProgressDialog progress;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		
		
		supportMember = (ImageButton) findViewById(R.id.btn_home_supportmembers);
		sign_out = (ImageButton) findViewById(R.id.btn_home_sign_out);
		howCanIHelp = (ImageButton) findViewById(R.id.how_can_i_help);
		follow = (ImageButton) findViewById(R.id.btn_home_follow_me);
		myGuardians = (ImageButton) findViewById(R.id.btn_home_myguardians);
		communities = (ImageButton) findViewById(R.id.btn_home_communities);
		profile = (ImageButton) findViewById(R.id.btn_home_profile);
		share = (ImageButton) findViewById(R.id.btn_home_share);
		panic = (LinearLayout)findViewById(R.id.panic);
		
		myGuardians.setOnClickListener(this);
		communities.setOnClickListener(this);
		sign_out.setOnClickListener(this);
		supportMember.setOnClickListener(this);
		howCanIHelp.setOnClickListener(this);
		
		subscriptionType = Shared.getSubscriptionType(this);
		follow.setOnClickListener(this);
		panic.setOnClickListener(this);
		profile.setOnClickListener(this);
		share.setOnClickListener(this);
		progress = new ProgressDialog(this);
		
		LocationManager locationManager=(LocationManager)getSystemService(Context.LOCATION_SERVICE);   

		GPSTracker gp = new GPSTracker(Home.this);
		double latitude= gp.getLatitude();
		double longitude= gp.getLongitude();
		
		
		final String strLatitude= String.valueOf(latitude);
		final String strLongitude= String.valueOf(longitude);    
		
		if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
                Thread network = new Thread(){
                      public void run(){
                    }
                };
                network.start();
      }
		
		
		// With no stored subscription type the user gets a prompt whose dialog leads to the
		// Subscribe screen.
		if(subscriptionType==null)
		{
			Shared.showDialogWithOneButtonToStartActivity("Please select Subscription type",this, new Intent(this, Subscribe.class));
		}
	}

	@Override
	public void onClick(View v) {
		
		// One prompt text is reused by every gated button when the subscription type is "Free".
		String message="You will receive a text message requesting you to subscribe for the Community Button service.  The services is R49 / month from your prepaid airtime or contract. Reply Yes to this text message to subscribe.  \nIf you do you not reply your account will be reverted to Guardian only and you will not be charged.\n\nWe encourage all Guardians to upgrade their membership to include the Community Button so they can get support via the app.";

		switch (v.getId()) {

		case R.id.btn_home_supportmembers:
			Intent intent1 = new Intent(this, PeopleISupport.class);
			startActivity(intent1);
			break;
		case R.id.how_can_i_help:
			startActivity(new Intent(this, MoreInformation.class).putExtra("Activity","info"));
			break;
			
		case R.id.btn_home_myguardians:
			// The comparison is exact and case-sensitive, so only the string "Free" brings up the
			// subscribe prompt; any other value opens MyGuardians.
			if(subscriptionType.equals("Free"))
			{
				Shared.showHomeSubscribeDialog(message, this,"Subscribe", "Cancel");
			}
			else
			{
				startActivity(new Intent(this, MyGuardians.class).putExtra("Activity","Home"));
			}
			break;
		case R.id.btn_home_communities:
			if(subscriptionType.equals("Free"))
			{
				Shared.showHomeSubscribeDialog(message, this,"Subscribe", "Cancel");
			}
			else
			{
				startActivity(new Intent(this, Communities.class).putExtra("Activity","AcountSettings"));
			}
			break;
			
		case R.id.btn_home_sign_out:
			// Clearing runs before the landing screen starts, so no stored preference survives
			// into the next screen.
			clearSharedPreferences(getApplicationContext());
			File dir = new File(getFilesDir(), "../shared_prefs");
			// Only prints the name of each entry still in the folder to standard output; nothing
			// is changed here.
			for(File f: dir.listFiles()) {
			    System.out.println("fileeeeeeeeeeeee " +f.toString());
			}	

			Intent intent = new Intent(getApplicationContext(),LandingScreen.class);
		    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    
			// setFlags replaces the whole flag set, leaving NEW_TASK and CLEAR_TASK, which removes
			// Home and the rest of the back stack before LandingScreen starts.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			break;
			
		case R.id.btn_home_profile:
			startActivity(new Intent(this, RegistrationBasics.class).putExtra("Activity", "AcountSettings"));
			break;
			
		case R.id.btn_home_follow_me:

			if (subscriptionType.equals("Free")) {
				Shared.showHomeSubscribeDialog(message, this,"Subscribe", "Cancel");
			}
			else
			{
				Shared.startProgressDialog(this,progress);
	    		GPSTracker gps = new GPSTracker(Home.this);
	    		// check if GPS enabled		
	    		if(gps.canGetLocation())
	    		{
	    			Shared.startProgressDialog(this,progress);
	    			double latitude = gps.getLatitude();
	    			double longitude = gps.getLongitude();
	            
	    			String strLatitude= String.valueOf(latitude);
	    			String strLongitude= String.valueOf(longitude);    

	    			// Coordinates go as the decimal strings from String.valueOf, e.g. -26.2
	    			// becomes "-26.2", together with the stored user's name.
	    			Locate(Shared.getUserDetails(this).getUserName(), strLatitude,strLongitude);
	    		}
	    		else
	    		{
	    			// can't get location
	    			// GPS or Network is not enabled
	    			// Ask user to enable GPS/network in settings
	    			Shared.dismisProgressDialog(this, progress);
	    			// No request is sent here; the dialog was dismissed just above so only the
	    			// settings prompt remains.
	    			gps.showSettingsAlert();
	    		}
			}

			break;
			
		case R.id.btn_home_share:
			ShowShareDialog("share via:", "eblockwatch Share", "Get help when you need it! I have downloaded the eblockwatch CommUnity App. Find out more and download yours here.", "http://bit.ly/1vpMmYy");
			
			break;
		case R.id.panic:
			ArrayList<String> numbers = new ArrayList<String>();
			if (subscriptionType.equals("Free")) {
				Shared.showHomeSubscribeDialog(message, this,"Subscribe", "Cancel");
			}
			else
			{
				// Only an active, connected network sends panic to the server; otherwise the code
				// falls back to texting every stored guardian.
				if (checkInternetConnection())
				{
					GPSTracker gps = new GPSTracker(Home.this);
					// check if GPS enabled		
					if(gps.canGetLocation())
					{
						Shared.startProgressDialog(this,progress);
						double latitude = gps.getLatitude();
						double longitude = gps.getLongitude();

						String strLatitude= String.valueOf(latitude);
						String strLongitude= String.valueOf(longitude);    
						
						Panic(Shared.getUserDetails(this).getUserName(), strLatitude,strLongitude);
					}
					else
					{
						// can't get location
						// GPS or Network is not enabled
						// Ask user to enable GPS/network in settings
						gps.showSettingsAlert();
					}
				}
				else
				{
					ArrayList<GuardiansDetails> getGuardianList = getGuardianList(DataStore.loadArray("guardians", v.getContext()));
					// Collects the contact number of each stored guardian in stored order; a
					// single SMS call then goes to all of them, and an empty store gives an empty
					// list.
					for(int i=0;i<getGuardianList(DataStore.loadArray("guardians", v.getContext())).size();i++)
					{
						System.out.println("nameeeeee "+getGuardianList(DataStore.loadArray("guardians", v.getContext())).get(i).getContactNumber());
						numbers.add(getGuardianList(DataStore.loadArray("guardians", v.getContext())).get(i).getContactNumber());
					}
					PhoneIntegration.sendSMS("I'm in trouble, please assist me!", numbers, this);
				}
				
				System.out.println("sizeeeeee "+getGuardianList(DataStore.loadArray("guardians", v.getContext())).size());
			}
			break;
		}
	}

    /**
     * Builds a plain-text ACTION_SEND and lets the user pick the app from a chooser titled
     * dialogTittle. A non-null url is appended after one space, e.g. text "Hi" and url "u" give
     * "Hi u". A null subject adds no EXTRA_SUBJECT.
     */
    private void ShowShareDialog(String dialogTittle, String extraSubject, String extraText, String url){

    	if (url != null) {
    		extraText += " "+url;
    	}
    	
        Intent share = new Intent(Intent.ACTION_SEND);
        share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        if (extraSubject != null) {
            share.putExtra(android.content.Intent.EXTRA_SUBJECT, extraSubject);
        }
        share.putExtra(android.content.Intent.EXTRA_TEXT, extraText);

        share.setType("text/plain");
        startActivity(Intent.createChooser(share, dialogTittle));
    }
    
	/**
	 * Starting an activity from the application context rather than from the activity requires
	 * FLAG_ACTIVITY_NEW_TASK on the chooser intent, hence the flag there.
	 */
	private void forurl(){
	
	Intent shareIntent = new Intent(Intent.ACTION_SEND);
	
	shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	
	shareIntent.setType("text/plain");
	
	shareIntent.putExtra(Intent.EXTRA_TEXT, "http://www.google.com");
	
	Intent new_intent = Intent.createChooser(shareIntent, "Share via");
	
	new_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	
	getApplicationContext().startActivity(new_intent);
	
	}
	
	/**
	 * Returns true only when an active network exists and is both available and connected; no
	 * active network gives false.
	 */
	private boolean checkInternetConnection() {
	    ConnectivityManager cm =
	        (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
	 
	    // test for connection
	    if (cm.getActiveNetworkInfo() != null
	            && cm.getActiveNetworkInfo().isAvailable()
	            && cm.getActiveNetworkInfo().isConnected()) {
	        return true;
	    } else {
	    	   return false;
	    }
	}
	
	/**
	 * Turns each stored "$"-separated entry into a GuardiansDetails and keeps their order; an
	 * empty array gives an empty list.
	 */
	public ArrayList<GuardiansDetails> getGuardianList(String[] getlist) {
		ArrayList<GuardiansDetails> temp = new ArrayList<GuardiansDetails>();

		for(int i=0;i<getlist.length;i++) {
			temp.add(detailsToken(getlist[i]));
		}
		return temp;
	}
	
	/**
	 * Reads tokens in pairs, number then name, and keeps only the last pair: "555$Sam" gives "555"
	 * and "Sam", and "1$A$2$B" gives "2" and "B". An empty token gives two empty strings, and an
	 * odd token count makes the second nextElement throw NoSuchElementException.
	 */
	public GuardiansDetails detailsToken(String token){
		
		StringTokenizer st = new StringTokenizer(token,"$");
		String contactNumber = "";
		String name = "";
		while(st.hasMoreElements()){
			
			contactNumber = st.nextElement().toString();
			name = st.nextElement().toString();
			
		}	
		return new GuardiansDetails(contactNumber,name);
		}
   
	
	
	
	
	//LOCATE
		public void Locate(final String username, final String Latitude, final String Longitude)
		{
			// Posts the user's position to /user/Locate on a new thread and shows the outcome on
			// the UI thread, since dialogs must be built there. Success shows the home dialog.
			// Otherwise a false Subscribed flag offers opt-in for this username, and any other
			// failure shows the server message and texts the stored guardians.
			Thread Locate = new Thread()
			{
				public void run()
				{
					JSONObject postData = new JSONObject();
					final String url = "" + getBaseContext().getString(R.string.base_url) + "/user/Locate?username="+username+"&lat="+Latitude+"&lon="+Longitude;
					
					try
					{
						WebServicesIntegration wsi = new WebServicesIntegration();
						JSONObject post = wsi.getPostJSONFromUrl(url, postData);
						// getBoolean throws JSONException when Success or Subscribed is absent, so
						// such a reply is handled like a failed request by the catch below.
						final Boolean success = post.getBoolean("Success");
						final Boolean subscribed = post.getBoolean("Subscribed");
						final String message = post.getString("Message");
						Home.this.runOnUiThread(new Runnable()
						{
							public void run()
							{
								// Success is tested first, so a successful reply never reaches the
								// opt-in branch whatever its Subscribed value.
								if(success)
								{
									Shared.showHomeDialog(message, Home.this,"View guardians", "Dismiss");
								}
								else if (!subscribed)
								{
									Shared.showOptInDialog(message, Home.this, "Opt-In", "Cancel", username);
								}
								else
								//ERROR
								{
									Shared.showDialogWithOneButton(
											message,
											Home.this, "OK", "ERROR");
									// A subscribed user whose request failed on the server still
									// reaches guardians: each stored contact number receives the
									// same distress text.
									ArrayList<GuardiansDetails> arrayGaurdians = getGuardianList(DataStore.loadArray("guardians", 
											Home.this.getApplicationContext()));
									ArrayList<String> numbers = new ArrayList<String>();
									for (int i = 0; i < arrayGaurdians.size(); i++) {
										numbers.add(arrayGaurdians.get(i).getContactNumber());
									}
									PhoneIntegration.sendSMS("I'm in trouble, please assist me!", numbers, Home.this);
								}
							}
						});
						Shared.dismisProgressDialog(Home.this, progress);
					}
					catch (final Exception exception)
					{
						// Dismissal happens before the error dialog is posted, so a network or
						// JSON failure never leaves the spinner showing.
						Shared.dismisProgressDialog(Home.this, progress);
						System.out.println("======== 44 "+ exception.toString()  );
						System.out.print("Exception caught : " + exception);
						Home.this.runOnUiThread(new Runnable()
						{
							public void run()
							{
								Shared.showDialogWithOneButton(
										getString(R.string.generic_error),
										Home.this, "OK", "ERROR");
							}
						});
					}
				}
			};
			Locate.start();
		}
		
		/*PANIC*/
		public void Panic(final String username, final String Latitude, final String Longitude)
		{
			// Same flow as Locate against /user/Panic: the position goes to the server in the
			// background, and the reply chooses the home dialog, the opt-in offer, or the error
			// dialog plus the guardian SMS fallback.
			Thread Panic = new Thread()
			{
				public void run()
				{
					JSONObject postData = new JSONObject();
					final String url = "" + getBaseContext().getString(R.string.base_url) + "/user/Panic?username="+username+"&lat="+Latitude+"&lon="+Longitude;
					
					try
					{
						WebServicesIntegration wsi = new WebServicesIntegration();
						JSONObject post = wsi.getPostJSONFromUrl(url, postData);
						final Boolean success = post.getBoolean("Success");
						final Boolean subscribed = post.getBoolean("Subscribed");
						final String message = post.getString("Message");
						Home.this.runOnUiThread(new Runnable()
						{
							public void run()
							{
								if(success)
								{
									Shared.showHomeDialog(message, Home.this,"View guardians", "Dismiss");
								}
								else if(!subscribed)
								{
									// Only reached when Success is false and Subscribed is false.
									Shared.showOptInDialog(message, Home.this, "Opt-In", "Cancel", username);
								}
								else
								//ERROR
								{
									Shared.showDialogWithOneButton(
											message,
											Home.this, "OK", "ERROR");
									// Reloads the guardians from the stored "guardians" array at
									// the moment of failure, so the SMS list reflects the current
									// store.
									ArrayList<GuardiansDetails> arrayGaurdians =getGuardianList(DataStore.loadArray("guardians", 
											Home.this.getApplicationContext())); 
									ArrayList<String> numbers = new ArrayList<String>();
									for (int i = 0; i < arrayGaurdians.size(); i++) {
										numbers.add(arrayGaurdians.get(i).getContactNumber());
									}
									PhoneIntegration.sendSMS("I'm in trouble, please assist me!", numbers, Home.this);
								}
							}
						});
						Shared.dismisProgressDialog(Home.this, progress);
					}
					catch (final Exception exception)
					{
						Shared.dismisProgressDialog(Home.this, progress);
						System.out.print("Exception caught : " + exception);
						Home.this.runOnUiThread(new Runnable()
						{
							public void run()
							{
								Shared.showDialogWithOneButton(
										getString(R.string.generic_error),
										Home.this, "OK", "ERROR");
							}
						});
					}
				}
			};
			Panic.start();
		}
		
		/**
		 * Wipes every preferences file in the app's shared_prefs folder. Each file is first
		 * emptied through its editor with commit, then deleted after the pause. Names are opened
		 * without ".xml", e.g. "settings.xml" is opened as preferences "settings". It is static,
		 * so it needs only a Context.
		 */
		public static void clearSharedPreferences(Context ctx){

		    File dir = new File(ctx.getFilesDir().getParent() + "/shared_prefs/");
		    String[] children = dir.list();

		    for (int i = 0; i < children.length; i++) {
		        // clear each of the prefrances
		        ctx.getSharedPreferences(children[i].replace(".xml", ""), Context.MODE_PRIVATE).edit().clear().commit();
		    }

		    // Make sure it has enough time to save all the commited changes
		    try {
		        Thread.sleep(1000);
		    } catch (InterruptedException e1) {
		    }

		    // Delete all the files in the directory
		    for (int i = 0; i < children.length; i++) {
		        // The result of delete is ignored, so a file that cannot be removed stays without
		        // any report.
		        new File(dir, children[i]).delete();
		    }
		}
		  
	    @Override 
	    public void onBackPressed() 
	    { 
	        // Asks for confirmation on back press: Yes finishes this activity, while No has a null
	        // listener so the dialog just closes.
	        new AlertDialog.Builder(this) 
	            .setTitle("Exit eblockwatch?") 
	            .setMessage("Are you sure you want to exit?") 
	            .setNegativeButton(android.R.string.no, null) 
	            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
	            { 
	                public void onClick(DialogInterface arg0, int arg1) 
	                { 
	                    finish();
	                } 
	            }).create().show(); 
	    }
}
