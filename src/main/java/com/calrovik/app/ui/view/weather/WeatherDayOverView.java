/*
 * Shows a day's header: the day name in upper case above a date line driven by a
 * WeatherSimpleStateView. The constructor inflates the layout, and prepareView looks up and fills
 * the title and date views. dispose has something to release only after prepareView has stored the
 * date view.
 */
package com.calrovik.app.ui.view.weather;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrovik.app.R;
import com.calrovik.app.element.weather.WeatherDay;

public class WeatherDayOverView extends LinearLayout {
  
  private TextView txtTitle;
  private WeatherSimpleStateView wfaDate;

  public WeatherDayOverView(Context context, AttributeSet attrs) {
    super(context, attrs);
    LayoutInflater.from(getContext()).inflate(R.layout.weather_day_overview, this);
    setOrientation(LinearLayout.VERTICAL);
  }
  
  public void prepareView(WeatherDay day, WeatherDay actual, boolean isMain, boolean isToday, int dayType, String forecastDate) {
    setTag(dayType);
    txtTitle = (TextView) findViewById(R.id.weather_title);
    txtTitle.setText(day.getName().toUpperCase());
    WeatherSimpleStateView.DisplayType dispType;
    if(!isToday) {
      dispType = WeatherSimpleStateView.DisplayType.Date;
    } else {
      dispType = WeatherSimpleStateView.DisplayType.DateDetailed;
    }
    wfaDate = (WeatherSimpleStateView)findViewById(R.id.weather_location);
    // A forecast date replaces the day's date UUID only for today; on other days it is ignored
    // even when given.
    if(forecastDate != null && isToday) {
      wfaDate.prepareView(forecastDate, dispType);
    } else {
      wfaDate.prepareView(day.getDateUUID(), dispType);
    }
  }
  
  public void dispose() {
    if(wfaDate != null) {
      wfaDate.unregister();
    }
  }

}
