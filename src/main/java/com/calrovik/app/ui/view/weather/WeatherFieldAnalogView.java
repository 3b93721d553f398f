/*
 * Shows one weather value as text, driven by state updates. prepareView stores the field and looks
 * up the weather element of the current device. It registers with the state dispatcher for either
 * the max UUID or the normal UUID. unregister passes the same list, so prepareView has to run
 * first. onStateChanged builds the text from whichever of the two UUIDs is present and hands it to
 * the UI thread through post.
 */
package com.calrovik.app.ui.view.weather;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.calrovik.app.App;
import com.calrovik.app.BackgroundManager;
import com.calrovik.app.Device;
import com.calrovik.app.element.BlockfunctionWeatherServer;
import com.calrovik.app.element.weather.WeatherField;
import com.calrovik.app.state.StateDispatcher;
import com.calrovik.app.state.StateDispatcherListener;
import com.calrovik.app.state.StateValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WeatherFieldAnalogView extends TextView implements StateDispatcherListener {

	/**
	 * A value equal to this marker is shown as "-" instead of a number.
	 */
	private final static int INVALID_VALUE = 99999999;
	private WeatherField mField;
	private boolean isTopTemp;
	/**
	 * Kept so that unregister removes exactly the ids registered in prepareView.
	 */
	private List<String> uuids;
	private BlockfunctionWeatherServer mWeather;

	public WeatherFieldAnalogView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void prepareView(WeatherField field){
		prepareView(field, false);

	}
	public void prepareView(WeatherField field, boolean topTemp){
		mField = field;
		isTopTemp = topTemp;

		uuids = new ArrayList<String>();
		if (topTemp == true) {

			uuids.add(field.getUUIDMax());
		}
		else {
			uuids.add(field.getUUID());
		}
		// mWeather stays null without a current device and structure; the Symbol case below then
		// leaves the text unset.
		Device dev = BackgroundManager.getManager().getCurrentDevice();
		if (dev != null && dev.getStructure() != null){
			mWeather = dev.getStructure().getWeatherActionElement();
		}
		if (BackgroundManager.getManager().getStateDispatcher() != null)
			BackgroundManager.getManager().getStateDispatcher().register(this, uuids);
	}

	public void unregister(){
		StateDispatcher disp = BackgroundManager.getManager().getStateDispatcher();
		if (disp != null)
			disp.unregister(this, uuids);
	}

	@Override
	public void onStateChanged(Map<String, StateValue> states) {
		// Stays null when the visualization type is neither Analog nor Symbol, or when no weather
		// element exists; the view then receives null text.
		String text = null;
		Number val;
		if (states.containsKey(mField.getUUID())){
			val = states.get(mField.getUUID()).value;
			switch (mField.getVisualizationType()){
				case Analog:
					if (val.intValue() != INVALID_VALUE){

						text = String.format(mField.getFormat() , val);

					}else {
						text = "-";
					}
					break;
				case Symbol:
					if (mWeather != null)
						text = mWeather.getSymbolText(val.intValue());
					break;
				default:
					break;
			}
		}
		// Checked after the normal UUID, so the max value wins when an update carries both ids.
		// Math.abs also turns the negated marker into "-".
		if (states.containsKey(mField.getUUIDMax())){
			val = states.get(mField.getUUIDMax()).value;
			if (Math.abs(val.intValue()) != INVALID_VALUE){

				text = String.format(mField.getFormat() , val);
				// In HD mode the top value gets a trailing slash, so "21" becomes "21/".
				if (isTopTemp == true && App.isInHdMode() == true){
					text += "/";
				}
			}else {
				text = "-";
			}
		}

		setViewText(text);
	}

	private void setViewText(final String text){
		// post queues setText on the view's UI thread, so onStateChanged can be called from any
		// thread.
		post( new Runnable() {
			public void run() {
				setText(text);
			}
		} );
	}

}
