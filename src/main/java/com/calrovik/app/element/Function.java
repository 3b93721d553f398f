/*
 * Describes one configurable control or readout and turns its raw numeric values into display
 * text. setFormatString splits a printf-style pattern into prefix, numeric part and suffix, and
 * derives the decimal count from it. Patterns that carry one of the placeholder identifiers are
 * kept whole, and the matching decoder fills them in later. getUserFriendlyString dispatches on
 * those placeholders, and the getIO* methods map 0/1 values to the configured texts, colors and
 * icons. setFunctionType chooses the view and detail classes from the type string plus the
 * info-only and statistic flags, so setIsInfoFunction has to run before it for InfoView to be
 * picked.
 */
package com.calrovik.app.element;

import android.graphics.Color;

import com.calrovik.app.App;
import com.calrovik.app.LoxLog;
import com.calrovik.app.R;
import com.calrovik.app.helper.TimeHelper;
import com.calrovik.app.helper.UIHelper;
import com.calrovik.app.ui.StatisticActivity;
import com.calrovik.app.ui.view.AnalogIDView;
import com.calrovik.app.ui.view.DigitalIDView;
import com.calrovik.app.ui.view.InfoView;
import com.calrovik.app.ui.view.Pushbutton;
import com.calrovik.app.ui.view.SliderView;
import com.calrovik.app.ui.view.SwitchView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;

public class Function extends ActionElement{

	public enum FunctionType {
		Unknown,
		Slider,
		UpDown,
		LeftRight,
		Switch,
		Pushbutton,
		DigUpDown,
		DigLeftRight,
		Text
	}
	
	private static final long serialVersionUID = -2145786560470275556L;
	/**
	 * Placeholders that, when present in the format string, select a dedicated decoder in
	 * getUserFriendlyString and are replaced by its output; setFormatString does not split such
	 * strings.
	 */
	public static final String EIB_DATE_IDENTIFIER = "<v.d>";
	public static final String EIB_TIME_IDENTIFIER = "<v.m>";
	public static final String WEATHER_DATE_IDENTIFIER = "%u";
	public static final String WEATHER_STATE_IDENTIFIER = "%x";
	public static final String RGB_STATE_IDENTIFIER = "%c";
	public static final String DAY_IDENTIFIER = "<v.t>";

	
	private FunctionType functionType = FunctionType.Unknown;
	/**
	 * Decimal places, taken from the first run of digits in formatString; stays 0 until
	 * calculateDigits runs.
	 */
	private int digits;
	private int refreshRate = 0;
	private int id = -1;
	private double minValue = 0;
	private double maxValue = 0;
	private double increment = 1;
	private String uuidError = "";
	private String formatString = "";
	private String formatPrefix = "";
	private String formatSuffix = "";
	private boolean infoOnly = false;
	/**
	 * An icon value of 1 counts as no icon in hasIcons; getIOIcon returns these for states 1 and
	 * 0.
	 */
	private int color1,color0, icon1, icon0;
	private String text1, text0;
	
	/**
	 * Defaults are the on/off texts, green for state 1, red for state 0, and icons of 1, so
	 * hasIcons starts false.
	 */
	public Function() {
		uuidAction = null;
		uuidState = null;
		
		text1 = App.getStringResource(R.string.IDS_APPSTRING_APP_ON);
		text0 = App.getStringResource(R.string.IDS_APPSTRING_APP_OFF);
		color1 = App.getColorResource(R.color.green);
		color0 = App.getColorResource(R.color.red);
		icon1 = 1;
		icon0 = 1;
	}
	
	public Function(Element element) {
		// The argument must be a Function or the cast throws ClassCastException; each field
		// declared here is copied, together with uuidAction and uuidState.
		Function tmp = (Function)element;
		id = tmp.getId();
		uuidError = tmp.getErrorUUID();
		formatPrefix  = tmp.getFormatPrefix();
		formatSuffix = tmp.getFormatSuffix();
		formatString = tmp.getFormatString();
		functionType = tmp.functionType;
		refreshRate = tmp.getRefreshTime();
		minValue = tmp.getMinValue();
		maxValue = tmp.getMaxValue();
		increment = tmp.getStep();
		infoOnly = tmp.isInfoOnly();
		digits = tmp.getDigits();
		uuidAction = tmp.uuidAction;
		uuidState = tmp.uuidState;
		color0 = tmp.color0;
		color1 = tmp.color1;
		text0 = tmp.text0;
		text1 = tmp.text1;
		icon0 = tmp.icon0;
		icon1 = tmp.icon1;
	}
	
	///////////////////////////////////////////////////////////////////////////
	//////////////////////////// getter and setter ////////////////////////////
	///////////////////////////////////////////////////////////////////////////
	
	public int getId() {
		return id;
	}
	
	public int getRefreshTime() {
		return refreshRate;
	}
	
	public double getMinValue() {
		return minValue;
	}
	
	public double getMaxValue() {
		return maxValue;
	}
	
	public double getStep() {
		return increment;
	}
	
	public String getErrorUUID() {
		return uuidError;
	}
	
	public String getFormatString() {
		return formatString;
	}
	
	public String getFormatPrefix() {
		// Null-safe, so the concatenation in getUserFriendlyString never inserts "null".
		return formatPrefix != null ? formatPrefix : "";
	}
	
	public String getFormatSuffix() {
		return formatSuffix != null ? formatSuffix : "";
	}
	
	public boolean isInfoOnly() {
		return infoOnly;
	}
	
	public boolean hasIcons() {
		return icon0 != 1 || icon1 != 1;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public void setFormatString(String formatString) {
		// Only plain numeric patterns are split, and the input must contain a match because
		// m.start() needs a successful find(). Example: "Temp %.1f°C" stores formatString "%.1f",
		// prefix "Temp ", suffix "°C" and digits 1. If the pattern starts at index 0 or ends the
		// string, the earlier prefix or suffix is left untouched.
		if (formatString != null && !formatString.contains(EIB_DATE_IDENTIFIER) && !formatString.contains(EIB_TIME_IDENTIFIER) && !formatString.contains(WEATHER_DATE_IDENTIFIER) && !formatString.contains(WEATHER_STATE_IDENTIFIER) && !formatString.contains(RGB_STATE_IDENTIFIER) && !formatString.contains(DAY_IDENTIFIER)) {
			Pattern patt = Pattern.compile("%.[0-9]+f");
			Matcher m = patt.matcher(formatString);
			m.find();
			int patternStart = m.start();
			int patternEnd = m.end();
			this.formatString = m.group();
			
			if (patternStart > 0) {
				formatPrefix = formatString.substring(0, patternStart);
				// String.format collapses escaped percent signs, so a suffix "%%" becomes "%".
				if (formatPrefix.contains("%%")) {
					formatPrefix = String.format(formatPrefix);
				}
			}
			if (patternEnd < formatString.length()) {
				formatSuffix = formatString.substring(patternEnd, formatString.length());
				if (formatSuffix.contains("%%")) {
					formatSuffix = String.format(formatSuffix);
				}
			}
			
			this.calculateDigits();
		} else {
			// Placeholder formats and null are stored whole, and digits is not recalculated.
			this.formatString = formatString;
		}
	}
	
	public void setStep(double step) {
		increment = step;
	}
	
	public void setIsInfoFunction(String infoOnly) {
		// Only the exact string "YES" enables info-only mode; null or anything else disables it.
		this.infoOnly = infoOnly != null && infoOnly.equals("YES");
	}
	
	public void setText0(String newText) {
		if (newText != null) {
			text0 = newText;
		}
	}
	
	public void setText1(String newText) {
		if (newText != null) {
			text1 = newText;
		}
	}
	
	public void setColor0(String newText) {
		if (newText != null) {
			// Takes any string Color.parseColor understands, such as "#FF0000"; an unparsable one
			// throws IllegalArgumentException.
			color0 = Color.parseColor(newText);
		}
	}
	
	public void setColor1(String newText) {
		if (newText != null) {
			color1 = Color.parseColor(newText);
		}
	}
	
	public void setIcon0(String newText) {
		if (newText != null) {
			try {
				// A non-numeric value is logged and the previous icon is kept.
				icon0 = Integer.parseInt(newText);
			} catch (NumberFormatException nfe) {
				LoxLog.e(this, "can't set image icon0 because text is: " + newText);
			}
		}
	}
	
	public void setIcon1(String newText) {
		if (newText != null) {
			try {
				icon1 = Integer.parseInt(newText);
			} catch (NumberFormatException nfe) {
				LoxLog.e(this, "can't set image icon1 because text is: " + newText);
			}
		}
	}
	
	public void setRefreshRate(int refreshRate) {
		this.refreshRate = refreshRate;
	}

	public void setMinValue(double minValue) {
		this.minValue = minValue;
	}
	
	public void setMaxValue(double maxValue) {
		this.maxValue = maxValue;
	}

	public float calculateIncrement() {
		// Five percent of the range: min 0 and max 100 give 5.0.
		return (float) ((this.maxValue - this.minValue) * 0.05);
	}
	
	public void calculateDigits() {
		// Reads the first digit run, so "%.2f" yields 2; formatString must be non-null and contain
		// a digit, or group() throws IllegalStateException.
		Pattern patt = Pattern.compile("[0-9]+");
		Matcher m = patt.matcher(formatString);
		m.find();
		digits = Integer.parseInt(m.group());
	}
	
	public String getUserFriendlyString(double value) {
		String eibDate;
		
		// The checks run in this order, so a string with two placeholders is rendered only for the
		// first one matched. The empty-string case is tested before the RGB and day placeholders.
		if (formatString.contains(EIB_DATE_IDENTIFIER)) {
			eibDate = getEIBDate(value);
		} else if (formatString.contains(EIB_TIME_IDENTIFIER)) {
			eibDate = getEIBTime(value);
		} else if (formatString.contains(WEATHER_DATE_IDENTIFIER)) {
			eibDate = getWeatherDate(value);
		} else if (formatString.contains(WEATHER_STATE_IDENTIFIER)) {
			eibDate = getWeatherState(value);
		} else if (formatString.equals("")) {
			eibDate = String.valueOf(value);
		} else if (formatString.contains(RGB_STATE_IDENTIFIER)) {
			eibDate = getRGBState(value);
		} else if (formatString.contains(DAY_IDENTIFIER)) {
			eibDate = getDayState(value);
		} else {
			// For a plain numeric format, the first digit run gives the decimals: with "%.1f",
			// prefix "Temp " and suffix "°C", the value 21.34 is passed to UIHelper with 1 decimal
			// and wrapped in prefix and suffix. With no digits, the raw double text is used.
			Pattern patt = Pattern.compile("[0-9]+");
			Matcher m = patt.matcher(formatString);
			String valStr = String.valueOf(value);
			if (m.find()) {
				int decimals = Integer.parseInt(m.group());
				valStr = UIHelper.getFormattedDouble(value, decimals);
			}
			eibDate = getFormatPrefix() + valStr + getFormatSuffix();
		}
		
		return eibDate;
	}

	private String getDayState(double value) {
		// The value is truncated to int before TimeHelper formats it.
		String res = TimeHelper.getTimeStringVt((int)value);
		return formatString.replace(DAY_IDENTIFIER, res);
	}

	public static double getValue(String valueString) {
		double d = 0;
		if(valueString != null) {
			// Keeps only digits, dots and minus signs, so "23.5 °C" parses as 23.5. Null, a string
			// emptied by the filter, or leftovers such as "1.2.3" give 0, and a parse failure is
			// logged at debug level.
			String fixedString = valueString.replaceAll("[^-.0-9]", "");
			try {
				d = Double.parseDouble(fixedString);
			}
			catch(Exception e) {
				LoxLog.d(Function.class, "Function.getValue(): Unable to parse the value string.");
			}
		}
		return d;
	}
	
	public String getIOString(double value) {
        String ioString;

        // The cast truncates toward zero, so 1.9 picks text1 and 0.5 or -0.5 pick text0; any other
        // value shows "-".
        if ((int) value == 1) {
            ioString = text1;
        } else if ((int) value == 0) {
            ioString = text0;
        } else {
        	ioString = "-";
        }
        return ioString;
	}

    public int getIOColor(double value) {
    	int ioColor;

        // Uses the same truncation as getIOString; values other than 0 or 1 get white.
        if ((int) value == 1) {
            ioColor = color1;
        } else if ((int) value == 0) {
            ioColor = color0;
        } else {
            ioColor = Color.WHITE;
        }
        return ioColor;
	}
    
    public int getIOIcon(int value) {
    	// Returns -1 for any state other than 0 or 1.
    	return value == 1 ? icon1 : value == 0 ? icon0 : -1;
    }

	public void setFunctionType(String newFuncType) {
		// newFuncType must not be null. "Text" and unknown types leave functionCellClass as it
		// was.
		if (newFuncType.equals("Pushbutton")) {
			functionType = FunctionType.Pushbutton;
			functionCellClass = Pushbutton.class;
		} else if (newFuncType.equals("Switch")) {
			functionType = FunctionType.Switch;
			functionCellClass = SwitchView.class;
		} else if (newFuncType.equals("Slider")) {
			functionType = FunctionType.Slider;
			functionCellClass = SliderView.class;
		} else if (newFuncType.equals("UpDown")) {
			functionType = FunctionType.UpDown;
			functionCellClass = AnalogIDView.class;
		} else if (newFuncType.equals("DigUpDown")) {
			functionType = FunctionType.DigUpDown;
			functionCellClass = DigitalIDView.class;
		} else if (newFuncType.equals("LeftRight")) {
			functionType = FunctionType.LeftRight;
			functionCellClass = AnalogIDView.class;
		} else if (newFuncType.equals("DigLeftRight")) {
			functionType = FunctionType.DigLeftRight;
			functionCellClass = DigitalIDView.class;
		} else if (newFuncType.equals("Text")) {
			functionType = FunctionType.Text;
		} else {
			LoxLog.e(this, "Unknown function type received: " + newFuncType);
			functionType = FunctionType.Unknown;
		}
		
		// When hasStatisticContent is true, the detail screen becomes StatisticActivity; otherwise
		// detailActivityClass is left unchanged.
		if (this.hasStatisticContent()) {
			detailActivityClass = StatisticActivity.class;
		}
		
		// Runs last, so an info-only function gets InfoView whatever its type. This relies on
		// setIsInfoFunction having run earlier.
		if (this.isInfoOnly()) {
			functionCellClass = InfoView.class;
		}
	}
	
	public FunctionType getFunctionType() {
		return functionType;
	}
	
	public int getDigits() {
		return digits;
	}
	
	///////////////////////////////////////////////////////////////////////////
	////////////////////////////// other methods //////////////////////////////
	///////////////////////////////////////////////////////////////////////////
	
	public void setTextsForPresetIdentifier(String presetIdentifier) {
		// Each odd id swaps the pair used by the even id before it, and 8 has no swapped twin.
		// Null or an id outside 0–8 keeps the current texts.
		if (presetIdentifier != null) {
			if (presetIdentifier.equals("0")) { text0 = App.getStringResource(R.string.IDS_APPSTRING_APP_OFF);
												text1 = App.getStringResource(R.string.IDS_APPSTRING_APP_ON); }
			else if (presetIdentifier.equals("1")) { text0 = App.getStringResource(R.string.IDS_APPSTRING_APP_ON);
													 text1 = App.getStringResource(R.string.IDS_APPSTRING_APP_OFF); }
			else if (presetIdentifier.equals("2")) { text0 = App.getStringResource(R.string.IDS_APPSTRING_APP_OPENED);
													 text1 = App.getStringResource(R.string.IDS_APPSTRING_APP_CLOSED); }
			else if (presetIdentifier.equals("3")) { text0 = App.getStringResource(R.string.IDS_APPSTRING_APP_CLOSED);
													 text1 = App.getStringResource(R.string.IDS_APPSTRING_APP_OPENED); }
			else if (presetIdentifier.equals("4")) { text0 = App.getStringResource(R.string.IDS_APPSTRING_APP_UNARMED);
													 text1 = App.getStringResource(R.string.IDS_APPSTRING_APP_ARMED); }
			else if (presetIdentifier.equals("5")) { text0 = App.getStringResource(R.string.IDS_APPSTRING_APP_ARMED);
													 text1 = App.getStringResource(R.string.IDS_APPSTRING_APP_UNARMED); }
			else if (presetIdentifier.equals("6")) { text0 = App.getStringResource(R.string.IDS_APPSTRING_APP_INACTIVE);
													 text1 = App.getStringResource(R.string.IDS_APPSTRING_APP_ACTIVE); }
			else if (presetIdentifier.equals("7")) { text0 = App.getStringResource(R.string.IDS_APPSTRING_APP_ACTIVE);
													 text1 = App.getStringResource(R.string.IDS_APPSTRING_APP_INACTIVE); }
			else if (presetIdentifier.equals("8")) { text0 = App.getStringResource(R.string.IDS_APPSTRING_APP_OFFLINE);
													 text1 = App.getStringResource(R.string.IDS_APPSTRING_APP_ONLINE); }
		}
	}
	
	public void setColorsForPresetIdentifier(String presetIdentifier) {
		// "0" gives red for state 0 and green for state 1, "1" swaps them, and other ids change
		// nothing.
		if (presetIdentifier != null) {
			if (presetIdentifier.equals("0")) { color0 = App.getColorResource(R.color.red);
												color1 = App.getColorResource(R.color.green); }
			else if (presetIdentifier.equals("1")) { color0 = App.getColorResource(R.color.green);
													 color1 = App.getColorResource(R.color.red); }
		}
	}
	
	public void setUUIDError(String uuid) {
		uuidError = uuid;
	}

	public String getEIBDate(double value) {
		// Packed date: day in bits 16–20, month in bits 8–12 and a two-digit year in bits 0–6. A
		// year field below 90 maps to 2000 plus the field, so 24 becomes 2024; others map to 1990
		// plus the last digit, so 95 becomes 1995.
		int v = (int) value;
		int day = ((v >> 16) & 0x1f);
		int month = ((v >> 8) & 0x1f);
		int year = (v & 0x7f);
		if (year<90)
			year += 2000;
		else
			year = 1990+(year%10);
		
		String res = String.format("%04d-%02d-%02d", year, month, day);
		return formatString.replace(EIB_DATE_IDENTIFIER, res);
	}
	
	public String getEIBTime(double value) {
		// Packed time: hour in bits 16–20, minute in bits 8–13 and second in bits 0–5;
		// (13<<16)|(45<<8)|30 = 863518 gives "13:45:30".
		int v = (int) value;
		int hour = ((v >> 16) & 0x1f);
		int minute = ((v >> 8) & 0x3f);
		int second = (v & 0x3f);
		
		// The 5-bit hour field can reach 31, so 24 and above are wrapped once; 25 becomes 1.
		if (hour >= 24) {
			LoxLog.w(this, "had to modify eib time because hour was " + hour);
			hour -= 24;
		}
		
		String res = String.format("%02d:%02d:%02d", hour, minute, second);
		return formatString.replace(EIB_TIME_IDENTIFIER, res);
	}
	
	public String getWeatherDate(double value) {
		// The value is a count of seconds added to this fixed UTC starting point; 86400 moves it
		// forward one day. The result is printed in Joda's locale-dependent short date-time style.
		DateTime d = new DateTime(2009, 1, 1, 0, 0, 0, 0, DateTimeZone.UTC);
		d = d.plusSeconds((int) value);
		String res = d.toString(DateTimeFormat.shortDateTime());
		
		return formatString.replace(WEATHER_DATE_IDENTIFIER, res);
	}
	
	public String getWeatherState(double value) {
		String res;

		// Anything strictly between -0.01 and 0.01 counts as off; all other values, negative ones
		// included, count as on.
		if (value > -0.01 && value < 0.01) {
			res = App.getStringResource(R.string.IDS_APPSTRING_APP_OFF);
		} else {
			res = App.getStringResource(R.string.IDS_APPSTRING_APP_ON);
		}
		
		return formatString.replace(WEATHER_STATE_IDENTIFIER, res);
	}
	
	public String getRGBState(double v) {
		int value = (int) v;
		String s;
		
		LoxLog.w(this, "value = " + value);
		String state = String.valueOf(value);
		
		// Above 200000000 the decimal digits carry brightness and color temperature: in 201002700,
		// digits 2–4 give 100 and digits 5–8 give 2700, producing "100% 2700K".
		if (value > 200000000) {
			String sliderVal = state.substring(2, 5);
			int sl = Integer.parseInt(sliderVal);
			
			String colorTemp = state.substring(5, 9);
			
			s = sl + "% " + colorTemp + "K";
		} else {
			// Otherwise the decimal digits read as blue, green and red in three-digit groups.
			// Leading zeros are lost, so the string length decides the split: 50100 has five
			// digits and gives R=100, G=50, B=0.
			String r = null, g = null, b = null;
			if (state.length() == 9) {
				r = state.substring(6, 9);
				g = state.substring(3, 6);
				b = state.substring(0, 3);
			} else if (state.length() == 8) {
				r = state.substring(5, 8);
				g = state.substring(2, 5);
				b = state.substring(0, 2);
			} else if (state.length() == 7) {
				r = state.substring(4, 7);
				g = state.substring(1, 4);
				b = state.substring(0, 1);
			} else if (state.length() == 3) {
				r = state.substring(0, 3);
				g = "0";
				b = "0";
			} else if (state.length() == 2) {
				r = state.substring(0, 2);
				g = "0";
				b = "0";
			} else if (state.length() == 1) {
				r = state.substring(0, 1);
				g = "0";
				b = "0";
			} else if (state.length() == 6) {
				r = state.substring(3, 6);
				g = state.substring(0, 3);
				b = "0";
			} else if (state.length() == 5) {
				r = state.substring(2, 5);
				g = state.substring(0, 2);
				b = "0";
			} else if (state.length() == 4) {
				r = state.substring(1, 4);
				g = state.substring(0, 1);
				b = "0";
			} else if (value == 0) {
				r = "0";
				g = "0";
				b = "0";
			}
			
			int red = Integer.parseInt(r);
			int green = Integer.parseInt(g);
			int blue = Integer.parseInt(b);
			
			s = "R=" + red + "%, G=" + green + "%, B=" + blue + "%";
		}
		
		return s;
	}
}
