package com.calrovik.app.ui.view.weather;

/**
 * 
 * A listener interface to get notified, if a 
 * view was resized.
 */
public interface OnResizeListener {

  /**
   * Called by WeatherDetailView after each change of its size.
   */
  public void onResize();
}
