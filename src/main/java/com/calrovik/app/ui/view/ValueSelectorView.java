/*
 * A compound view with a caption, a value label and increase/decrease image buttons that steps a
 * double value between limits and shows it through a format string. Touching a button steps once
 * at once, then repeats after 100 ms and every 150 ms after that until release or cancel, and each
 * step is reported to the listener with the pressed flag. One second after release the listener is
 * called once more. setContentValues and setValueLimits must run before the first touch or
 * setValue, since formatting and stepping read the fields they set.
 */
package com.calrovik.app.ui.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrovik.app.R;

public class ValueSelectorView extends CustomView implements View.OnTouchListener {
    private TextView mText;
    private TextView mValueText;
    private double mCurrentValue;
    /**
     * Until setValueLimits is called, mMin and mMax are both 0; mDefaultValue is where
     * increaseValue jumps when the value is exactly 0.
     */
    private double mMax, mMin, mIncrement, mDefaultValue;
    private Handler mHandler;

    private LayoutInflater mInflater;
    private ImageView mDecreaseButton;
    private ImageView mIncreaseButton;
    private ValueSelectorEventLisener mListener;
    private boolean mIsLocked;
    private String mFormat;
    private Runnable mUpdateValueTask;
    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; it is passed to the listener as the
     * third argument.
     */
    private boolean pressed;

    public ValueSelectorView(Context context) {
        super(context);
        initializeComponents();
    }

    public ValueSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeComponents();
    }

    public interface ValueSelectorEventLisener {
        void onValueChanged(ValueSelectorView sender, double value,boolean valueHasChanged);
    }

    /**
     * Both constructors call this, so the child views exist before any setter runs.
     */
    public void initializeComponents() {
        mHandler = new Handler();
        mInflater = LayoutInflater.from(getContext());
        mInflater.inflate(R.layout.temperaturepicker, this);
        mValueText = (TextView) findViewById(R.id.tp_value);
        mText = (TextView) findViewById(R.id.tp_caption);
        mDecreaseButton = (ImageView) findViewById(R.id.tp_minus);
        mDecreaseButton.setOnTouchListener(this);
        mIncreaseButton = (ImageView) findViewById(R.id.tp_plus);
        mIncreaseButton.setOnTouchListener(this);

    }

    /**
     * The listener is notified even when the value was already at a limit and did not change.
     */
    private void buttonDownEvent(View v) {
        if (v.equals(mIncreaseButton)) {
            increaseValue();
        } else if (v.equals(mDecreaseButton)) {
            decreaseValue();
        }
        if (mListener != null)
            mListener.onValueChanged(this, mCurrentValue,pressed);

    }

    /**
     * Runs one second after release and passes pressed as it stands then, so a new press within
     * that second makes it report true.
     */
    private void buttonUpEvent(View v) {
         if(mListener!=null)
            mListener.onValueChanged(this, mCurrentValue,pressed);

    }

    @Override
    public boolean onTouch(final View v, MotionEvent event) {
        switch (event.getAction()) {
            // Handle press down event, and start ticking.
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                // Removing the earlier task first keeps a second ACTION_DOWN from leaving two
                // repeat loops on the handler.
                mHandler.removeCallbacks(mUpdateValueTask);
                mUpdateValueTask = new Runnable() {
                    public void run() {
                        buttonDownEvent(v);
                        // The task reposts itself, so it keeps stepping until removeCallbacks
                        // stops it.
                        mHandler.postDelayed(this, 150);
                    }
                };
                mHandler.postDelayed(mUpdateValueTask, 100);
                // The immediate call makes a short tap give exactly one step; holding for 300 ms
                // gives steps at 0, 100 and 250 ms.
                buttonDownEvent(v);
                break;

            // Release long tick
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                // Only the repeat task is removed; the release callback posted on the button below
                // is separate.
                mHandler.removeCallbacks(mUpdateValueTask);
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        buttonUpEvent(v);

                    }
                }, 1000);

                break;
        }
        // Returning true consumes the touch, so the release events arrive here.
        return true;
    }


    /**
     * With mMax 30, mIncrement 0.5 and value 29.8, the step gives min(30.3, 30) = 30; from exactly
     * 0 the value becomes mDefaultValue without that clamp.
     */
    public void increaseValue() {
        // The limit is tested before stepping, and the result is clamped to mMax.
        if (mCurrentValue < mMax) {
            if (mCurrentValue == 0)
                mCurrentValue = mDefaultValue;
            else
                mCurrentValue = Math.min(mCurrentValue + mIncrement, mMax);
            mValueText.setText(String.format(mFormat, mCurrentValue));
        }
    }

    public void decreaseValue() {
        if (mCurrentValue > mMin) {
            // With value 1.2, mMin 1 and mIncrement 0.5 this gives max(0.7, 1) = 1.
            mCurrentValue = Math.max(mCurrentValue - mIncrement, mMin);
            mValueText.setText(String.format(mFormat, mCurrentValue));
        }
    }

    public double getCurrentValue() {
        return mCurrentValue;
    }

    public void setEditable(boolean editable) {
        mIncreaseButton.setVisibility(editable ? VISIBLE : INVISIBLE);
        mDecreaseButton.setVisibility(editable ? VISIBLE : INVISIBLE);
    }

    public void setValueFormat(String format) {
        mFormat = format;
    }


    public void setText(String text) {
        mText.setText(text);
    }

    public void setText(int resource) {
        mText.setText(resource);
    }

    /**
     * While mIsLocked is true the call is ignored; mFormat must already be set, as String.format
     * throws on a null format.
     */
    public void setValue(double value) {
        if (!mIsLocked) {
            mCurrentValue = value;
            mValueText.setText(String.format(mFormat, mCurrentValue));
        }
    }

    public void setListener(ValueSelectorEventLisener event) {
        mListener = event;
    }

    /**
     * A description of -1 hides the caption and centers the value label vertically instead of
     * setting text.
     */
    public void setContentResources(int description, int increaseButtonRes, int decreaseButtonRes) {
        if (description == -1)
            hideDescription(true);
        else
            mText.setText(description);
        mIncreaseButton.setImageResource(increaseButtonRes);
        mDecreaseButton.setImageResource(decreaseButtonRes);
    }

    public void setContentValues(String format, double increment, double defaultVal) {
        mFormat = format;
        mIncrement = increment;
        mDefaultValue = defaultVal;
        // Because this goes through setValue, a locked view keeps its value while format,
        // increment and default still change.
        setValue(defaultVal);
    }

    public void setValueLimits(double min, double max) {
        mMin = min;
        mMax = max;
    }

    private void hideDescription(boolean hide) {
        if (hide) {
            mText.setVisibility(View.GONE);
            mValueText.setGravity(Gravity.CENTER_VERTICAL);
        }
    }

    /**
     * Returns if either button is null; otherwise the change is posted to the view's message queue
     * rather than applied at once.
     */
    public void setIncreaseDecreaseButtonVisibility(final boolean visible) {
        if (mIncreaseButton == null || mDecreaseButton == null) {
            return;
        }
        this.post(new Runnable() {
            @Override
            public void run() {
                if (visible == false) {
                    mIncreaseButton.setVisibility(View.INVISIBLE);
                    mDecreaseButton.setVisibility(View.INVISIBLE);
                } else {
                    mIncreaseButton.setVisibility(View.VISIBLE);
                    mDecreaseButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
