/*
 * Lets the user pick a sauna mode and set a target temperature and humidity, using two
 * ValueSelectorViews and left/right arrows from the sauna_vapor_temperaturepicker layout. setMode
 * applies the mode's limits from BlockfunctionSaunaVapor and then calls processMode, which sets
 * the header text and decides which selector is editable. Arrow clicks step through the modes with
 * wrap-around, call only processMode and report the new index to the listener. Selector changes
 * are passed on to the listener as temperature or humidity changes. The listener is used without a
 * null check, so setEventListener must be called before any interaction.
 */
package com.calrovik.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrovik.app.BackgroundManager;
import com.calrovik.app.R;
import com.calrovik.app.definition.UIDefinitions;
import com.calrovik.app.element.BlockfunctionSaunaVapor;

public class SaunaModeView extends LinearLayout implements ValueSelectorView.ValueSelectorEventLisener, View.OnClickListener {

	/*
	 * Enum for sauna modes
	 */
	public enum SaunaMode {
		/**
		 * Order matters because arrow navigation and setMode work on ordinals: 0 is Manual and 6
		 * is AutoWarmAir.
		 */
		Manual, ManTemperature, ManHumidity, AutoFinnish, AutoHerbal, AutoSoftSteam, AutoWarmAir		
	}
	
	private LayoutInflater mInflater;
	
	private TextView mHeader;
	private ValueSelectorView mTemperatureView;
	private ValueSelectorView mHumidityView;

	private SaunaModeEventLisener mListener;
	private SaunaMode mCurrentMode;
	
	private ImageView mLeftButton;
	private ImageView mRightButton;
	
	private boolean useCelsius;
	/**
	 * Passed to the humidity selector's setContentValues at start-up; setMode then applies the
	 * mode's own humidity limits.
	 */
	private static int humidityMin = 15;
	
	public SaunaModeView(Context context) {
		super(context);
		initializeComponents();
	}

	public SaunaModeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initializeComponents();
	}

	public void initializeComponents() {
		
		String tempUnit = BackgroundManager.getManager().getCurrentDevice().getStructure().getTempUnit();
		// A unit ending in C selects the Celsius limits; any other unit gets the non-Celsius
		// limits.
		useCelsius  = tempUnit.endsWith("C") ? true : false;
		
		// The view starts in ManTemperature, and the temperature selector is seeded with that
		// mode's lower limit.
		SaunaMode mode = SaunaMode.ManTemperature;
		double defTemp = BlockfunctionSaunaVapor.getLowerTemperatureLimit(mode, useCelsius);
		
		mInflater = LayoutInflater.from(getContext());
		
		mInflater.inflate(R.layout.sauna_vapor_temperaturepicker, this);
		
		mHeader = (TextView) findViewById(R.id.sauna_vapor_tp_header);
		
		mTemperatureView = (ValueSelectorView) findViewById(R.id.sauna_vapor_tp_temperature);
		mTemperatureView.setContentResources(R.string.IDS_APPSTRING_SAUNA_DESIRED_TEMPERATURE, R.drawable.imagebutton_plus, R.drawable.imagebutton_minus);
		mTemperatureView.setContentValues("%.0f" + tempUnit, 1.0, defTemp);
		mTemperatureView.setListener(this);
		
		mHumidityView = (ValueSelectorView) findViewById(R.id.sauna_vapor_tp_humidity);
		mHumidityView.setContentResources(R.string.IDS_APPSTRING_SAUNA_DESIRED_HUMIDITY, R.drawable.imagebutton_plus, R.drawable.imagebutton_minus);
		// Java format patterns with no decimals; the temperature pattern appends the unit, and %%
		// yields a literal percent sign, so 15 shows as 15%.
		mHumidityView.setContentValues("%.0f%%", 1.0, humidityMin);
		mHumidityView.setListener(this);
		
		mLeftButton = (ImageView) findViewById(R.id.sauna_vapor_tp_left);	
		mLeftButton.setOnClickListener(this);
		mRightButton = (ImageView) findViewById(R.id.sauna_vapor_tp_right);
		mRightButton.setOnClickListener(this);
		
		// setMode runs last because it needs both selectors and the header already looked up.
		setMode(mode.ordinal());
	}
	
	public void setEventListener(SaunaModeEventLisener listener) {
		mListener = listener;
	}
	
	/**
	 * modeIdx must be 0 to 6, since other values throw from the values() lookup. The limits are
	 * set before processMode, so the selector that becomes editable already has its range.
	 */
	public void setMode(int modeIdx) {
		SaunaMode mode = SaunaMode.values()[modeIdx];
		double minTemp = BlockfunctionSaunaVapor.getLowerTemperatureLimit(mode, useCelsius);
		double maxTemp = BlockfunctionSaunaVapor.getUpperTemperatureLimit(mode, useCelsius);
		double minHum = BlockfunctionSaunaVapor.getLowerHumidityLimit(mode);
		double maxHum = BlockfunctionSaunaVapor.getUpperHumidityLimit(mode);
		mTemperatureView.setValueLimits(minTemp, maxTemp);
		mHumidityView.setValueLimits(minHum, maxHum);
		processMode(mode);
	}
	
	public void setHumidity(double humidity) {
		mHumidityView.setValue(humidity);
	}
	
	public void setTemperature(double temperature) {
		mTemperatureView.setValue(temperature);
	}
	
	private void processMode(SaunaMode mode) {
		mCurrentMode = mode;
		// INVISIBLE rather than GONE keeps the header's space, so the layout does not shift
		// between Manual and the other modes.
		mHeader.setVisibility(mCurrentMode == SaunaMode.Manual ? View.INVISIBLE : View.VISIBLE); 
		// Only the manual modes make a selector editable: Manual both, ManTemperature the
		// temperature and ManHumidity the humidity. The automatic modes lock both.
		switch (mCurrentMode) {
			case Manual:
				mHeader.setText("");
				mTemperatureView.setEditable(true);
				mHumidityView.setEditable(true);
				break;
			case ManTemperature:
				mHeader.setText(R.string.IDS_APPSTRING_SAUNA_MANUAL_TEMPERATURE);
				mTemperatureView.setEditable(true);
				mHumidityView.setEditable(false);
				break;
			case ManHumidity:
				mHeader.setText(R.string.IDS_APPSTRING_SAUNA_MANUAL_HUMIDITY);
				mTemperatureView.setEditable(false);
				mHumidityView.setEditable(true);
				break;
			case AutoFinnish:
				mHeader.setText(R.string.IDS_APPSTRING_SAUNA_FINNISH);
				mTemperatureView.setEditable(false);
				mHumidityView.setEditable(false);
				break;
			case AutoHerbal:
				mHeader.setText(R.string.IDS_APPSTRING_SAUNA_HERBAL);
				mTemperatureView.setEditable(false);
				mHumidityView.setEditable(false);
				break;
			case AutoSoftSteam:
				mHeader.setText(R.string.IDS_APPSTRING_SAUNA_SOFT_STEAM);
				mTemperatureView.setEditable(false);
				mHumidityView.setEditable(false);
				break;
			case AutoWarmAir:
				mHeader.setText(R.string.IDS_APPSTRING_SAUNA_WARM_AIR);
				mTemperatureView.setEditable(false);
				mHumidityView.setEditable(false);
				break;
			default:
				break;
		}
	}
	
	/**
	 * Types not listed, such as Plain, fall through to the cell_bg_corners drawable.
	 */
	public void setBackgroundType(UIDefinitions.BackgroundType type) {
		int resId;
		switch (type) {
		case Rounded:
			resId = R.drawable.cell_bg_rounded;
			break;
		case Bottom:
			resId = R.drawable.cell_bg_bottom;
			break;
		case BottomLeft:
			resId = R.drawable.cell_bg_bottom_left;
			break;
		case BottomRight:
			resId = R.drawable.cell_bg_bottom_right;
			break;
		case Top:
			resId = R.drawable.cell_bg_top;
			break;
		case Left:
			resId = R.drawable.cell_bg_left;
			break;
		case Right:
			resId = R.drawable.cell_bg_right;
			break;
		case TopLeft:
			resId = R.drawable.cell_bg_top_left;
			break;
		case TopRight:
			resId = R.drawable.cell_bg_top_right;
			break;
		default:
			resId = R.drawable.cell_bg_corners;
			break;
		}
		this.setBackgroundResource(resId);
	}

	public interface SaunaModeEventLisener {
		void onTemperatureChanged(double temperature, boolean bFinished);
		void onHumidityChanged(double humidity, boolean bFinished);
		void onSaunaModeChanged(SaunaModeView view,int modeIdx);
	}
	
	@Override
	public void onValueChanged(ValueSelectorView view, double value, boolean bFinished) {
		// Routes by the source view; a change from any other selector is dropped.
		if (view.equals(mTemperatureView))
			mListener.onTemperatureChanged(value, bFinished);
		else if (view.equals(mHumidityView))
			mListener.onHumidityChanged(value, bFinished);
	}
	
	@Override
	public void onClick(View v) {
		// A click on neither arrow leaves the step at 0 and re-applies the current mode.
		int value = 0;
		if (v.equals(mLeftButton))
			value = -1;
		else if (v.equals(mRightButton))
			value = 1;
		
		//process new mode
		int modeIndex = 0;
		// If mCurrentMode is null, the exception is swallowed and modeIndex stays 0, which selects
		// Manual.
		try {
			modeIndex = mCurrentMode.ordinal() + value;
		} catch (NullPointerException exc) {
			exc.getMessage();
		}
		
		// Wrap-around: left from Manual gives -1 and goes to AutoWarmAir (6); right from
		// AutoWarmAir gives 7 and goes to Manual (0).
		if (modeIndex < 0)
			modeIndex = SaunaMode.values().length - 1;
		else if (modeIndex == SaunaMode.values().length)
			modeIndex = 0;
		// Unlike setMode, this leaves the selector limits as the last setMode call set them.
		processMode(SaunaMode.values()[modeIndex]);		
		mListener.onSaunaModeChanged(this, modeIndex);
	}

	/**
	 * Does nothing until the arrows are found. The change is posted so it runs on the view's UI
	 * thread, and INVISIBLE keeps the arrows' space in the layout.
	 */
	public void setLeftRightButtonVisibility(final boolean visible) {
		if (mLeftButton != null && mRightButton != null) {
			post(new Runnable() {
				@Override
				public void run() {
					if (visible) {
						mLeftButton.setVisibility(View.VISIBLE);
						mRightButton.setVisibility(View.VISIBLE);
					} else {
						mLeftButton.setVisibility(View.INVISIBLE);
						mRightButton.setVisibility(View.INVISIBLE);
					}
				}
			});
		}
	}
}
