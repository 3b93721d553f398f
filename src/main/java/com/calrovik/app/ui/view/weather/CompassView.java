package com.calrovik.app.ui.view.weather;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calrovik.app.BackgroundManager;
import com.calrovik.app.Device;
import com.calrovik.app.R;
import com.calrovik.app.element.BlockfunctionWeatherServer;
import com.calrovik.app.element.weather.WeatherField;
import com.calrovik.app.state.StateDispatcher;
import com.calrovik.app.state.StateDispatcherListener;
import com.calrovik.app.state.StateValue;

import java.util.Map;

/**
 * 
 * The compass view shows a compass as view and compares internally the
 * value of the wind direction state to animate the compass needle.
 */
public class CompassView extends FrameLayout implements StateDispatcherListener, IWeatherView {
  
  /** Image view for the compass */
  private ImageView mStateImage;
  /** Internal bitmap for the needle. */
  private Bitmap mNeedle;
  /** Internal weather field. */
  WeatherField field;
  /** Structures Blockfunction for Weather. */
  BlockfunctionWeatherServer mWeather;
  
  /**
   * Creates a new Compass view. 
   * 
   * @param context the context for this view.
   */
  public CompassView(Context context) {
    super(context);
    initializeComponents();
  }

  /**
   * Creates a new Compass view.
   * 
   * @param context the context for this view.
   * @param attrs the greaved attributes from the xml inflation.
   */
  public CompassView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initializeComponents();
  }

  /**
   * Creates a new Compass view.
   * 
   * @param context the context for this view.
   * @param attrs the greaved attributes from the xml inflation.
   * @param defStyle the default style.
   */
  public CompassView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);   
    initializeComponents();
  }
  
  /**
   * Inflates the needed components for the compass view and retrieves 
   * the image resources for the needle that will be rotated.  
   */
  public void initializeComponents() {
    LayoutInflater.from(getContext()).inflate(R.layout.layout_compass, this);
    mStateImage = (ImageView) findViewById(R.id.compass_needle);
    // The needle is decoded once and kept unrotated, as the source for every rotation.
    mNeedle = BitmapFactory.decodeResource(getResources(), R.drawable.compass_needle);
  }

  
  /**
   * Rotates the compass needle to a degree. 
   * 
   * @param degrees the rotate value in degrees.
   */
  public void rotate(int degrees) {
    Matrix m = new Matrix();
    // The needle is turned half a turn past the reported value: a value of 90 rotates the bitmap
    // by 270 degrees, and 270 by 450, which equals 90.
    m.setRotate((degrees + 180));
    // Each call rotates the untouched mNeedle into a new bitmap, so rotations never add up. For
    // angles that are not multiples of 90, the result is larger than the needle because it holds
    // the rotated bounds.
    mStateImage.setImageBitmap(Bitmap.createBitmap(mNeedle, 0, 0, 
        mNeedle.getWidth(), mNeedle.getHeight(), m, false));
  }

  /*
   * (non-Javadoc)
   * @see com.calrovik.app.ui.view.weather.IWeatherView#prepareView(com.calrovik.app.element.weather.WeatherField)
   */
  @Override
  public void prepareView(WeatherField field) {
    // The field is kept so that unregister and finalize can drop the same UUID that was
    // registered.
    this.field = field;
    Device dev = BackgroundManager.getManager().getCurrentDevice();
    if(dev != null && dev.getStructure() != null){
      mWeather = dev.getStructure().getWeatherActionElement();
    }
    // Without a dispatcher or a field the view is never registered, and the needle keeps its
    // initial image.
    if(BackgroundManager.getManager().getStateDispatcher()
        != null && field != null) {
      BackgroundManager.getManager().getStateDispatcher().register(this, field.getUUID());
    }
  }
  
  /**
   * Unregisters the view.
   */
  public void unregister() {
     // This does nothing if prepareView never stored a field.
     StateDispatcher disp = BackgroundManager.getManager().getStateDispatcher();
    if(disp != null && field != null) {
      disp.unregister(this, field.getUUID());
    }
    
  }
  
  /*
   * (non-Javadoc)
   * @see java.lang.Object#finalize()
   */
  @Override
  protected void finalize() throws Throwable {
    // This repeats the unregistration of unregister, with the same checks, when the object is
    // finalized.
    if(BackgroundManager.getManager().getStateDispatcher()
        != null && field != null) {
      BackgroundManager.getManager().getStateDispatcher().unregister(this, field.getUUID());
    }
    super.finalize();
  }
  
  
  /*
   * (non-Javadoc)
   * @see com.calrovik.app.state.StateDispatcherListener#onStateChanged(java.util.Map)
   */
  @Override
  public void onStateChanged(final Map<String, StateValue> states) {
    // Batches without a value for this field's UUID are ignored.
    if(states.containsKey(field.getUUID())) {
      final CompassView view = this;
      // rotate replaces the ImageView's bitmap, so it is posted to run on the UI thread.
      post(new Runnable() {
        
        @Override
        public void run() {
          // The value is truncated to whole degrees, so 271.8 becomes 271.
          view.rotate(states.get(field.getUUID()).value.intValue());
          
        }
      });
    }
  }

}
