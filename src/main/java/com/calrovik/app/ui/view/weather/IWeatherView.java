package com.calrovik.app.ui.view.weather;

import com.calrovik.app.element.weather.WeatherField;

/**
 * This interface should be implemented by all
 * views that are displaying a weather field.
 */
public interface IWeatherView {
  
  /**
   * Prepares the internal elements for this view.
   * 
   * @param field the field that is displayed with
   *        this view.
   */
  public void prepareView(WeatherField field);

}
