package com.calrovik.app.ui.view.weather;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrovik.app.App;
import com.calrovik.app.BackgroundManager;
import com.calrovik.app.Device;
import com.calrovik.app.R;
import com.calrovik.app.element.BlockfunctionWeatherServer;
import com.calrovik.app.element.weather.WeatherDayPart;
import com.calrovik.app.element.weather.WeatherField;
import com.calrovik.app.ui.view.ExpandAnimation;

/**
 * 
 * A weather day part view contains the elements for a specified day part. 
 */
public class WeatherDayPartView extends RelativeLayout implements ExpandAnimation.MyAnimationListener {
  
  /** associated day part. */
  WeatherDayPart mDayPart;
  /** internal weather block function. */
  BlockfunctionWeatherServer mWeather;
  
  /** Text view for the title. */
  TextView txtTitle;
  /** Weather view for the symbol and text field. */
  WeatherFieldAnalogView txtweatherDescr;
  /** Weather view for the wind speed. */
  WeatherFieldAnalogView txtWindSpeed;
  /** Weather view for the temperature. */
  WeatherFieldAnalogView txtTemp;
  /** Weather view for the top (maximum temperature). */
  WeatherFieldAnalogView txtTopTemp;
  /** Weather view for the bottom temperature. */
  WeatherFieldAnalogView txtBotTemp;

  /** Weather view for the date field. */
  WeatherSimpleStateView wfaDate;  
  /** Weather view for the sunrise time. */
  WeatherSimpleStateView wfaSunrise;
  /** Weather view for the sunset time. */
  WeatherSimpleStateView wfaSunset;
  /** Compass view for the wind direction. */
  CompassView cvCompass;
  /** Weather view for the symbol. */
  WeatherFieldSymbolView wfsSymbol;
  
  /** Weather detail view for the detail part. */
  WeatherDetailView wdvDetails;
  /** Expansion information of the view. */
  private boolean isExpanded;
  /** In an list view context it is possible to have some animations so this flag smoothes the animation behaviour. */
  private boolean ongoingAnimation = false;
  /** Information if this view should display a today view. */
  private boolean isToday;
  /** Separator for the detail results. */
  View detailSeperator;
  
  public WeatherDayPartView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Prepares the view with all associated elements and shows the elements in the view.
   * @param dayPart data for the concrete day part view.
   * @param isMain information if this is the main day part view.
   * @param actual data for the actual day if the current day is displayed.
   * @param isDay information if the day part lies in the daytime, used for the symbol.
   */
  public void prepareView(WeatherDayPart dayPart, boolean isMain, WeatherDayPart actual, boolean isDay) {
    // A non-null actual marks today. Only the main part of today shows the actual data; every
    // other part shows its forecast day part.
    isToday = (actual != null);
    mDayPart = (isToday && isMain) ? actual : dayPart;
    
    Device dev = BackgroundManager.getManager().getCurrentDevice();
    // Without a device structure nothing is inflated or bound, and all child fields stay null,
    // which dispose allows for by checking each one.
    if(dev != null && dev.getStructure() != null){
      mWeather = dev.getStructure().getWeatherActionElement();
 
      // Inflation must come first, because the lookups below find children of the inflated layout.
      if(isMain) {
        prepareMainView();
      } else {
        prepareNormalView();
      }
      
      txtweatherDescr = (WeatherFieldAnalogView) findViewById(R.id.weather_symboltext);
      txtWindSpeed = (WeatherFieldAnalogView) findViewById(R.id.weather_wind_speed);
      cvCompass = (CompassView) findViewById(R.id.weather_compass);
      wfsSymbol = (WeatherFieldSymbolView) findViewById(R.id.weather_image);
      
      if(!isMain) {
        txtTitle = (TextView) findViewById(R.id.weather_title);
        txtTitle.setText(mDayPart.getName());
      }
      WeatherField feltTemp = null;
      WeatherField humidity = null;
      WeatherField precipitation = null;
      WeatherField pressure = null;
      for(WeatherField field : mDayPart.getFields()){
        switch (field.getInfoType()) {
        case Temperature:
          // Forecast days and non-main parts show the temperature field as top and bottom values.
          // Today's main part shows it once in txtTemp, which only prepareMainView assigns, and
          // only for today.
          if(!isToday || !isMain) {
            txtTopTemp.prepareView(field, true);
            txtBotTemp.prepareView(field);
          } else {
            txtTemp.prepareView(field);
          }
          break;
        case FeltTemperature:
          feltTemp = field;
          break;
        case RelativeHumidity:
          humidity = field;
          break;
        case Precipitation:
          precipitation = field;
          break;
        case Pressure:
          pressure = field;
          break;
        case Weather:
          txtweatherDescr.prepareView(field);
          wfsSymbol.prepareView(field, !isMain, isDay);
          break;
        case WindSpeed:
          txtWindSpeed.prepareView(field);
          break;
        case WindDirection:
          cvCompass.prepareView(field);
          break;
        default:
          break;
        }
      }
      // Detail fields missing from the day part are passed on as null.
      wdvDetails.prepareView(isMain, feltTemp, humidity, precipitation, pressure);
      detailSeperator = findViewById(R.id.weather_part_detailseperator);
      // Every prepared part starts collapsed, replacing the true set in prepareMainView.
      isExpanded = false;
    }
  }
  
  /**
   * prepares the main view.
   */
  private void prepareMainView() {
    LayoutInflater.from(getContext()).inflate(R.layout.weather_daymainpart, this);
    WeatherSimpleStateView.DisplayType dispType = WeatherSimpleStateView.DisplayType.Date;
    txtTopTemp = (WeatherFieldAnalogView) findViewById(R.id.weather_top_temp);
    txtBotTemp = (WeatherFieldAnalogView) findViewById(R.id.weather_bottom_temp);
    wfaSunrise = (WeatherSimpleStateView) findViewById(R.id.weather_sunrise_time);
    wfaSunset = (WeatherSimpleStateView) findViewById(R.id.weather_sunset_time);
    wdvDetails = (WeatherDetailView) findViewById(R.id.weather_detail);
    // Forecast days show their own date; today shows the date state of the actual data.
    String dateUUID = mDayPart.getDay().getDateUUID();
    if(isToday) {
      txtTemp = (WeatherFieldAnalogView) findViewById(R.id.weather_temp);
      dispType = WeatherSimpleStateView.DisplayType.DateDetailed;
      dateUUID = mWeather.getActual().uuidStateDate;
      txtTopTemp.setVisibility(View.GONE);
      txtBotTemp.setVisibility(View.GONE);
      //In Smartphone mode this seperator should not be displayed
      if(!App.isInHdMode()) {
        findViewById(R.id.weather_sperator).setVisibility(View.GONE);
      }
      txtTemp.setVisibility(View.VISIBLE);
    } 
    wfaSunrise.prepareView(mWeather.getSunriseUUID(), WeatherSimpleStateView.DisplayType.Time);
    wfaSunset.prepareView(mWeather.getSunsetUUID(), WeatherSimpleStateView.DisplayType.Time);
    wdvDetails.setVisibility(View.VISIBLE);
    isExpanded = true;
    // Title and date are only filled in phone mode.
    if(!App.isInHdMode()) {
      TextView title = (TextView) findViewById(R.id.weather_title);
      if(isToday) {
        // Today's title comes from day 0 of the weather server.
        title.setText(mWeather.getDay(0).getName());
      } else {
        title.setText(mDayPart.getDay().getName());
      }
      wfaDate = (WeatherSimpleStateView) findViewById(R.id.weather_location);
      wfaDate.prepareView(dateUUID, dispType);
    }
  }
  
  /**
   * prepares the normal view.
   */
  private void prepareNormalView() {
    LayoutInflater.from(getContext()).inflate(R.layout.weather_daypart, this);
    txtBotTemp = (WeatherFieldAnalogView) findViewById(R.id.weather_bottom_temp);
    txtTopTemp = (WeatherFieldAnalogView) findViewById(R.id.weather_top_temp);
    wdvDetails = (WeatherDetailView) findViewById(R.id.weather_detail);
    // In HD mode the details are always shown; in phone mode they start hidden and are revealed by
    // toggleExpansion.
    if(App.isInHdMode()) {
      wdvDetails.setVisibility(View.VISIBLE);
    } else {
      wdvDetails.setVisibility(View.GONE);
    }
  }
  
  /**
   * Handles an expanding animation for details of this view. 
   */
  public void toggleExpansion() {
    // The flag flips first, so it holds the target state while the animation runs.
    isExpanded = !isExpanded;
    ExpandAnimation animation = new ExpandAnimation(wdvDetails, 300);
    animation.setListener(this);
    wdvDetails.setAnimation(animation);
    wdvDetails.invalidate();
    // Further toggles are blocked through allowsToggle until onAnimationFinished clears this flag.
    ongoingAnimation = true;
    // On expand the separator shows at once; on collapse it stays until the animation ends.
    if(isExpanded) {
      detailSeperator.setVisibility(View.VISIBLE);
    }
  }
  
  /**
   * Returns the internal information if an animation is still performed
   * and no multiple animations should be triggered at the same time.
   * 
   * @return true if a new animation is allowed, false otherwise.
   */
  public boolean allowsToggle() {
    return  !ongoingAnimation;
  }
  
  /**
   * 
   * @return true if this part view is expanded.
   */
  public boolean isExpanded() {
    return isExpanded;
  }
  
  /**
   * Release the associated listeners for this view.
   */
  public void dispose() {
    // Which children are set depends on the main, normal or today layout and on a device being
    // present, so each one is checked.
    if(txtTemp != null) {
      txtTemp.unregister();
    }
    if(txtBotTemp != null) {
      txtBotTemp.unregister();
    }
    if(txtTopTemp != null) {
      txtTopTemp.unregister();
    }
    if(txtweatherDescr != null) {
      txtweatherDescr.unregister();
    }
    if(txtWindSpeed != null) {
      txtWindSpeed.unregister();
    }
    if(cvCompass != null) {
      cvCompass.unregister();
    }
    if(wfaSunrise != null) {
      wfaSunrise.unregister();
    }
    if(wfaSunset != null) {
      wfaSunset.unregister();
    }
    if(wfsSymbol != null) {
      wfsSymbol.unregister();
    }
    if(wfaDate != null) {
      wfaDate.unregister();
    }
    if(wdvDetails != null) {
      wdvDetails.dispose();
    }
  }

  /*
   * (non-Javadoc)
   * @see com.calrovik.app.ui.view.ExpandAnimation.MyAnimationListener#onAnimationFinished(boolean)
   */
  @Override
  public void onAnimationFinished(boolean isCollapsed) {
    ongoingAnimation = false;
    // The separator follows isExpanded, not the callback argument. It is null if prepareView never
    // bound it.
    if(detailSeperator != null) {
      if(!isExpanded) {
        detailSeperator.setVisibility(View.GONE);
      }
    }
  }
}
