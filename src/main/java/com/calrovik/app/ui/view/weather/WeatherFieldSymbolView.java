/*
 * Shows a weather symbol image for one field. prepareView keeps the field and the two flags, looks
 * up the current device's weather element and registers the field's UUID with the state
 * dispatcher. unregister removes that UUID again. Each update for the UUID is turned into a
 * drawable on the UI thread. The view also accepts bitmaps through onImageReceive and tints itself
 * green while selected.
 */
package com.calrovik.app.ui.view.weather;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.calrovik.app.BackgroundManager;
import com.calrovik.app.Device;
import com.calrovik.app.ImageReceiver;
import com.calrovik.app.R;
import com.calrovik.app.element.BlockfunctionWeatherServer;
import com.calrovik.app.element.weather.WeatherField;
import com.calrovik.app.state.StateDispatcher;
import com.calrovik.app.state.StateDispatcherListener;
import com.calrovik.app.state.StateValue;

import java.util.Map;

public class WeatherFieldSymbolView extends ImageView implements StateDispatcherListener, ImageReceiver {

	private BlockfunctionWeatherServer mWeather;
	private WeatherField field;
	private boolean isWhite;
	private boolean isDay;

	/**
	 * @param context Our context.
	 */
	public WeatherFieldSymbolView(Context context , AttributeSet attrs) {
		super(context, attrs);
	}

	public void prepareView(WeatherField field, boolean isWhite, boolean isDay){
		this.field = field;
		this.isWhite = isWhite;
		this.isDay = isDay;

		Device dev = BackgroundManager.getManager().getCurrentDevice();
		if (dev != null && dev.getStructure() != null){
			mWeather = dev.getStructure().getWeatherActionElement();
		}
		if (BackgroundManager.getManager().getStateDispatcher() != null && field != null)
			BackgroundManager.getManager().getStateDispatcher().register(this, field.getUUID());
	}

	public void unregister(){
		StateDispatcher disp = BackgroundManager.getManager().getStateDispatcher();
		if (disp != null && field != null)
			disp.unregister(this, field.getUUID());
	}

	@Override
	protected void dispatchSetSelected(boolean selected) {
		super.dispatchSetSelected(selected);
		// MULTIPLY keeps the image's shape and shading while tinting it. Clearing the filter
		// restores the original colors.
		if (selected)
			setColorFilter(getResources().getColor(R.color.green), PorterDuff.Mode.MULTIPLY);
		else
			clearColorFilter();
	}

	@Override
	public void onStateChanged(final Map<String, StateValue> states) {
		if (states.containsKey(field.getUUID())){
			final WeatherFieldSymbolView view = this;
			post( new Runnable() {
				public void run() {
					// Without a weather element the update is dropped and the current image stays.
					if (mWeather == null)
						return;
					int symbol = states.get(field.getUUID()).value.intValue();
					// The view passes itself as the ImageReceiver, so a bitmap can also arrive
					// later through onImageReceive. isWhite and isDay are passed through
					// unchanged.
					setImageDrawable(mWeather.getSymbolDrawable(view, symbol, isWhite, isDay));
				}
			} );
		}

	}

	@Override
	public void onImageReceive(final Bitmap image, int number) {
		final WeatherFieldSymbolView view = this;
		post( new Runnable() {
			public void run() {
				// Runs on the UI thread, like the drawable update, and replaces whatever image is
				// shown.
				view.setImageBitmap(image);
			}
		} );
	}



}
