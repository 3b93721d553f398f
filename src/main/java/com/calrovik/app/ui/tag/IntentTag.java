/*
 * Holds an Intent with an optional tag string and a finish flag; each constructor fills the intent
 * plus at most one of them.
 */
package com.calrovik.app.ui.tag;

import android.content.Intent;

public class IntentTag {
	
	public Intent intent;
	public boolean finish;
	public String tag;
	
	public IntentTag(Intent intent) {
		this.intent = intent;
		finish = false;
	}
	
	public IntentTag(Intent intent, String tag) {
		this.intent = intent;
		this.tag = tag;
	}
	
	public IntentTag(Intent intent, boolean finish) {
		this.intent = intent;
		this.finish = finish;
	}

}
