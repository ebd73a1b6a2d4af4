/*
 * Lists suburb names from AssistanceAreas and opens the terms screen when one is tapped. Each name
 * is wrapped in a one-entry map under "Suburbname" so a SimpleAdapter can bind it to the row's
 * text view. A tap reads the name back through the same key, shows it in a toast and starts
 * TermsAndConditions.
 */
package com.evrelix.eblockwatch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.evrelix.eblockwatch.classes.AssistanceAreas;

import java.util.ArrayList;
import java.util.HashMap;

public class Suburbs extends Activity {

    private ArrayList<String> suburbs;
    private ListView suburbsList;

    @Override
    public void onCreate(Bundle savedInstanceSate) {
        super.onCreate(savedInstanceSate);
        setContentView(R.layout.suburbs);
        suburbsList = (ListView) findViewById(R.id.suburbs);
        suburbs = new ArrayList<String>();

        AssistanceAreas Aa = new AssistanceAreas();
       ArrayList<HashMap<String,String>> Suburbs_array = new ArrayList<HashMap<String,String>>();
        // Names come from getSuburbs with the "dummysuburbs" argument, and each name becomes one
        // row map in the same order.
        for (String dummy : Aa.getSuburbs("dummysuburbs")) {
            Suburbs_array.add(suburbsList(dummy));
        }
        setSuburbAdapter(Suburbs_array);

                suburbsList.setOnItemClickListener( new AdapterView.OnItemClickListener(){

                public void onItemClick(AdapterView<?> parent, View view, int position, long id){

                        // getItemAtPosition returns the map the adapter was given, so the name is
                        // read back with the same "Suburbname" key that suburbsList used.
                        String CityName =	(String)((HashMap)suburbsList.getItemAtPosition(position)).get("Suburbname");
                        Toast.makeText(getApplicationContext(),CityName, Toast.LENGTH_LONG).show();
                        Intent i = new Intent(getApplicationContext(), TermsAndConditions.class);
                        startActivity(i);


                 }
    });
    }

    public void setSuburbAdapter(ArrayList<HashMap<String,String>> array){
        // The from-key array and the to-id array pair up by index, so "Suburbname" fills
        // txt_suburb_name in each suburbs_row.
        SimpleAdapter adapterSuburbs = new SimpleAdapter(Suburbs.this, array, R.layout.suburbs_row, new String[] {"Suburbname"}, new int[] { R.id.txt_suburb_name });
        suburbsList.setAdapter(adapterSuburbs);
    
    }

    /**
     * Builds a new map for each suburb, so a name such as "Northside" becomes
     * {Suburbname=Northside}.
     */
    public HashMap<String,String> suburbsList(String sub){
        HashMap<String,String> temp = new HashMap<String, String>();
        temp.put("Suburbname",sub);
        return temp;

    }

}
