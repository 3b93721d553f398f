/*
 * Lets a parsed WeatherField be added to the day or day part holding it.
 */
package com.calrovik.app.element.weather;

public interface WeatherFieldContainer {
    public void addWeatherField(WeatherField field);
}
