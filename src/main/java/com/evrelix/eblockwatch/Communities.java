/*
 * Loads the user's current community, and lets the user search for a community, create one, or
 * tick the listed one before moving on. The list is backed by supportCommunitiesList and drawn by
 * SupportCommunitiesAdapter. The shared joinedCommunity flag records whether the listed community
 * is chosen; the row checkbox, the load, the add and the server replies all set it. Each network
 * call runs on its own thread against base_url endpoints through WebServicesIntegration and posts
 * list and dialog changes with runOnUiThread. Next either posts the first list entry to
 * UpdateUserCommunities or moves on at once, to Home or TermsAndConditions depending on how the
 * screen was opened.
 */
package com.evrelix.eblockwatch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.evrelix.eblockwatch.classes.DataStore;
import com.evrelix.eblockwatch.classes.Shared;
import com.evrelix.eblockwatch.classes.WebServicesIntegration;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

public class Communities extends Activity implements View.OnClickListener {

	private ImageButton next, addCommunity, searchcommunity, tip;
	private ListView communities;
	/**
	 * Names shown in the list. The add and search paths clear it before adding a single name, and
	 * the next handler reads index 0.
	 */
	private ArrayList<String> supportCommunitiesList;
	private SupportCommunitiesAdapter adapter;
	private ProgressDialog progress;
	private WebServicesIntegration webServicesIntegration;
	private String activitySource;
	private String username;
	/**
	 * One flag for the whole screen. getView copies it into every row's checkbox, and the next
	 * handler uses it to choose between posting an update and moving on.
	 */
	private Boolean joinedCommunity = false;
	/**
	 * True only when the "Activity" extra equals "AcountSettings". It picks the Done image and
	 * sends the user to Home rather than TermsAndConditions.
	 */
	private boolean isfromHomeActivity = false;

	public Communities() {
	}

	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.registration_support_communities);

		next = (ImageButton) findViewById(R.id.btn_support_communities_next);
		addCommunity = (ImageButton) findViewById(R.id.img_add_community);
		communities = (ListView) findViewById(R.id.communities);
		searchcommunity= (ImageButton) findViewById(R.id.btn_search);
		tip = (ImageButton) findViewById(R.id.tip);
		supportCommunitiesList = new ArrayList<String>();
		adapter = new SupportCommunitiesAdapter();
		// If no user details are stored yet, which is the registration flow, the user name must
		// come from the "username" extra.
		if (DataStore.checkUserDetailsPreferences()) {
			 username = Shared.getUserDetails(Communities.this).getUserName();
		}else{
			 username = getIntent().getExtras().getString("username");

		}	
		progress = new ProgressDialog(this);
		addCommunity.setOnClickListener(this);
		next.setOnClickListener(this);
		searchcommunity.setOnClickListener(this);
		tip.setOnClickListener(this);

		// Runs on a worker thread; its result reaches the list later through notifyDataSetChanged
		// once the adapter is attached.
		getUserCommunity(username);
		communities.invalidate();
		communities.setAdapter(adapter);
		// Any exception here, such as no extras or a missing "Activity" key, is swallowed and
		// leaves the screen in registration mode.
		try {
			activitySource = getIntent().getExtras().getString("Activity");
			if (activitySource.equals("AcountSettings")) {
				isfromHomeActivity = true;
				next.setImageResource(0); 
				next.setBackgroundResource(0);
				next.setBackgroundResource(R.drawable.btn_done);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tip:
			startActivity(new Intent(Communities.this,MoreInformation.class).putExtra("Activity","communities"));
			break;
		case R.id.btn_search:
			AlertDialog.Builder builder = new AlertDialog.Builder(Communities.this);
			builder.setTitle("Community Search");
			builder.setMessage("Enter a community you would like to search for:");
			final EditText input = new EditText(Communities.this);
			builder.setView(input);
			builder.setPositiveButton("Search", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					String value = input.getText().toString().trim();
					// The value is trimmed first, so at least two non-space characters are needed.
					// For example, " a " becomes "a" and is rejected.
					if(value.length()>1){
						searchCommunity(value);
					}else{
						Shared.showDialogWithOneButton("Please enter a community to search for before continuing." , Communities.this, "OK","Error");
						dialog.cancel();
					}
				}
			});

			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Canceled.
					dialog.cancel();
				}
			});

			builder.create().show();
			break;
		case R.id.img_add_community:
			// A new dialog is built on each tap and stored in the field so the button listeners
			// below can dismiss it.
			dialog = new Dialog(Communities.this,R.style.customDialogStyle);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.add_community);
			dialog.setCancelable(false);
			dialog.show();			
			ImageButton okButton = (ImageButton) dialog.findViewById(R.id.done);
			ImageButton cancelButton = (ImageButton) dialog.findViewById(R.id.cancel);						
			final EditText addCommunity = (EditText) dialog.findViewById(R.id.edt_addcommunity);					
				okButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The text is not trimmed, so a single space counts as input. The list is
					// replaced with the typed name, marked as joined, and sent to AddCommunity.
					if(addCommunity.getText().toString().length()>0){
						supportCommunitiesList.clear();
						supportCommunitiesList.add(addCommunity.getText().toString());
						adapter.notifyDataSetChanged();
						joinedCommunity = true;
						addCommunity(username, addCommunity.getText().toString());
					}
					dialog.dismiss();
				}
			});
				cancelButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						
					}
				});

			break;

		case R.id.btn_support_communities_next:
			String userName = username;
			// A joined community is posted to the server and the move on happens from its reply.
			// Otherwise the next screen opens without a request.
			if(joinedCommunity){
				String communityNamee = supportCommunitiesList.get(0);
				String url = getBaseContext().getString(R.string.base_url) + "/user/UpdateUserCommunities";
				updateUserCommunity(userName, url, communityNamee);
			}else{
				if (isfromHomeActivity) {					
					Intent intent = new Intent(this, Home.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
				}else{
					Intent intent = new Intent(this, TermsAndConditions.class);
					startActivity(intent);
				}
			}
			break;
		}
	}

	/**
	 * getItem and getItemId return placeholders; rows are built only from supportCommunitiesList
	 * and the shared flag.
	 */
	public class SupportCommunitiesAdapter extends BaseAdapter {

		public SupportCommunitiesAdapter() {
		}

		@Override
		public int getCount() {
			return supportCommunitiesList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			 // A new row is inflated on every call and convertView is not reused.
			 View row = View.inflate(getApplicationContext(), R.layout.support_community_row, null);
			 final TextView communityName = (TextView) row.findViewById(R.id.community_name);
			 final CheckBox joinedcommunity = (CheckBox) row.findViewById(R.id.joined_community);
			communityName.setText(supportCommunitiesList.get(position));
			// Every row shows the same checked state, because it comes from the single screen-wide
			// flag.
			if (joinedCommunity) {
				joinedcommunity.setChecked(true);
			}else{
				joinedcommunity.setChecked(false);
			}
			joinedcommunity.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Ticking or unticking writes straight to the shared flag that the next button
					// reads.
					if (joinedcommunity.isChecked()) {
						joinedCommunity = true;
					}else{
						joinedCommunity = false;
					}
				}
			});
			return row;
		}
	}
	
	/**
	 * Sends the phrase to GetUserCommunities. On "Success" the list becomes the returned
	 * "Community" and the joined flag is cleared. A failed reply shows the generic error string.
	 * An exception, such as a network failure or a missing key, shows "Community not found".
	 */
	public void searchCommunity(final String searchPhrase){
		final String search = searchPhrase;
		Thread searchCommunities = new Thread(){
			@Override
			public void run(){
				try {
					Shared.startProgressDialog(Communities.this, progress);
					webServicesIntegration = new WebServicesIntegration();
					// The phrase is URL-encoded as UTF-8, so "Green Park" is sent as "Green+Park".
					String updateUrl = getBaseContext().getString(R.string.base_url) +"/user/GetUserCommunities?searchPhrase=" + URLEncoder.encode(search, "UTF-8");
					JSONObject jsonObject = webServicesIntegration.getJSONFromUrl(updateUrl);
					boolean isResponseSuccessful = jsonObject.getBoolean("Success");
					if(isResponseSuccessful){
					System.out.println("Success trueeeeee");
					final String community = jsonObject.getString("Community");
					
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								// Clearing the flag means a found community must be ticked before
								// Next will post it.
								joinedCommunity = false;
								supportCommunitiesList.clear();
								supportCommunitiesList.add(community);
								adapter.notifyDataSetChanged();
							}
						});
										
					}else{
						final String errorMessage = jsonObject.getString("Message");
						System.out.println(errorMessage);
						
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								Shared.showDialogWithOneButton(getString(R.string.generic_error), Communities.this, "OK","Info");
							}
						});
					}
					// Dismissed after both branches of the reply. The catch below dismisses it for
					// failures.
					Shared.dismisProgressDialog(Communities.this, progress);
				}catch(final Exception e){
					Shared.dismisProgressDialog(Communities.this, progress);
					System.out.println("catch reachedddddd"+e.toString());
					try{
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Shared.showDialogWithOneButton("Community not found", Communities.this, "OK","Info");	
						}
					});
					}catch(Exception e2){
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								supportCommunitiesList.clear();
								adapter.notifyDataSetChanged();
								joinedCommunity = false;
							}
						});
					}

				}
			}


		};
		searchCommunities.start();		
	}
	
	/**
	 * Asks GetUserCommunities with an empty search phrase and the user's name. On success it
	 * appends the returned community and marks it joined. On failure the "Community" field carries
	 * the message to show.
	 */
	public void getUserCommunity(final String username){
		
		Thread supportCommunities = new Thread(){
			@Override
			public void run(){
				try {
					Shared.startProgressDialog(Communities.this, progress);
					webServicesIntegration = new WebServicesIntegration();
					// The user name is appended without URL encoding, unlike the search phrase.
					String updateUrl = getBaseContext().getString(R.string.base_url) +"/user/GetUserCommunities?searchPhrase=&userName="+username;
					JSONObject jsonObject = webServicesIntegration.getJSONFromUrl(updateUrl);
					boolean isResponseSuccessful = jsonObject.getBoolean("Success");
					if(isResponseSuccessful){
						final String community = jsonObject.getString("Community");
						// The flag is set here on the worker thread and again on the UI thread
						// once the entry is added.
						joinedCommunity=true;
						
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
									supportCommunitiesList.add(community);
									adapter.notifyDataSetChanged();
									joinedCommunity = true;							
							}
						});
						
					}else{
						final String errorMessage = jsonObject.getString("Community");
						System.out.println(errorMessage);
						
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								// This exact server text, compared without regard to case, is
								// replaced by longer guidance on searching and creating
								// communities. Any other text is shown as it is.
								if(errorMessage.equalsIgnoreCase("You are currently not in a community, please join a community")){
									Shared.showDialogWithOneButton("You are currently not in a Community.  If you would like to join a community start typing the name of the community in the search field.  To create your own community select the + in the top right hand corner.  Find more information on communities in the Information section.", Communities.this, "OK","Info");
								}else{
									Shared.showDialogWithOneButton(errorMessage, Communities.this, "OK","Info");	
								}
							}
						});
					}
					Shared.dismisProgressDialog(Communities.this, progress);
				}catch(final Exception e){
					Shared.dismisProgressDialog(Communities.this, progress);
					Shared.showDialogWithOneButton(getString(R.string.generic_error) , Communities.this, "OK" ,"ERROR");
				}
			}


		};
		supportCommunities.start();		
		
	}

	/**
	 * Posts UserName and Community to AddCommunity. The reply must contain "Success", "Subscribed"
	 * and "Message"; if any is missing an exception is thrown, which shows the generic error.
	 */
	public void addCommunity(final String username, final String community){
		
		Thread AddCommunityThread = new Thread(){
			@Override
			public void run(){
			
				JSONObject jsonObject = new JSONObject();
				String url = getBaseContext().getString(R.string.base_url)+"/user/AddCommunity";
				WebServicesIntegration webServicesIntegration = new WebServicesIntegration();
				try{
					Shared.startProgressDialog(Communities.this, progress);
					jsonObject.put("UserName", username);
					jsonObject.put("Community", community);
					JSONObject post = webServicesIntegration.getPostJSONFromUrl(url, jsonObject);
					final Boolean success = post.getBoolean("Success");
					final Boolean subscribed = post.getBoolean("Subscribed");
					final String message = post.getString("Message");
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// A failure with Subscribed false offers an opt-in for this user. Any
							// other outcome just shows the server message.
							if (success) {
								Shared.showDialogWithOneButton(message, Communities.this, "OK","");
							}else{
								if(!subscribed){
									Shared.showOptInDialog(message, Communities.this, "Opt-In","Cancel",username);
								}else{
									Shared.showDialogWithOneButton(message, Communities.this, "OK","");
								}	
								
							}
							
							
						}
					});
										
					Shared.dismisProgressDialog(Communities.this, progress);
				}catch(Exception e){
					System.out.print("Exception caught : " + e);
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Shared.dismisProgressDialog(Communities.this, progress);
							Shared.showDialogWithOneButton(getString(R.string.generic_error) , Communities.this, "OK" ,"ERROR");
						}
					});
					
				}
			}
		};
		AddCommunityThread.start();
	}
	
	/**
	 * Posts UserName and AsscociationName to the given url. On success the message dialog goes on
	 * to Home, in a cleared task, or to TermsAndConditions. A reply that is not subscribed offers
	 * the opt-in. Any other failure unmarks the community and shows the error.
	 */
	public void updateUserCommunity(final String username, final String url, final String communityName){
		
		Thread UpdateCommunityThread = new Thread(){
			@Override
			public void run(){
			
				JSONObject jsonObject = new JSONObject();
				WebServicesIntegration webServicesIntegration = new WebServicesIntegration();
				try{
					Shared.startProgressDialog(Communities.this, progress);
					jsonObject.put("UserName", username);
					jsonObject.put("AsscociationName", communityName);
					JSONObject post = webServicesIntegration.getPostJSONFromUrl(url, jsonObject);
					final Boolean success = post.getBoolean("Success");
					final Boolean subscribed = post.getBoolean("Subscribed");
					final String message = post.getString("Message");
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if (success) {
								joinedCommunity = true;
								if (isfromHomeActivity) {
									Intent intent = new Intent(Communities.this,Home.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
									Shared.showDialogWithOneButtonToStartActivity(message, Communities.this, intent);
								}else{
									Intent intent = new Intent(Communities.this,TermsAndConditions.class);
									Shared.showDialogWithOneButtonToStartActivity(message, Communities.this, intent);
								}
							}else{
								// The opt-in branch leaves joinedCommunity true, so another Next
								// tap posts the update again.
								if(!subscribed){
									Shared.showOptInDialog(message, Communities.this, "Opt-In","Cancel",username);
								}else{
									// With the flag cleared, the next tap on Next moves on without
									// posting.
									joinedCommunity = false;
									Shared.showDialogWithOneButton(message, Communities.this, "OK","ERROR");
								}
								
								
							}
						}
					});	
					Shared.dismisProgressDialog(Communities.this, progress);
				}catch(Exception e){
					System.out.print("Exception caught : " + e);
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Shared.dismisProgressDialog(Communities.this, progress);
							Shared.showDialogWithOneButton(getString(R.string.generic_error) , Communities.this, "OK" , "ERROR");
						}
					});
					
				}
			}
		};
		UpdateCommunityThread.start();
	}
	
	/**
	 * Holds the add-community dialog currently shown; each tap on + replaces it.
	 */
	private Dialog dialog;

}
