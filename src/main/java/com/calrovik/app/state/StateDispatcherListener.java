/*
 * Callback receiving a map from uuid to StateValue for its registered uuids.
 */
package com.calrovik.app.state;

import java.util.Map;

public interface StateDispatcherListener {
    public void onStateChanged(Map<String, StateValue> change);
}
