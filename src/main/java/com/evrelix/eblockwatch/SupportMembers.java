/*
 * Shows a list of support members and dials a member when their row is tapped. onCreate fills the
 * shared list with one sample entry keyed by "name" and "cell". The inner adapter reads that list
 * by position to fill each row, and a row click passes the entry's cell number to
 * PhoneIntegration.phoneCall.
 */
package com.evrelix.eblockwatch;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evrelix.eblockwatch.classes.PhoneIntegration;

import java.util.ArrayList;
import java.util.HashMap;

public class SupportMembers extends Activity {
    /**
     * Each entry maps "name" and "cell". The adapter takes both its count and its row text
     * directly from this list.
     */
    public ArrayList<HashMap<String, String>> supportMembersList;
    private ListView supportMembers;
    private PhoneIntegration phone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.support_members);
        supportMembers = (ListView) findViewById(R.id.support_members_list);
        supportMembersList = new ArrayList<HashMap<String, String>>();

        HashMap<String, String> temp = new HashMap<String, String>();
        temp.put("name", "Sample Member");
        temp.put("cell", "0100000000");

        // Created before the adapter is attached, since row clicks call it.
        phone = new PhoneIntegration(this);
        supportMembersList.add(temp);

        supportMembers.invalidate();
        supportMembers.setAdapter(new SupportMembersAdapter());

    }

    /**
     * Reads the outer activity's list and phone fields directly, so it is only attached after
     * onCreate has set both.
     */
    public class SupportMembersAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return supportMembersList.size();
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
            // A fresh row is inflated on every call, and convertView is not reused.
            View row = View.inflate(getApplicationContext(), R.layout.suport_members_row, null);

            TextView name = (TextView) row.findViewById(R.id.support_mamber_name);
            TextView number = (TextView) row.findViewById(R.id.support_mamber_contact_number);
            LinearLayout rowdata = (LinearLayout) row.findViewById(R.id.member_row);

            name.setText(supportMembersList.get(position).get("name"));
            number.setText(supportMembersList.get(position).get("cell"));

            // position is final so the listener can capture it, and the cell number is looked up
            // from the list again when the row is clicked.
            rowdata.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    phone.phoneCall(supportMembersList.get(position).get("cell"));
                }
            });
            return row;
        }
    }

}
