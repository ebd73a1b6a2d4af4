/*
 * Keeps a Context and checks a message's length against a per-channel character cap, where
 * CharLimit maps each of its four constants to a fixed count.
 */
package com.evrelix.eblockwatch.classes;

import android.content.Context;

public class SocialSharingUtil {
	Context ctx;
	public SocialSharingUtil (Context context) {
		ctx = context;
	}
	
	public void shareContent() {
	}
	
	private boolean isCorrectCharacterLimit(String tweetMsg, CharLimit limit) {
		// The cap is inclusive: for Twitter, 15 characters pass and 16 fail.
		return tweetMsg.length() <= limit.getLimit();
	}
	
	public enum CharLimit {
		Twitter, Facebook, GTalk, SMS ;
		public int getLimit() {
			
			int limit;
			if( this == Twitter ) {
				limit = 15;
			}
			else if ( this == Facebook ) {
				limit = 26;
				}
			else if (this == GTalk) {
				limit = 23;
				}
			else if ( this == SMS) {
				limit = 140;
			}
			else {
				throw new IllegalArgumentException ( "CharLimit has to be either 1 of the 4 types : 'Username, Url, Sleave, Message' ");
			}
			return limit;
			
		}
		
		
	}

}
