/*
 * Lets the user view, add and remove up to four guardian contacts, then send the list of four to
 * the web service. On creation a worker thread loads the current guardians from the server into
 * guardiansFromServices and binds that same list to the list view. Contact picks and long-press
 * deletions change that list in memory, and each change is followed by notifyDataSetChanged.
 * Pressing next posts the whole list on another thread, and only a successful post saves it to
 * preferences. The adapter holds a reference to the list, not a copy, so every change to
 * guardiansFromServices shows up in the list view.
 */
package com.evrelix.eblockwatch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.evrelix.eblockwatch.classes.DataStore;
import com.evrelix.eblockwatch.classes.GuardiansDetails;
import com.evrelix.eblockwatch.classes.PhoneIntegration;
import com.evrelix.eblockwatch.classes.Shared;
import com.evrelix.eblockwatch.classes.WebServicesIntegration;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyGuardians extends Activity implements View.OnClickListener{
	
	/**
	 * List view whose adapter is created once the server load in fromServices finishes, on either
	 * its success or its exception path.
	 */
	private ListView muGuardians = null;
	/**
	 * The single list of guardians that the adapter shows, that the contact picker and long-press
	 * delete change, and that next posts to the server.
	 */
	private ArrayList<GuardiansDetails> guardiansFromServices;
	private static final int PICK_CONTACT = 1;
	private ImageButton next;
	private ImageButton addguardian;
	private ImageButton tip;
	/**
	 * Set when the caller passes "Activity" = "Home". It decides where a successful save goes:
	 * Home with a cleared task, otherwise Communities.
	 */
	private boolean isfromHomeActivity = false;
	PhoneIntegration phone;
	String username;
	private myGuardianAdapter adapter;
	ProgressDialog progress;
	String url;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    
		setContentView(R.layout.my_guardians); 
		
		phone = new PhoneIntegration(this);
		
		// The username comes from stored user details when they exist, otherwise from the
		// launching intent's "Username" extra; the load URL below needs it.
		if(DataStore.checkUserDetailsPreferences())
		{
			username = Shared.getUserDetails(this).getUserName();

		}else{
			
			username = getIntent().getExtras().getString("Username");
		}
		
		 url = getBaseContext().getString(R.string.base_url)+"/User/GetUserSupportMembers?userName="+username;
		
		next = (ImageButton)findViewById(R.id.guardians_next);
		addguardian = (ImageButton)findViewById(R.id.add_guardian);

		tip = (ImageButton)findViewById(R.id.tip);
		muGuardians = (ListView) findViewById(R.id.my_guardians);
		guardiansFromServices = new ArrayList<GuardiansDetails>();
		
		//long click for the item in the list
		muGuardians.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parentAdapter, View view,
				final	int position, long id) {
				
				TextView tv_contactName = (TextView) view.findViewById(R.id.txt_contact_name);
					new AlertDialog.Builder(MyGuardians.this)
				    .setTitle("Remove Guardian?")
				    .setMessage("Are sure you want to delete "+tv_contactName.getText()+" ?")
				    .setNegativeButton("No", null)//show alert for confirmation
				    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface arg0, int arg1) {
				        	//remove the selected object from the list
				        	guardiansFromServices.remove(position);
				        	//refresh the list
				        	adapter.notifyDataSetChanged();
				        }
				    }).create().show();
					return true;
			}
		});
		
		
		next.setOnClickListener(this);
		tip.setOnClickListener(this);
		addguardian.setOnClickListener(this);
		
		progress=new ProgressDialog(this);
		fromServices(url);
		
		// When opened from Home, the next button's image is cleared and replaced by the done
		// background, and the success path returns to Home instead of going on to Communities.
		if(getIntent().getExtras().getString("Activity").equals("Home"))
		{
			isfromHomeActivity = true;
			next.setImageResource(0);
			next.setBackgroundResource(0);
			next.setBackgroundResource(R.drawable.btn_done);

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// check if contacts list was selected
		switch (requestCode) {
		case (PICK_CONTACT):
			if (resultCode == Activity.RESULT_OK) {
				// Get the URI that points to the selected contact
				Uri contactUri = data.getData();
				// The picker was launched with the phone content type, so this URI points at a
				// phone data row whose NUMBER and DISPLAY_NAME columns are read below.
				Cursor c = managedQuery(contactUri, null, null, null, null);
				startManagingCursor(c);
				try {
					if (c.moveToFirst()) {
						// get the contact cell number
						String cellNumber = c.getString(c
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
								.trim();

						// The number is normalised before the length check. For example, "+27 (82)
						// 123-4567" loses its brackets, spaces and hyphens to give "+27821234567",
						// and then "+27" becomes "0", giving "0821234567", which is 10 digits.
						cellNumber = cellNumber.replace("(", "");
						cellNumber = cellNumber.replace(")", "");
						cellNumber = cellNumber.replace(" ", "");
						cellNumber = cellNumber.replace("-", "");
						cellNumber = cellNumber.replace("+27", "0");
						// get the contact name
						String name = c
								.getString(c
										.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

						// Only numbers of exactly 10 characters after normalising are accepted;
						// anything else shows an error and adds nothing.
						if (cellNumber.length() != 10) {
							Shared.showDialogWithOneButton(
									"Please choose a correct phone contact", this,
									"OK", "ERROR");
						}else {
							// Duplicates are found by exact string match on the normalised number,
							// so the same contact cannot be added twice.
							if (isNumberOnTheList(cellNumber, guardiansFromServices)) {
								Shared.showDialogWithOneButton("Number already exist",
										this, "OK", "Info");
							} else {
								GuardiansDetails addedGuardiaFromContacts = new GuardiansDetails(
										cellNumber, name);
								guardiansFromServices.add(addedGuardiaFromContacts);
								
									adapter.notifyDataSetChanged();

							}

						}

					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_guardian:
			//if number of guardians is four or more dont allow to add more guardians
			if (guardiansFromServices.size() >= 4) {
				Shared.showDialogWithOneButton("Maximum number of guardians is 4",this,"OK", "");
			} else {
				Intent intent = new Intent(Intent.ACTION_PICK,
						ContactsContract.Contacts.CONTENT_URI);
				intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
				startActivityForResult(intent, PICK_CONTACT);
			}

			break;
		case R.id.tip:
			startActivity(new Intent(this,MoreInformation.class).putExtra("Activity","guardians"));
			break;
		case R.id.guardians_next:
			
			// The network post runs on its own thread, and every dialog is sent back through
			// runOnUiThread.
			final Thread guardians = new Thread() {
				@Override
				public void run() {
					String url = getBaseContext().getString(R.string.base_url)+"/user/UpdateUserSupportMembers";
					
					// Only a list of exactly four guardians is posted; any other count shows a
					// message and nothing is sent.
					if (guardiansFromServices.size()!=4) {
						
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Shared.showDialogWithOneButton("You need to add 4 guardians to proceed.",MyGuardians.this, "OK", "");
							}
						});
						
					} else {
						
						try {
							Shared.startProgressDialog(MyGuardians.this,progress);//show progress dialog
							 //post json object to the webserice
							JSONObject post = postJSONArray(url,createPostJson(guardiansFromServices));
							System.out.println("======== 43 "+post);
							
							//parse json object to get server response
							final Boolean success = post.getBoolean("Success");
							final Boolean subscribed = post.getBoolean("Subscribed");
							final String message = post.getString("Message");
							
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									// A successful response saves the list and shows the server
									// message, whose button opens the next screen. A failed
									// response with Subscribed false offers opt-in instead. Any
									// other failure just shows the message.
									if (success) {
										
										
										DataStore.saveArray(guardiansList(guardiansFromServices), "guardians");//save to preferences
										
										if(isfromHomeActivity){
											Intent intent = new Intent(MyGuardians.this,Home.class);
											intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
											Shared.showDialogWithOneButtonToStartActivity(message, MyGuardians.this, intent);
										}
										else
										{
											Intent intent = new Intent(MyGuardians.this,Communities.class);
											intent.putExtra("username",username);
											Shared.showDialogWithOneButtonToStartActivity(message, MyGuardians.this, intent);
										}

										
									}else if(!subscribed){
										Shared.showOptInDialog(message, MyGuardians.this, "Opt-In", "Cancel", username);
										
									} else {
										Shared.showDialogWithOneButton(message, MyGuardians.this, "OK","ERROR");
									}
								}
							});
							// The progress dialog is hidden on both the normal and the exception
							// path.
							Shared.dismisProgressDialog(MyGuardians.this, progress);//hide progress dialog
						} catch (Exception e) {
							Shared.dismisProgressDialog(MyGuardians.this, progress);//hide progress dialog
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									Shared.showDialogWithOneButton(getString(R.string.generic_error), MyGuardians.this,"OK","ERROR");
								}
							});
						}

					}
					// Logs the guardian count after turning the list into strings and back, which
					// runs the same encoding that saveArray stores.
					System.out.println("sizeeeee"
							+ getGuardianList(guardiansList(guardiansFromServices))
									.size());

				}
			};guardians.start();
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * convert arraylist to string array
	 */
	public String[] guardiansList(ArrayList<GuardiansDetails> list) {
		String [] temp = new String [list.size()];
		
		for (int i = 0; i < list.size(); i++) {
			temp[i]=list.get(i).getContactNumber()+"$"+list.get(i).getName();		
		}
		
		return temp;
	}
	
	/**
	 * convert string array to arrayList
	 */
	public ArrayList<GuardiansDetails> getGuardianList(String[] getlist) {
		ArrayList<GuardiansDetails> temp =new ArrayList<GuardiansDetails>();
		
		for (int i = 0; i < getlist.length; i++) {
			temp.add(detailsToken((getlist[i])));
		}
		return temp;
	}
	
	/**
	 * Splits a "number$name" string on "$". The first token becomes the contact number and the
	 * second the name; if the string holds more pairs, the last pair wins.
	 */
	public GuardiansDetails detailsToken(String token) {
		 
		GuardiansDetails guardiansDetails = new GuardiansDetails();
		StringTokenizer stringTokenizer = new StringTokenizer(token,"$");
		String contactNumber = "";
		String name = "";
		
		while(stringTokenizer.hasMoreElements()){
		
			contactNumber = stringTokenizer.nextElement().toString();
			name = stringTokenizer.nextElement().toString();
			
		}
		guardiansDetails = new GuardiansDetails( contactNumber, name);
		System.out.println(guardiansDetails.getContactNumber());
		System.out.println(guardiansDetails.getName());
		
		
		return guardiansDetails;
	} 
	
	/**
	 * Returns true at the first guardian whose number equals the given one exactly; an empty list
	 * returns false.
	 */
	public boolean isNumberOnTheList(String number,
			ArrayList<GuardiansDetails> list) {
		boolean temp = false;
		for (GuardiansDetails guardiansDetails : list) {

			if (guardiansDetails.getContactNumber().equals(number)) {
				temp = true;
				break;
			}

		}
		return temp;
	}
	
	/**
	 * Populate list with the data from services
	 */
	public ArrayList<GuardiansDetails> fromServices(final String url){
		final ArrayList<GuardiansDetails> temp = new ArrayList<GuardiansDetails>();
		

		Thread network = new Thread(new Runnable() {
			
			@Override
			public void run() {
				WebServicesIntegration supportMembers = new WebServicesIntegration();
				JSONObject supportMemberObject = supportMembers.getJSONFromUrl(url);
				try {
					Boolean isSuccessful = supportMemberObject.getBoolean("Success");
					if(isSuccessful)
					{
						JSONArray supportMemberArray =supportMemberObject.getJSONArray("Data");
						if(supportMemberArray.length()!= 0)
						{
							for (int i = 0; i < supportMemberArray.length(); i++) {
								
								JSONObject tempObject = supportMemberArray.getJSONObject(i);
								String name = tempObject.getString("Name");
								String phoneNumber =tempObject.getString("CellNumber");
								GuardiansDetails tempGaurdian = new GuardiansDetails(phoneNumber, name);
								// Entries whose Name or CellNumber read as the text "null" are
								// skipped, so blank server records never show up as rows.
								if(!name.equals("null") && !phoneNumber.equals("null")){
									temp.add(tempGaurdian);
									//populate the list with readed data
									guardiansFromServices.add(tempGaurdian);
									
								}
							}
						}else{
							//inform the user that he didn't assign any guardians yet
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									Shared.showDialogWithOneButton("You have not yet assigned your guardians. Please add 4 contacts as your guardians by clicking the plus sign on the top right.",MyGuardians.this, "OK", "Info");
								}
							});
						}
						
					}else{
						Shared.showDialogWithOneButton(supportMemberObject.getString("Message"),MyGuardians.this,"OK","ERROR");
					}
					// The adapter is created over guardiansFromServices itself. That is why the
					// later add and remove calls only need notifyDataSetChanged.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							//adapter class
							adapter = new myGuardianAdapter(getApplicationContext(), guardiansFromServices);
							muGuardians.invalidate();
							muGuardians.setAdapter(adapter);
						}
					});
				} catch (Exception e) {
					//still adapter if the data from services is not available
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							//adapter class
							adapter = new myGuardianAdapter(getApplicationContext(), guardiansFromServices);
							muGuardians.invalidate();
							muGuardians.setAdapter(adapter);
						}
					});
					
				}
			}
		});network.start();




		return temp;
	}
	
	/**
	 * convert arraylist data to json
	 */
	public JSONArray createPostJson(ArrayList<GuardiansDetails> guardians){
		
		JSONArray temp = new JSONArray();
		for (GuardiansDetails guardiansDetails : guardians) {
			JSONObject obj = new JSONObject();
			try {
				obj.put("UserName", username);
				obj.put("Name", guardiansDetails.getName());
				obj.put("CellNumber", guardiansDetails.getContactNumber());
				temp.put(obj);
			} catch (Exception e) {
				System.out.println(e.toString());
			}
	
		}
		return temp;
		
	}
	
	/**
	 * post data to the web-service
	 */
	public JSONObject postJSONArray(String url,JSONArray arrary){
		
		WebServicesIntegration webServicesIntegration = new WebServicesIntegration();
		JSONObject temp = webServicesIntegration.PostJSONArray(url, arrary);
		
		return temp;
		
	}
	
	
	/**
	 * Adapter that reads straight from the list passed in; with guardiansFromServices, the rows
	 * follow that list's changes.
	 */
	public class myGuardianAdapter extends BaseAdapter {

		Context context;
		List<GuardiansDetails> list;

		public myGuardianAdapter(Context context, List<GuardiansDetails> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; the long-press handler uses the position, not the id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			
			// Rows are reused through convertView, and their TextViews are cached in a ViewHolder
			// tag so findViewById runs only when a row is first inflated.
			LayoutInflater mInflater = (LayoutInflater) getApplicationContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ViewHolder holder = null;

			// Inflate the the views and populate them
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.contacts_row, null);

				holder = new ViewHolder();
				holder.name = (TextView) convertView
						.findViewById(R.id.txt_contact_name);
				holder.number = (TextView) convertView
						.findViewById(R.id.txt_cellnumber);

				convertView.setTag(holder); 

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			GuardiansDetails rowItem = (GuardiansDetails) getItem(position);
			holder.name.setText(rowItem.getName()); 
			// Long names stay on one line and are cut off at the end.
			holder.name.setEllipsize(TextUtils.TruncateAt.END);
			holder.name.setSingleLine(true);
			holder.name.setMarqueeRepeatLimit(0);
			holder.name.setSelected(true);

			holder.number.setText(rowItem.getContactNumber());

			return convertView;
		}

		private class ViewHolder {
			TextView name, number;
		}

	}
}
