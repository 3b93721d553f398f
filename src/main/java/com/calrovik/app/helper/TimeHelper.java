package com.calrovik.app.helper;

import com.calrovik.app.App;
import com.calrovik.app.BackgroundManager;
import com.calrovik.app.Device;
import com.calrovik.app.LoxLog;
import com.calrovik.app.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;

/**
 * Class is used for all action related to time functions such as add or conversion.
 */
public class TimeHelper {

    /**
     * This method used to add specified time period on a date object.
     * The modified date object is returned.
     *
     * @param date
     *            Date in which the time period is added.
     * @param type
     *            Type of time unit like YEAR, MONTH, DAY.
     * @param value
     *            Time value, i.e. how many units of time should be added.
     */
    public static Date addAmount(Date date, int type, int value) {
        // The type is a Calendar field constant. Calendar.add carries into larger fields, and the
        // result is a new Date, so the argument is left unchanged.
        Calendar cal = null;
        cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(type, value);
        return cal.getTime();
    }

    /**
     * Returns the first non-word character of the locale's short date pattern, e.g. "/" for
     * "M/d/yy", or null if the pattern has none.
     */
    public static String getDateSeparator() {
        SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
        String pattern = sdf.toPattern();
        Pattern p = Pattern.compile("[^\\w]");
        Matcher m = p.matcher(pattern);
        if (!m.find()) {
            return null;
        } else {
            return m.group(0);
        }
    }

    /**
     * Method is used to get the medium date pattern of the current language.
     *
     * @return the localized date pattern
     */
    public static String getLocalizedDatePattern() {
        // Style "M-" is a medium date with no time part. Only the language of the default locale
        // is used, so country variants are ignored.
        return DateTimeFormat.patternForStyle("M-", new Locale(Locale.getDefault().getLanguage()));
    }

    /**
     * Utility method to get string representation of a time.
     * <p/>
     * This is equivalent to a call to {@code #getTimeString(LocalTime, boolean, boolean)} as given below:
     * <br/>
     * {@code getTimeString(time, showMidnightAsTwentyfour, false)};
     *
     * @param time                Time which representation should be retrieved
     * @param showMidnightAsTwentyfour Should be midnight be represented as 24:00 or 00:00
     * @return String representation of the time that was given.
     */
    public static String getTimeString(LocalTime time, boolean showMidnightAsTwentyfour) {
        return getTimeString(time, showMidnightAsTwentyfour, false);
    }

    /**
     * Utility method to get string representation of a time in the format {@code HH:mm}.
     *
     * @param time                Time which representation should be retrieved
     * @param showMidnightAsTwentyfour Should be midnight be represented as 24:00 or 00:00
     * @param isTwelveHourCommand Should the time suffix be appended
     * @return String representation of the time that was given.
     */
    public static String getTimeString(LocalTime time, boolean showMidnightAsTwentyfour, boolean isTwelveHourCommand) {

        // The pattern is always 24-hour "HH", even when the suffix is appended.
        String repDate = time.toString("HH:mm") + (isTwelveHourCommand ? " " + App.getStringResource(R.string.IDS_APPSTRING_TIME_SUFFIX) : "");

        if (showMidnightAsTwentyfour) {
            // Since the format is "HH:mm", only midnight produces "00:00", so only midnight
            // becomes "24:00".
            repDate = repDate.replace("00:00", "24:00");
        }

        return repDate;
    }

    /**
     * Utility method to calculate the offset value in seconds from the given MS offset response.
     * <p>
     * This particular method is used to handle negative values in the offset response.
     *
     * @param secondsOffset Seconds difference obtained from miniserver. If present
     * @return Offset value in seconds extracted from the String.
     */
    public static int getUtcOffsetSeconds(String secondsOffset) {
        //eg: -02:30:00
        boolean isPlus = false;
        // Any first character other than '+' counts as negative. The input must carry a sign
        // character, because substring(1) drops the first character.
        if (secondsOffset.startsWith("+")) {
            isPlus = true;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");

        // With GMT the parsed epoch millis equal the duration, e.g. "02:30:00" is 9000000 ms,
        // which gives 9000 s, or -9000 for "-02:30:00".
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        String timeString = secondsOffset.substring(1);

        Date d = null;
        try {
            d = sdf.parse(timeString);
        } catch (ParseException e) {
            // should not fail
        }
        int seconds = (int) (d.getTime() / 1000);

        return isPlus ? seconds : seconds * -1;
    }

    /**
     * Utility method to get the seconds of the given date since the epoch.
     *
     * @param miniserverDate Miniserver date for which the associated seconds difference must be gotten.
     * @return Seconds since the epoch.
     */
    public static int getSecondsFromReferenceDate(Date miniserverDate) {
        // this returns in seconds
        return (int) (miniserverDate.getTime() / 1000);
    }

    /**
     * Convenience method that returns the miniserver time based on the miniserver offset.
     *
     * @return Time in miniserver. {@code null} if there is no current device.
     */
    public static LocalTime getCurrentMiniserverTime() {
        Device currentDevice = BackgroundManager.getManager().getCurrentDevice();
        return getDeviceTime(currentDevice);
    }

    /**
     * Adds the device's offset in seconds to the phone's current time. Only the time of day is
     * kept, so the result wraps past midnight. Returns null when there is no device.
     */
    public static LocalTime getDeviceTime(Device device) {
        DateTime dateTime = null;
        if (device == null) {
            return null;
        } else {
            dateTime = DateTime.now();
            return dateTime.plusSeconds(device.getTimeOffset()).toLocalTime();
        }
    }

    /**
     * Requires a current device; unlike getCurrentMiniserverTime there is no null check.
     */
    public static DateTime getCurrentMiniseverDate() {
        DateTime dateTime = DateTime.now();
        return dateTime.plusSeconds(BackgroundManager.getManager().getCurrentDevice().getTimeOffset());
    }

    /**
     * Requires a current device; there is no null check.
     */
    public static int getMiniserverUtcOffsetSeconds() {
        return BackgroundManager.getManager().getCurrentDevice().getTimeOffset();
    }

    /**
     * Convenience method to identify if duty time is matching with the miniserver time or not.
     * <p/>
     * Times below 0 or above 1440 minutes are translated into the current day.
     *
     * @param from From time of the duty interval
     * @param to   To time of the duty interval
     * @return Is current time between from and to duty time intervals?
     */
    public static boolean isSystemTimeBetweenMiniservers(int from, int to) {
        boolean status = false;

        LocalTime miniserverTime = TimeHelper.getCurrentMiniserverTime();
        if (miniserverTime == null)
            return status;
        // Minutes since midnight, always in the range 0 to 1439.
        int currentTimeInMinutes = miniserverTime.getMinuteOfHour() + miniserverTime.getHourOfDay() * 60;

        // Both bounds negative are shifted into the same day, e.g. -60 to -30 is checked as 1380
        // to 1410.
        if (from < 0 && to < 0) {
            // special case 0x01 of negative times
            status = TimeHelper.isBetween(currentTimeInMinutes, 1440 + from, 1440 + to);
        } else if (from > 1440 && to > 1440) {
            // special case 0x02 of negative times aka over 24 hours
            status = TimeHelper.isBetween(currentTimeInMinutes, from - 1440, to - 1440);
        } else if (from <= 1440 && from >= 0 && to <= 1440 && to >= 0) {
            // easy way: just dont have over/undershoots
            status = TimeHelper.isBetween(currentTimeInMinutes, from, to);
        } else if (from < 0) {
            // The interval began on the previous day, so only the upper bound is checked, and it
            // is inclusive here, unlike in isBetween.
            status = to >= currentTimeInMinutes;
        } else if (to > 1440) {
            status = from <= currentTimeInMinutes;
        } else {
            // Reached by combinations such as from above 1440 with to inside the day; the result
            // then stays false.
            LoxLog.e(TimeHelper.class, "The computation of isSystemTimeBetweenMiniservers resulted in an unknown state!");
        }

        return status;
    }

    /**
     * Method is used to check if {@code curr} lies between {@code from} (inclusive) and {@code to} (exclusive) or not.
     *
     * @param curr Current time in minutes to be checked for between condition
     * @param from Start of the interval in minutes
     * @param to   End of the interval in minutes
     * @return Whether {@code curr} lies in the interval
     */
    private static boolean isBetween(int curr, int from, int to) {
        boolean res = false;
        // The interval is half-open: from is included and to is excluded.
        if (curr >= from && curr < to) {
            res = true;
        }
        LoxLog.d(TimeHelper.class, String.format("Is %s between %s/%s? - %s", curr, from, to, res));
        return res;
    }

    /**
     * Method used to translate the given seconds amount to a value in hours, minutes and seconds.
     * <p>
     * The return value is of the type {@code 4:38:00}, {@code 38:00} or {@code 5}.
     *
     * @param seconds Amount of time in seconds to convert
     * @return Formatted value of seconds in the type of {@code h:mm:ss}
     */
    public static String getDurationString(int seconds) {
        return getDurationString(seconds, false);
    }


    /**
     * Convenience method to get the duration with the unit.
     * <p>
     * With units the return value is of the type {@code 4h 38m 00s}.
     * For more information check document of {@link #getDurationString(int)}
     *
     * @param seconds    Amount of time in seconds to convert
     * @param hasUnitSfx Is there a UnitSfx available for this command?
     * @return Formatted value of seconds
     */
    public static String getDurationString(int seconds, boolean hasUnitSfx) {
        // Only the time of day is kept, so whole days are dropped, e.g. 90000 s gives "1:00:00".
        LocalTime localTime = LocalTime.fromMillisOfDay(seconds * 1000L);
        int h = localTime.getHourOfDay();
        int m = localTime.getMinuteOfHour();
        int s = localTime.getSecondOfMinute();

        String resultString;
        if (h > 0) {
            // For example, 16680 s gives "4:38:00", or "4h 38m 00s" with units.
            resultString = String.format(hasUnitSfx ? "%dh %2dm %02ds" : "%d:%02d:%02d", h, m, s);
        } else if (m > 0) {
            resultString = String.format(hasUnitSfx ? "%2dm %02ds" : "%d:%02d", m, s);
        } else {
            // Without units the seconds are not padded, e.g. "5"; with units they are, e.g. "05s".
            resultString = String.format(hasUnitSfx ? "%02ds" : "%d", s);
        }

        return resultString;
    }


    /**
     * Method used to translate the given seconds amount to a value in days, hours, minutes and seconds.
     * <p/>
     * The return value is of the type {@code 5d 18h 38m 00s}.
     * <p/>
     * This can be used to translate values like 60 seconds to {@code 1m 00s}.
     *
     * @param seconds Amount of time in seconds to convert
     * @return Formatted value of seconds in the type of {@code 5d 18h 38m 00s}
     */
    public static String getTimeString(int seconds) {

        // The long multiplication avoids int overflow. Days come from plain division and the rest
        // from the time of day, e.g. 499080 s gives "5d 18h 38m 00s".
        LocalTime localTime = LocalTime.fromMillisOfDay(seconds * 1000L);
        int d = seconds / 86400;
        int h = localTime.getHourOfDay();
        int m = localTime.getMinuteOfHour();
        int s = localTime.getSecondOfMinute();

        String resultString;
        if (d > 0) {
            resultString = String.format("%dd %dh %02dm %02ds", d, h, m, s);
        } else if (h > 0) {
            resultString = String.format("%dh %dm %02ds", h, m, s);
        } else if (m > 0) {
            resultString = String.format("%dm %02ds", m, s);
        } else {
            resultString = String.format("%02ds", s);
        }

        return resultString;
    }

    /**
     * Method used to translate the given seconds amount to a string.
     * The value is returned in digital format, i.e. with the separator ':'.
     * <p/>
     * As long as there is at least one day, the value is returned in the form of 'd day(s), hh:mm:ss'.
     * <p/>
     * This method makes use of string resources for the day units.
     *
     * @param seconds amount of time in seconds which has to be converted.
     * @return formatted string of the given value in seconds.
     */
    public static String getTimeStringVt(int seconds) {

        LocalTime localTime = LocalTime.fromMillisOfDay(seconds * 1000L);
        int d = seconds / 86400;
        int h = localTime.getHourOfDay();
        int m = localTime.getMinuteOfHour();
        int s = localTime.getSecondOfMinute();

        String resultString;
        // The singular resource is used only for exactly one day, e.g. 90061 s gives one day and
        // "01:01:01". Below a day only zero-padded digits are shown.
        if (d == 1) {
            resultString = String.format("%d " + App.getStringResource(R.string.IDS_APPSTRING_APP_ONE_DAY) + ", %02d:%02d:%02d", d, h, m, s);
        } else if (d > 1) {
            resultString = String.format("%d " + App.getStringResource(R.string.IDS_APPSTRING_APP_DAYS) + ", %02d:%02d:%02d", d, h, m, s);
        } else if (h > 0) {
            resultString = String.format("%02d:%02d:%02d", h, m, s);
        } else if (m > 0) {
            resultString = String.format("%02d:%02d", m, s);
        } else {
            resultString = String.format("%02d", s);
        }

        return resultString;
    }

    /**
     * Method used to translate the given seconds amount to a short value of the two largest units.
     * <p/>
     * The return value is of the type {@code 5d 18h}.
     * <p/>
     * This can be used to translate values like 60 seconds to {@code 1m 00s}.
     *
     * @param seconds Amount of time in seconds to convert
     * @return Formatted value of seconds in the type of {@code 5d 18h}
     */
    public static String getTimeStringMultiSW(int seconds) {
        String resultString;
        LocalTime localTime = LocalTime.fromMillisOfDay(seconds * 1000L);
        int d = seconds / 86400;
        int h = localTime.getHourOfDay();
        int m = localTime.getMinuteOfHour();
        int s = localTime.getSecondOfMinute();


        // Only the two largest units are kept, and the lower ones are dropped, not rounded, e.g.
        // 499080 s gives "5d 18h".
        if (d > 0) {
            resultString = String.format("%dd %dh", d, h);
        } else if (h > 0) {
            resultString = String.format("%dh %dm", h, m);
        } else if (m > 0) {
            resultString = String.format("%dm %02ds", m, s);
        } else {
            resultString = String.format("%02ds", s);
        }

        return resultString;
    }
}
