/*
 * Lets the user set one room controller temperature with two wheels, one for the whole part and
 * one for tenths, and uploads it when the screen closes. onCreate reads the temperature id ("n")
 * and the current value ("value") from the extras, then sets the title, the label and both wheels.
 * onChanged keeps the label in step with the wheels. onDestroy sends the "settemp" command built
 * from the final wheel positions.
 */
package com.calrovik.app.ui.IRoomCtrl;

import android.os.Bundle;
import android.widget.TextView;

import com.calrovik.app.R;
import com.calrovik.app.element.BlockfunctionIRoomcontroller;
import com.calrovik.app.enumeration.IrcTemperature;
import com.calrovik.app.state.StateValue;
import com.calrovik.app.ui.BFBaseActivity;
import com.calrovik.app.ui.view.TitlebarView;
import com.calrovik.app.ui.view.WheelView.OnWheelChangedListener;
import com.calrovik.app.ui.view.WheelView.WheelView;
import com.calrovik.app.ui.view.WheelView.adapters.NumericWheelAdapter;

import java.util.Map;

public class BFIRoomCtrlSetTempActivity extends BFBaseActivity implements
        TitlebarView.TitlebarEventListener, OnWheelChangedListener
{

    // region Private fields

    private BlockfunctionIRoomcontroller mFunction;
    /**
     * Temperature id from the "n" extra. It sets the title and the whole-wheel range, and is the
     * target of the settemp command.
     */
    private int id;
    private TextView tvLabel;
    private WheelView wvTempFull, wvTempDecimal;

    // endregion

    // region Protected methods

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        layoutId = R.layout.irc_set_temp;
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        mFunction = (BlockfunctionIRoomcontroller) getBaseFunction();

        if (mFunction != null)
        {
            id = extras.getInt("n");
            boolean useFahrenheit = mFunction.tempUnit.equals("˚F");
            IrcTemperature temp = IrcTemperature.get(id);

            ((TextView) findViewById(R.id.irc_set_temp_title)).setText(temp.stringId);
            float val = extras.getFloat("value");
            tvLabel = (TextView) findViewById(R.id.irc_set_temp_label);
            tvLabel.setText(String.format("%.1f%s", val, mFunction.tempUnit));
            wvTempFull = (WheelView) findViewById(R.id.wv_hour);

            // With Fahrenheit, ids 0, 5 and 6 get a whole wheel of 0–90 and all other ids 32–122.
            // With Celsius, every id uses 0–50.
            if (useFahrenheit)
            {
                if (id == 0 || id == 5 || id == 6)
                {
                    wvTempFull.setViewAdapter(new NumericWheelAdapter(this, 0, 90));
                }
                else
                {
                    wvTempFull.setViewAdapter(new NumericWheelAdapter(this, 32, 122));
                }
            }
            else
            {
                wvTempFull.setViewAdapter(new NumericWheelAdapter(this, 0, 50));
            }

            // Rounded to tenths first, so 21.5 puts the whole wheel on 21 and 21.96 on 22.
            wvTempFull.setCurrentValue(Math.round(val * 10.0f) / 10);
            wvTempFull.addChangingListener(this);

            wvTempDecimal = (WheelView) findViewById(R.id.wv_min);
            wvTempDecimal.setViewAdapter(new NumericWheelAdapter(this, 0, 9, 1, "%01d"));
            // Uses the same tenths rounding as the whole wheel, so 21.96 gives 220, the decimal
            // wheel shows 0 and the pair reads 22.0.
            wvTempDecimal.setCurrentValue(Math.round(val * 10.0f) % 10);
            wvTempDecimal.addChangingListener(this);
        }
    }

    @Override
    protected void init()
    {
    }

    @Override
    protected void onDestroy()
    {
        // Any exit with a loaded function uploads the wheel values, including back navigation
        // without changes.
        if (mFunction != null)
        {
            saveChanges();
        }
        super.onDestroy();
    }

    // endregion

    // region Events

    @Override
    public void onStateChanged(Map<String, StateValue> states)
    {
        // Ignore
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue)
    {
        // Rebuilds the value from both wheels, so whole 21 and decimal 5 show 21.5.
        float val = wvTempFull.getCurrentValue() + wvTempDecimal.getCurrentValue() / 10.0f;
        tvLabel.setText(String.format("%.1f%s", val, mFunction.tempUnit));
    }

    // endregion

    // region Private methods

    /**
     * Upload new temperature value to miniserver
     */
    private void saveChanges()
    {
        // Joins the whole and decimal wheel values with a dot, so 21 and 5 become "21.5" and the
        // command is "settemp/<id>/21.5".
        String val = String.format("%s.%s", wvTempFull.getCurrentValue(), wvTempDecimal.getCurrentValue());
        mFunction.sendCommand("settemp/" + id + "/" + val);
    }

    // endregion

}
