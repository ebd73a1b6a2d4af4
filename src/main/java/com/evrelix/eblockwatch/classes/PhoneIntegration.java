/*
 * Starts a phone call or opens the SMS composer through intents; both methods cast the given
 * context to Activity.
 */
package com.evrelix.eblockwatch.classes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

public class PhoneIntegration {
    Context context;

    public PhoneIntegration(Context context) {
        this.context = context;
    }

    public void phoneCall(String phoneNumber) {
        String uri = "tel:" + phoneNumber;
        // ACTION_CALL dials directly, without a confirmation screen, and needs the CALL_PHONE
        // permission.
        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
        ((Activity) context).startActivity(callIntent);
    }

    public static void sendSMS(String _message, ArrayList<String> _numberList, Context _context){
       try{
           String toNumbers = "";

           for(String getNumbers: _numberList){
               toNumbers = toNumbers + getNumbers + ";";
           }

           // Drops the trailing separator, so numbers 123 and 456 join to "123;456;" and end as
           // "123;456". An empty list makes substring throw, the catch swallows it, and no
           // composer opens.
           toNumbers = toNumbers.substring(0, toNumbers.length() - 1);

           Uri sendSmsTo = Uri.parse("smsto:" + toNumbers);

           Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, sendSmsTo);
           intent.putExtra("sms_body", _message);
           ((Activity) _context).startActivity(intent);
       }catch (Exception e){

       }
    }



}
