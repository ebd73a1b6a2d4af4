package com.evrelix.eblockwatch.classes;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MyShareDialogFragment {
	
	private Context ctx = null;
	private Intent shareIntent = null;
		
	/** Constructor
	 * @param extraSubject - the subject (some apps support)
	 * @param extraText - the text you'd like to share
	 */
	public MyShareDialogFragment(Context context
			     			   , String extraSubject, String extraText, String url) {
		// Builds the share intent once here, so ShowShareDialog can be called several times with
		// the same content.
		this.ctx = context;			

		// The url is appended after one space, and a null url leaves the text unchanged.
		if (url != null)
			extraText = extraText + " " + url;										     	     
		
		// Set the general share intent
	    shareIntent = createShareIntent(extraSubject, extraText);							     			     
	}
	
	// Show Android native chooser
	public void ShowShareDialog(String dialogTittle) {
						
		// Initiate the Intent in the Context
		ctx.startActivity(Intent.createChooser(shareIntent, dialogTittle));		
	}	
	
	/** Prints a list of application packagenames I can share to in the log
	 */
	private void printPackages() {
	// The two print methods only log which activities accept a text/plain ACTION_SEND.
	Intent localIntent = new Intent(Intent.ACTION_SEND);
	localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);	
	
	// Specify only callable Intents that can handle ContentType: "text/plain" URLs
	localIntent.setType("text/plain");
	List<ResolveInfo> infoList =  ctx.getApplicationContext().getPackageManager().queryIntentActivities(localIntent, 0);
	Log.i(">>>>>>Packagename count", String.valueOf(infoList.size()));
	for(ResolveInfo info: infoList){
	  Log.i(">>>>>>Packagename", info.activityInfo.packageName);
			}	
	}
	
	/** Prints a list of application intent names I can share to in the log
	 */
	private void printIntentNames() {
		
	    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
	
	    intent.setType("text/plain");
	    PackageManager pm = ctx.getApplicationContext().getPackageManager();
	    List<ResolveInfo> activityList = pm.queryIntentActivities(intent, 0);
	    Log.i(">>>>>>activityList count", String.valueOf(activityList.size()));
	    for(final ResolveInfo app: activityList) {
	    	  Log.i(">>>>>>Intent Name", app.activityInfo.name);		 		    
	    }
		
	}
	
	/** Generate a chooser Intent for the first activity that handles the given Intent,
	 * leaving out apps that don't display in the Share dialog.
	 * @param shareIntent - the Intent to resolve
	 * @return Intent
	 */
	@SuppressWarnings("unused")
	private Intent removeIntents(Intent shareIntent) {	
	   
    	List<Intent> targetedShareIntents = new ArrayList<Intent>();
        List<ResolveInfo> resInfo = ctx.getPackageManager().queryIntentActivities(shareIntent, 0);        
        if (!resInfo.isEmpty()){
            for (ResolveInfo resolveInfo : resInfo) {                	
            	// These are case-sensitive substring matches, so any package name that contains
            	// one of these words is dropped.
            	if (resolveInfo.activityInfo.packageName.contains("dropbox") ||
            		resolveInfo.activityInfo.packageName.contains("bluetooth") || // Intents that don't display in the Share Dialog
            		resolveInfo.activityInfo.packageName.contains("FileShareClients"))
            		                		
                     continue;                
                Intent intent = new Intent();                
                intent.setClassName(resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name);
                targetedShareIntents.add(intent);
             }
        }

        // The first remaining intent becomes the chooser target, so at least one app must pass the
        // filter.
        shareIntent = Intent.createChooser(targetedShareIntents.remove(0), "Select app to share");


        return shareIntent;
	}
	
	/** Generate a chooser Intent with the share Intents of all apps except those that need to be excluded from the Share dialog.
	 * @param extraSubject - the subject (some apps support)
	 * @param extraText - the text you'd like to share
	 * @return Intent, or null when no app can share
	 */
	@SuppressWarnings("unused")
	private Intent shareExludingApp(String extraSubject, String extraText) {
	  Intent intent=null;
	   
      List<Intent> targetedShareIntents = new ArrayList<Intent>();
      List<ResolveInfo> resInfo = ctx.getPackageManager().queryIntentActivities(createShareIntent(extraSubject,extraText), 0);
      if (!resInfo.isEmpty()){
          for (ResolveInfo resolveInfo : resInfo) {
          	// Each app gets a fresh copy of the share intent so that setPackage on one copy does
          	// not change the others.
          	Intent targetedShare = createShareIntent(extraSubject, extraText);
          	
          	if (resolveInfo.activityInfo.packageName.contains("dropbox") || // Intents that don't display in the Share Dialog
          		resolveInfo.activityInfo.packageName.contains("bluetooth") || // Intents that don't display in the Share Dialog
          		resolveInfo.activityInfo.packageName.contains("FileShareClients"))
          		                		
                   continue;
          
          	// Add communities which packages will populate the Share Dialog
          	  targetedShare.setPackage(resolveInfo.activityInfo.packageName);
              targetedShareIntents.add(targetedShare);
          }

          // The first app becomes the chooser's own target and the rest go in
          // EXTRA_INITIAL_INTENTS, so they all show in one list. At least one app must pass the
          // filter.
          intent = Intent.createChooser(targetedShareIntents.remove(0), "Select app to share");
          
          // Add the remaining Intents to the chooser
          intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[] {}));
      }  
      // Returns null only when no activity handles the text/plain share at all.
      return intent;	        
	}
	
	/** Generate a plain text share Intent.
	 * @param extraSubject - the subject (some apps support)
	 * @param extraText - the text you'd like to share
	 * @return Intent
	 */
	private Intent createShareIntent(String extraSubject,  String extraText) {
		
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
	    // MULTIPLE_TASK together with NEW_TASK starts the chosen app in a new task each time
	    // instead of bringing an existing task forward.
	    shareIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
	    shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	   
	    // The subject is left out when it is null, but the text extra is always set.
	    if (extraSubject != null)
	    	shareIntent.putExtra(Intent.EXTRA_SUBJECT, extraSubject);

	    shareIntent.putExtra(Intent.EXTRA_TEXT, extraText);
	    shareIntent.setType("text/plain");
	  
	    return shareIntent;
	}
}
