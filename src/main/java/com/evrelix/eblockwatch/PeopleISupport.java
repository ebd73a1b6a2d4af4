/*
 * Shows the people the signed-in user supports. onCreate starts an AsyncServiceLoader for
 * "GetMembersUserSupports" with the username and this activity as the delegate. The loader calls
 * back doServiceCallHandler with the JSON response, or handleError on failure. The handler turns
 * the response's Data array into ContactDetails in networkList and binds SupportMembersAdapter to
 * the list view. getNetwokMembers fetches the same data on a raw thread into the list it returns.
 */
package com.evrelix.eblockwatch;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evrelix.eblockwatch.ServiceAccess.AsyncServiceLoader;
import com.evrelix.eblockwatch.ServiceAccess.ServiceCalls;
import com.evrelix.eblockwatch.ServiceAccess.ServiceClientDelegate;
import com.evrelix.eblockwatch.classes.ContactDetails;
import com.evrelix.eblockwatch.classes.Shared;
import com.evrelix.eblockwatch.classes.WebServicesIntegration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PeopleISupport extends Activity implements ServiceClientDelegate {

	JSONArray supportMembers;
	private ListView myNetworkList;
	private ArrayAdapter<String> listAdapter;
	/**
	 * Collects the parsed members. addToList appends to it and the adapter reads from it directly.
	 */
	ArrayList<ContactDetails> networkList = new ArrayList<ContactDetails>();

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.people_i_support);
		getSupportMembers(Shared.getUserDetails(this).getUserName());
	}
	
	/**
	 * The returned list is filled on the worker thread after this method returns. An empty Data
	 * array shows an info dialog, and any exception shows the generic error on the UI thread.
	 */
	public ArrayList<ContactDetails> getNetwokMembers(final String userName) {
		final ArrayList<ContactDetails> temp = new ArrayList<ContactDetails>();

		Thread network = new Thread(new Runnable() {
			@Override
			public void run() {
				String MyNetworkUrl = getBaseContext().getString(R.string.base_url)+"/user/GetMembersUserSupports?userName=" + userName;

				try {
					WebServicesIntegration webServicesIntegration = new WebServicesIntegration();
					JSONObject jsonObject = webServicesIntegration.getJSONArrayFromUrl(MyNetworkUrl);
					boolean isSuccessful;
					isSuccessful = jsonObject.getBoolean("Success");
					if(isSuccessful)
					{
						JSONArray NetworkMembersArray = jsonObject.getJSONArray("Data");

						if (NetworkMembersArray.length() == 0) {
							Shared.showDialogWithOneButton("No supported members", PeopleISupport.this, "OK", "Info");
						}else{

							for (int i = 0; i < NetworkMembersArray.length(); i++) {
								JSONObject tempObject = NetworkMembersArray.getJSONObject(i);
								String name = tempObject.getString("Name");
								String phoneNumber = tempObject.getString("CellNumber");
								ContactDetails details = new ContactDetails(name,phoneNumber);
								temp.add(details);
							}
						}
					}
				}catch (Exception e) {
					System.out.print("Exception caught : "+e);
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Shared.showDialogWithOneButton(getString(R.string.generic_error),
									PeopleISupport.this, "OK", "ERROR");
						}
					});
				}
			}
		});
		network.start();

		return temp;
	}
	
	/**
	 * Parses each element into a ContactDetails. An element missing Name or CellNumber is logged
	 * and skipped, so the others still appear.
	 */
	public void addToList(JSONArray array) {

		for (int i = 0; i < array.length(); i++) {

			try {
				JSONObject j = array.getJSONObject(i);
				ContactDetails r = new ContactDetails(j.getString("Name"), j
						.getString("CellNumber"));
				networkList.add(r);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void handleError(Exception ex) {
		Shared.showDialogWithOneButton(getString(R.string.generic_error), PeopleISupport.this, "OK", "ERROR");
	}

	/**
	 * Callback from AsyncServiceLoader. The list is filled only when Success is true; an empty
	 * Data array shows "No supported members" instead of a list.
	 */
	@Override
	public void doServiceCallHandler(JSONObject data, ServiceCalls servicecall)
			throws JSONException {
		myNetworkList = (ListView) findViewById(R.id.people_i_support_list);
		if (data.getBoolean("Success")) {

			supportMembers = data.getJSONArray("Data");
			if (supportMembers.length() == 0) {
				Shared.showDialogWithOneButton("No supported members", PeopleISupport.this, "OK", "Info");
			} else {

				addToList(supportMembers);
				SupportMembersAdapter adapter = new SupportMembersAdapter(networkList, PeopleISupport.this);
				myNetworkList.setAdapter(adapter);

			}
		}
	}
	
	/**
	 * Builds a request to "GetMembersUserSupports" with the single parameter userName. The
	 * response is delivered to this activity as the ServiceClientDelegate.
	 */
	public void getSupportMembers(String username) {
		AsyncServiceLoader loader = new AsyncServiceLoader(this,
				"GetMembersUserSupports", new String[] { "userName" },
				new String[] { username}, false,
				ServiceCalls.getUserSupportMembers, PeopleISupport.this); 
		loader.execute();
	}

	public class SupportMembersAdapter extends BaseAdapter {
		List<ContactDetails> list;
		Context context;
		public SupportMembersAdapter(ArrayList<ContactDetails> list, Context context) {

			this.list = list;
			this.context = context;
		}
		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public Object getItem(int i) {
			return list.get(i);
		}
		@Override
		public long getItemId(int i) {
			// Every row reports id 0; rows are identified only by position.
			return 0;
		}
		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ViewHolder holder = null;
			// Views are inflated only when there is no recycled view, and the cached ViewHolder
			// saves the findViewById lookups on reuse.
			if (view == null) {
				view = mInflater.inflate(R.layout.my_guardians_row, null);
				holder = new ViewHolder();
				holder.memberName = (TextView) view.findViewById(R.id.cname);
				holder.memberNumber = (TextView) view.findViewById(R.id.cnumber);
				view.setTag(holder);
			}
			else {
				holder = (ViewHolder) view.getTag();
			}
			ContactDetails rowItem = (ContactDetails) getItem(i);
			holder.memberName.setText(rowItem.getName());
			// Member names are kept to one line and cut off at the end.
			holder.memberName.setEllipsize(TextUtils.TruncateAt.END);
			holder.memberName.setSingleLine(true);
			holder.memberName.setMarqueeRepeatLimit(0);
			holder.memberName.setSelected(true);
			holder.memberNumber.setText(rowItem.getContactNumber());
			return view;
		}
		private class ViewHolder {
			TextView memberName, memberNumber;
		}
	}
}
