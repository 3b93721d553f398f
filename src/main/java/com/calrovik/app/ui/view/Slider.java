package com.calrovik.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * Helper view to fit to application needs.
 */
public class Slider extends SeekBar implements
        SeekBar.OnSeekBarChangeListener {

    /**
     * Values passed here are in slider units (min plus steps times increment), not raw SeekBar
     * progress.
     */
    public interface OnSliderChangeListener{

        public void onProgressChanged(Slider slider, double value, boolean fromUser);
        public void onStopTrackingTouch(Slider slider);

    }

    private double mMinValue;
    private double mMaxValue;
    private boolean mScrolling = false;
    private double mIncrement = 1;
    List<OnSliderChangeListener> mListeners = new ArrayList<OnSliderChangeListener>();

    public Slider(Context context){
        this(context, null, android.R.attr.seekBarStyle);
    }

    public Slider(Context context, AttributeSet attrs){
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public Slider(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        // Keep the seek bar events for this class and forward them to the slider listeners
        super.setOnSeekBarChangeListener(this);
    }

    /**
     * Each call appends another listener, so registering the same one twice delivers every event
     * twice.
     */
    public void setOnSliderChangeListener(OnSliderChangeListener listener){
        mListeners.add(listener);
    }

    public boolean isInScrollMode(){
        return mScrolling;
    }

    /**
     * @return the minValue
     */
    public double getMinValue() {
        return mMinValue;
    }

    /**
     * @param minValue the minValue to set
     */
    public synchronized void setMinValue(double minValue) {
        mMinValue = minValue;
        // The max is re-derived only once it is nonzero, so the step count follows the new
        // minimum. A max of 0 is never recomputed here.
        if(mMaxValue!=0){
            setMaxValue(mMaxValue);
        }
    }

    /**
     * @return the maxValue
     */
    public double getMaxValue() {
        return mMaxValue;
    }

    /**
     * @param maxValue the maxValue to set
     */
    public synchronized void setMaxValue(double maxValue) {
        mMaxValue = maxValue;
        // Number of whole increments between min and max. For example, min 10, max 30 and
        // increment 0.5 give a max of 40. Any partial step is dropped.
        super.setMax(wholeStepsFromMin(mMaxValue));
    }

    /**
     * @return the increment
     */
    public double getIncrement() {
        return mIncrement;
    }

    /**
     * @param increment the increment to set
     */
    public synchronized void setIncrement(double increment) {
        // This does not recompute the SeekBar max, so set the increment before min and max.
        mIncrement = increment;
    }

    public synchronized void setValue(double value){
        // Truncates toward zero. For example, value 12.3 with min 10 and increment 0.5 gives
        // progress 4, which getValue reports as 12.0.
        int progress = wholeStepsFromMin(value);
        super.setProgress(progress);
    }

    /** Whole increments from min to the value, counted in exact decimals, any partial step dropped. */
    private int wholeStepsFromMin(double value) {
        return BigDecimal.valueOf(value).subtract(BigDecimal.valueOf(mMinValue))
                .divide(BigDecimal.valueOf(mIncrement), 0, RoundingMode.DOWN).intValue();
    }

    public synchronized double getValue(){
        return mMinValue + (super.getProgress() * mIncrement);
    }
	
    public synchronized void setDigits(int digitsInput){
    	// Digits are not used by this slider
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        for(OnSliderChangeListener listener : mListeners) {
            listener.onProgressChanged(this, getValue(), fromUser);
        }
    }
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stays true from touch start to touch stop. isInScrollMode reports it.
        mScrolling = true;
    }
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mScrolling = false;
        for(OnSliderChangeListener listener : mListeners) {
            listener.onStopTrackingTouch(this);
        }
    }
}
