package com.calrovik.app.definition;

/**
 * The final fields are compile-time constants and are inlined into callers. The five datapoint
 * counts are public, non-final statics that can be written directly or through the setters below.
 * The getters return their current values, not necessarily the initializers.
 */
public class StatisticDefinitions {
    /**
     * Static values related to the communication with the miniserver.\n
     * This representing a detailed list of the related identifier to request timed data from miniserver.
     */
    public static final int STAT_VALUE_NO_STATISTIC = 0;
    /**
     * Codes rise with the averaging window. 0 means no statistic and 1 means every change. 2 to 6
     * stand for averages over 1, 5, 10, 30 and 60 minutes, so a 5-minute average is code 3.
     */
    public static final int STAT_VALUE_EVERY_CHANGE = 1;
    public static final int STAT_VALUE_AVERAGE_PER_MINUTE = 2;
    public static final int STAT_VALUE_AVERAGE_PER_5_MINUTE = 3;
    public static final int STAT_VALUE_AVERAGE_PER_10_MINUTE = 4;
    public static final int STAT_VALUE_AVERAGE_PER_30_MINUTE = 5;
    public static final int STAT_VALUE_AVERAGE_PER_HOUR = 6;
    /**
     * Minutes per hour.
     */
    public static final int MINUTE_PER_HOUR = 60;
    /**
     * Minutes per day.
     */
    public static final int MINUTES_PER_DAY = 1440;
    /**
     * Minutes represent that one number points to minutes.
     */
    public static final int MINUTE_RESOLUTION = 0;
    /**
     * Hour resolution should be selected for any range between today/0:00 to today/last_time.
     */
    public static final int HOUR_RESOLUTION = 1;
    /**
     * Day resolution should be selected for any range between 1st day of current month and last day of current month.
     */
    public static final int DAY_RESOLUTION = 2;
    /**
     * Default resolution should be selected for any range between 1st day of current month and last day of current month.
     */
    public static final int DEFAULT_RESOLUTION = DAY_RESOLUTION;
    /**
     * Month resolution should be selected for any range between 1st month of current year and last month of current year.
     */
    public static final int MONTH_RESOLUTION = 3;
    /**
     * Year resolution should be selected for any range between 1st year and last year.
     */
    public static final int YEAR_RESOLUTION = 4;
    /**
     * Simple date pattern representing hours in this application.
     */
    public static final String LINE_HOUR_XHEADER = "EEE, dd. MMM yyyy HH:mm";
    /**
     * Simple date pattern representing hours in this application.
     */
    public static final String LINE_HOUR_BUBBLE = "HH:mm";
    /**
     * Simple date pattern representing days in this application.
     */
    public static final String LINE_DAY_XHEADER = "EEE, dd. MMM yyyy HH:mm";
    /**
     * Simple date pattern representing days in this application.
     */
    public static final String LINE_DAY_XAXIS = "HH:mm";
    /**
     * Simple date pattern representing days in this application.
     */
    public static final String LINE_DAY_BUBBLE = "dd.MMM yy";
    /**
     * Simple date pattern representing months in this application.
     */
    public static final String LINE_MONTH_XHEADER = "EEE, dd. MMM yyyy";
    /**
     * Simple date pattern representing months in this application.
     */
    public static final String LINE_MONTH_XAXIS = "dd.MM";
    /**
     * Simple date pattern representing months in this application.
     */
    public static final String LINE_MONTH_BUBBLE = "MMM yy";
    /**
     * Simple date pattern representing years in this application.
     */
    public static final String LINE_YEAR_XHEADER = "EEE, dd. MMM yyyy";
    /**
     * Simple date pattern representing years in this application.
     */
    public static final String LINE_YEAR_XAXIS = "MMM";
    /**
     * Simple date pattern representing years in this application.
     */
    public static final String LINE_YEAR_BUBBLE = "yyyy";
    /**
     * Simple date pattern representing minutes in bar charts.
     */
    public static final String BAR_MINUTE_XHEADER = "EEE, dd. MMM yyyy HH:mm";
    /**
     * Simple date pattern representing minutes in bar charts.
     */
    public static final String BAR_MINUTE_XAXIS = "HH:mm";
    /**
     * Simple date pattern representing minutes in bar charts.
     */
    public static final String BAR_MINUTE_BUBBLE = "dd.MMM";
    /**
     * Simple date pattern representing hours in bar charts.
     */
    public static final String BAR_HOUR_XHEADER = "EEE, dd. MMM yyyy HH:mm";
    /**
     * Simple date pattern representing hours in bar charts.
     */
    public static final String BAR_HOUR_XAXIS = "HH:mm";
    /**
     * Simple date pattern representing hours in bar charts.
     */
    public static final String BAR_HOUR_BUBBLE = "dd.MMM";
    /**
     * Simple date pattern representing days in bar charts.
     */
    public static final String BAR_DAY_XHEADER = "EEE, dd. MMM yyyy";
    /**
     * Simple date pattern representing days in bar charts.
     */
    public static final String BAR_DAY_XAXIS = "dd.MM";
    /**
     * Simple date pattern representing days in bar charts.
     */
    public static final String BAR_DAY_BUBBLE = "MMM yy";
    /**
     * Simple date pattern representing months in bar charts.
     */
    public static final String BAR_MONTH_XHEADER = "MMM yyyy";
    /**
     * Simple date pattern representing months in bar charts.
     */
    public static final String BAR_MONTH_XAXIS = "MMM";
    /**
     * Simple date pattern representing months in bar charts.
     */
    public static final String BAR_MONTH_BUBBLE = "yyyy";
    /**
     * Simple date pattern representing years in bar charts.
     */
    public static final String BAR_YEAR_XHEADER = "yyyy";
    /**
     * Simple date pattern representing years in bar charts.
     */
    public static final String BAR_YEAR_XAXIS = "yyyy";
    /**
     * Number of data points required for line chart to represent one hour. Default is 60.
     */
    public static int lineDatapointMinute = 60;
    /**
     * Number of data points required for line chart to represent one day. Default is 96.
     */
    public static int lineDatapointDay = 96;
    /**
     * Number of data points required for line chart to represent one month. Default is 96.
     */
    public static int lineDatapointMonth = 96;
    /**
     * Number of data points required for line chart to represent one year. Default is 96.
     */
    public static int lineDatapointYear = 96;
    /**
     * Number of data points required for bar chart. Default is 7.
     */
    public static int barDatapoints = 7;


    /**
     * Number of data points required for line chart to represent one hour.
     *
     * @return int amount of points per hour
     */
    public static int getLineDatapointMinute() {
        // Returns 60 until setLineDatapointMinute or a direct write to the public field changes
        // it.
        return lineDatapointMinute;
    }

    /**
     * Number of data points required for line chart to represent one hour.
     *
     * @param linePointsHour amount of points per hour
     */
    public static void setLineDatapointMinute(int linePointsHour) {
        // Stores any int without a range check, including zero or negatives. The parameter is
        // named for hours, but the value lands in lineDatapointMinute.
        lineDatapointMinute = linePointsHour;
    }

    /**
     * Number of data points required for line chart to represent one day.
     *
     * @return int amount of points per day
     */
    public static int getLineDatapointDay() {
        // Returns 96 until changed by setLineDatapointDay or a direct write.
        return lineDatapointDay;
    }

    /**
     * Number of data points required for line chart to represent one day.
     *
     * @param linePointsDay amount of points per day
     */
    public static void setLineDatapointDay(int linePointsDay) {
        // No range check; zero or negative counts are stored as given.
        lineDatapointDay = linePointsDay;
    }

    /**
     * Number of data points required for line chart to represent one month.
     *
     * @return int amount of points per month
     */
    public static int getLineDatapointMonth() {
        // Returns 96 until changed by setLineDatapointMonth or a direct write.
        return lineDatapointMonth;
    }

    /**
     * Number of data points required for line chart to represent one month.
     *
     * @param linePointsMonth amount of points per month
     */
    public static void setLineDatapointMonth(int linePointsMonth) {
        // No range check; zero or negative counts are stored as given.
        lineDatapointMonth = linePointsMonth;
    }

    /**
     * Number of data points required for line chart to represent one year.
     *
     * @return int amount of points per year
     */
    public static int getLineDatapointYear() {
        // Returns 96 until changed by setLineDatapointYear or a direct write.
        return lineDatapointYear;
    }

    /**
     * Number of data points required for line chart to represent one year.
     *
     * @param linePointsYear amount of points per year
     */
    public static void setLineDatapointYear(int linePointsYear) {
        // No range check; zero or negative counts are stored as given.
        lineDatapointYear = linePointsYear;
    }

    /**
     * Number of data points required for bar chart.
     *
     * @return int amount of datapoints for bar chart
     */
    public static int getBarDatapoints() {
        // Returns 7 until changed by setBarDatapoints or a direct write.
        return barDatapoints;
    }

    /**
     * Number of data points required for bar chart.
     *
     * @param barPoints amount of datapoints for bar chart
     */
    public static void setBarDatapoints(int barPoints) {
        // No range check; zero or negative counts are stored as given.
        barDatapoints = barPoints;
    }

}
