package com.calrovik.app.ui.view.weather;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrovik.app.App;
import com.calrovik.app.R;
import com.calrovik.app.element.weather.WeatherField;

/**
 * 
 * Own view for the detail view of a weather day part.
 */
public class WeatherDetailView extends LinearLayout {
  
  /** Weather view for feel temperature. */
  WeatherFieldAnalogView txtFeltTemp;
  /** Weather view for the relative humidity. */
  WeatherFieldAnalogView txtRelHumidity;
  /** Weather view for the precipitation field. */
  WeatherFieldAnalogView txtPrecipitation;
  /** Weather view for the pressure field. */
  WeatherFieldAnalogView txtPressure;
  
  /** Resize listener for the detailed view. */
  OnResizeListener mListener;

  public WeatherDetailView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
  
  /**
   * Prepares all associated elements of this view and displays
   * all values 
   * 
   * @param isMain information if this is a main day part.
   * @param feltTemp data for the feel temperature.
   * @param humidity data for the relative humidity.
   * @param precipitation data for the percipitation field.
   * @param pressure data for the pressure field.
   */
  public void prepareView(boolean isMain, WeatherField feltTemp, WeatherField humidity, WeatherField precipitation, WeatherField pressure) {
    LayoutInflater inflater = LayoutInflater.from(getContext());
    // The main-part layout is used only in HD portrait. Both layouts must contain every id looked
    // up below.
    if(isMain && App.isInHdMode() && this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
      inflater.inflate(R.layout.weather_detail_daymainpart, this);
    } else {
      inflater.inflate(R.layout.weather_detail, this);
    }
    
    ((TextView)findViewById(R.id.weather_detail_lblfelttemp)).setText(feltTemp.getName());
    ((TextView)findViewById(R.id.weather_detail_lblrelhumidity)).setText(humidity.getName());
    ((TextView)findViewById(R.id.weather_detail_lblprecipitation)).setText(precipitation.getName());
    ((TextView)findViewById(R.id.weather_detail_lblpressure)).setText(pressure.getName());
    
    txtFeltTemp = (WeatherFieldAnalogView) findViewById(R.id.weather_detail_felttemp);
    txtRelHumidity = (WeatherFieldAnalogView) findViewById(R.id.weather_detail_relhumidity);
    txtPrecipitation = (WeatherFieldAnalogView) findViewById(R.id.weather_detail_precipitation);
    txtPressure = (WeatherFieldAnalogView) findViewById(R.id.weather_detail_pressure);
    
    txtFeltTemp.prepareView(feltTemp);
    txtRelHumidity.prepareView(humidity);
    txtPrecipitation.prepareView(precipitation);
    txtPressure.prepareView(pressure);
  }
  
  /**
   * Sets a size listener for the view.
   * 
   * @param listener listener that is notified if the view changes its size.
   */
  public void setResizeListener(OnResizeListener listener) {
    mListener = listener;
  }
  
  /*
   * (non-Javadoc)
   * @see android.view.View#onSizeChanged(int, int, int, int)
   */
  @Override
  protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
    super.onSizeChanged(xNew, yNew, xOld, yOld);
    // The listener is notified of every size change, after the view itself has been updated.
    if(mListener != null) {
      mListener.onResize();
    }
  }

  /**
   * release all internal listeners and memory settings.
   */
  public void dispose() {
    // Requires an earlier prepareView, which assigns these children.
    txtFeltTemp.unregister();
    txtRelHumidity.unregister();
    txtPrecipitation.unregister();
    txtPressure.unregister();
  }
}
