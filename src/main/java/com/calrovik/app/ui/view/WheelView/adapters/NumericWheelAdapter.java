package com.calrovik.app.ui.view.WheelView.adapters;

import android.content.Context;

/**
 * Numeric Wheel adapter.
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {
    
    /** The default max value */
    public static final int DEFAULT_MAX_VALUE = 9;
    
    /** The default min value */
    private static final int DEFAULT_MIN_VALUE = 0;
    
    // Values
    private int minValue;
    private int maxValue;
    
    private int step;
    
    // format
    private String format;
    
    /**
     * Constructor
     * @param context the current context
     */
    public NumericWheelAdapter(Context context) {
        this(context, DEFAULT_MIN_VALUE, DEFAULT_MAX_VALUE);
    }

    /**
     * Constructor
     * @param context the current context
     * @param minValue the wheel min value
     * @param maxValue the wheel max value
     */
    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        this(context, minValue, maxValue, null);
    }

    /**
     * Constructor
     * @param context the current context
     * @param minValue the wheel min value
     * @param maxValue the wheel max value
     * @param format the format string
     */
    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        this(context, minValue, maxValue, 1, format);
    }

    /**
     * Constructor
     * @param context the current context
     * @param minValue the wheel min value
     * @param maxValue the wheel max value
     * @param step the wheel step value
     * @param format the format string
     */
    public NumericWheelAdapter(Context context, int minValue, int maxValue, int step, String format) {
        super(context);
        
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.step = step;
        this.format = format;
    }

    public CharSequence getItemText(int index) {
        if (index >= 0 && index < getItemsCount()) {
            // Item value for index i is minValue + step*i. With min 5 and step 2, index 3 gives
            // 11.
            int value = minValue + step * index;

            if(value > maxValue)
                return null;

            // The format receives an int, so it needs an integer conversion such as %d.
            return format != null ? String.format(format,  value) : Integer.toString(value);
        }
        return null;
    }

    public int getItemsCount() {
        // step must be greater than 0, and 0 throws ArithmeticException. For example, min 0, max
        // 10 and step 3 give (10-0)/3+1 = 4 items: 0, 3, 6 and 9.
        return (maxValue - minValue) / step + 1;
    }
    
    @Override
    public int getIndex(int value) {
         // Integer division rounds off-grid values toward zero. With min 0 and step 3, the value 7
         // maps to index 2, which has the value 6.
         return (value - minValue) / step;
    }
    
    public int getValue(int index) {
        // No range check is done, so any index produces a value.
        return minValue + step * index;
    }
    
}
