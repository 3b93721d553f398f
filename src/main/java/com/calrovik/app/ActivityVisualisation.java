/*
 * Contract for views that show an on/off activity state.
 */
package com.calrovik.app;

public interface ActivityVisualisation {
	void flashActive();

	void forceDeactivation();

	void setActive(boolean isActive);

	void setDeactivationDelay(int milliseconds);

}
