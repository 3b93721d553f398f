/*
 * Lets an activity report its navigation fragment as a string.
 */
package com.calrovik.app.ui;

public interface NavigatorActivity {
	public String getNavigationFragment();
}
