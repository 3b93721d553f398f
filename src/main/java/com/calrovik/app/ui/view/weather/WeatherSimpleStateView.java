/*
 * Shows a date, a date with time, or a time of day, taken from one state value. prepareView stores
 * the UUID and the display type and registers with the state dispatcher. Each matching update is
 * read as a seconds count and formatted on the UI thread according to the type.
 */
package com.calrovik.app.ui.view.weather;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.calrovik.app.BackgroundManager;
import com.calrovik.app.state.StateDispatcher;
import com.calrovik.app.state.StateDispatcherListener;
import com.calrovik.app.state.StateValue;

import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;

public class WeatherSimpleStateView extends TextView implements StateDispatcherListener {

    private String uuid;
    private DisplayType type;

    public WeatherSimpleStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void prepareView(String uuid, DisplayType type){
        this.uuid = uuid;
        this.type = type;
        if (BackgroundManager.getManager().getStateDispatcher() != null)
            BackgroundManager.getManager().getStateDispatcher().register(this, uuid);
    }

    @Override
    public void onStateChanged(final Map<String, StateValue> states) {
        if (states.containsKey(uuid)) {
            // Read before posting, so the runnable only needs the int.
            final int value = states.get(uuid).value.intValue();
            post(new Runnable() {
                @Override
                public void run() {
                    switch (type) {
                        case Date:
                            processDate(value, false);
                            break;
                        case DateDetailed:
                            processDate(value, true);
                            break;
                        case Time:
                            processTime(value);
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    /**
     * Splits the seconds into hours and minutes and drops leftover seconds. 45300 gives 12 h with
     * 2100 s remaining, so the text is "12:35". Hours are not wrapped, so 90000 gives "25:00".
     */
    public void processTime(int seconds){

        int h = seconds / 3600;
        int min = (seconds % 3600) / 60;
        setText( String.format("%02d:%02d",h,min));
    }

    public void processDate(int seconds, boolean showTime){
        if (BackgroundManager.getManager().getCurrentDevice() == null)
            return;

        // d stays in UTC. Adding the device's UTC offset to the seconds therefore shifts the
        // printed wall time by that offset.
        DateTime d = new DateTime(2009, 1, 1, 0, 0, 0, 0, DateTimeZone.UTC);

        d = d.plusSeconds(BackgroundManager.getManager().getCurrentDevice().getUTCOffset() + seconds);
        d.toString(DateTimeFormat.shortDateTime());
        // The text is set only when the device has a structure. It is prefixed with the weather
        // element's location, as in "<location>, <short date>".
        if (BackgroundManager.getManager().getCurrentDevice() != null && BackgroundManager.getManager().getCurrentDevice().getStructure() != null)
            setText(String.format("%s, %s", BackgroundManager.getManager().getCurrentDevice().getStructure().getWeatherActionElement().getLocation(), d.toString(showTime ? DateTimeFormat.shortDateTime() : DateTimeFormat.shortDate())));
    }

    public void unregister(){
        StateDispatcher disp = BackgroundManager.getManager().getStateDispatcher();
        if (disp != null)
            disp.unregister(this, uuid);
    }

    /**
     * Selects the formatting in onStateChanged. Unknown matches no case and leaves the text
     * unchanged.
     */
    public enum DisplayType {
        Unknown,
        Date,
        DateDetailed,
        Time
    }

}
