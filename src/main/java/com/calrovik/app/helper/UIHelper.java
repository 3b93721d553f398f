package com.calrovik.app.helper;

import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.calrovik.app.App;

import java.text.NumberFormat;
import java.text.ParseException;

/**
 * Utility/Helper methods related to UI.
 * <p/>
 * The methods can be used to make modifications to UI on the fly.
 */
public class UIHelper {

    /**
     * Sets the height of the given list view based on the number of rows and the cell height.
     */
    public static void setAbsListViewHeight(AbsListView listView, int columns, int cellHeight,
                                            int screenOrientation) {
        // Without an adapter the list keeps its current height.
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int rows = 0;

        int dividerHeight = 1;

        // in HD mode with orientation 1 at most 4 rows are shown
        if (App.isInHdMode() && screenOrientation == 1) {
            // In HD mode with orientation 1 the list is capped at four rows.
            if (listAdapter.getCount() < 4) {
                //Its lesser than 4 items, so size the listview to show only existing items
                rows = listAdapter.getCount();
            } else {
                rows = 4;
            }
        } else {
            // Rounds up, e.g. 7 items in 2 columns give 4 rows, and 4 items in 3 columns give
            // 2 rows.
            rows = (int) Math.ceil((float) listAdapter.getCount() / columns);
        }


        // total height of the listview once it has been rendered
        int totalHeight = (int) ((cellHeight + dividerHeight * getScale()) * rows);

        // Each row gets the cell height plus a 1 dp divider scaled to pixels, e.g. 3 rows of 100
        // at density 2 give 306.
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight;

        listView.setLayoutParams(params);
        // Triggers a new layout pass so the new height is applied.
        listView.requestLayout();
    }

    /**
     * Method used to retrieve the display width.
     *
     * @return display width of the device
     */
    public static int getDisplayWidth() {
        return App.getContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDisplayHeight() {
        return App.getContext().getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Utility method to get the display density.
     * <p/>
     * This will help in normalizing the values
     *
     * @return Device scale
     */
    public static float getScale() {
        return App.getContext().getResources().getDisplayMetrics().density;
    }

    /**
     * Utility method to get the value of pixels after attaching the scale to them
     *
     * @param pixels Value in pixels that needs to be converted.
     * @return Normalized pixel value based on the device density (resolution and size)
     */
    public static int getPixels(int pixels) {
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 3 at density 1.5 gives 5.
        return (int) (pixels * getScale() + 0.5f);

    }

    public static String getFormattedInteger(int integer) {
        // Values of 1000 and above may also get the locale's grouping separators.
        NumberFormat nf = NumberFormat.getIntegerInstance();
        //integers are 0...00 (always 2 digits)
        nf.setMinimumIntegerDigits(2);
        return nf.format(integer);
    }

    /**
     * Method used to get the double value from the given, formatted String.
     *
     * @param formattedDouble Formatted String value from which the double needs to be extracted.
     * @return The double value extracted from the String, -1 if it could not be parsed
     */
    public static double getDouble(String formattedDouble) {
        NumberFormat formatter = NumberFormat.getInstance();
        // A genuine -1 cannot be told apart from a parse failure. Trailing non-numeric text is
        // ignored, e.g. "12abc" gives 12.
        double result = -1;
        try {
            Number number = formatter.parse(formattedDouble);
            result = number.doubleValue();
        } catch (ParseException e) {
            // not a number, keep -1
        }
        return result;
    }

    /**
     * Utility method to format the double in the appropriate locale format.
     *
     * @param doubleValueToBeFormatted Double value that needs to be formatted.
     * @return Formatted double using the current locale format.
     */
    public static String getFormattedDouble(double doubleValueToBeFormatted) {
        NumberFormat formatter = NumberFormat.getInstance();
        // Up to three decimals, with trailing zeros dropped, e.g. 1.23456 gives "1.235" and 2.0
        // gives "2" in an English locale.
        formatter.setMaximumFractionDigits(3);
        formatter.setMinimumFractionDigits(0);
        return formatter.format(doubleValueToBeFormatted);
    }

    /**
     * Utility method to format the double value based on the locale using the provided fraction digits.
     *
     * @param doubleValueToBeFormatted Double value that needs to be formatted into a localised value.
     * @param fractionDigits           Number of fraction digits after the decimal
     * @return Formatted value of the given double in the requested fraction digits and locale.
     */
    public static String getFormattedDouble(double doubleValueToBeFormatted, int fractionDigits) {
        NumberFormat formatter = NumberFormat.getInstance();
        formatter.setMaximumFractionDigits(fractionDigits);
        // Equal minimum and maximum fix the decimals, e.g. 3.0 with 2 digits gives "3.00".
        formatter.setMinimumFractionDigits(fractionDigits);
        return formatter.format(doubleValueToBeFormatted);
    }

    /**
     * Method is used to prepare a percentage value in the locale's percent format.
     * <br/>
     * <b>Note:</b> Values above 1 are divided by 10 until they are not above 1.
     *
     * @param percentAsDouble Double value which should be converted to percentage
     * @param fractionDigits  Number of fraction digits after the decimal point
     * @return Percentage value of the given double value as a String.
     */
    public static String getFormattedPercent(double percentAsDouble, int fractionDigits) {
        // Values above 1 are scaled down, e.g. 45 gives 0.45, which is "45%", and 150 gives 0.15,
        // which is "15%". Exactly 1 stays "100%".
        while (percentAsDouble > 1) {
            percentAsDouble = percentAsDouble / 10;
        }

        NumberFormat formatter = NumberFormat.getPercentInstance();
        formatter.setMaximumFractionDigits(fractionDigits);
        formatter.setMinimumFractionDigits(fractionDigits);
        return formatter.format(percentAsDouble);
    }


}
