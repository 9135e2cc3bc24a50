/*
 * Converts between the server's time strings, all written in Constants.timeFormat, and Date or
 * epoch values. Server strings are treated as UTC and results are shown in the device's default
 * zone. Each method creates its own SimpleDateFormat, and failures return null, 0 or an empty
 * string instead of throwing.
 */
package au.com.jalletia.capture;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeManager {
    /**
     * Returns the current UTC time. Converts the local time on the device to a UTC date.
     * @return A localized Date that represents the current time in UTC
     */
    public static Date getCurrentUTCTime() {
        // The UTC wall-clock text is parsed back in the device zone, so the returned instant is
        // shifted. On a device at UTC+10, 10:00 local formats as 00:00 and parses to an instant
        // ten hours earlier.
        SimpleDateFormat utcFormat = new SimpleDateFormat(Constants.timeFormat);
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat formatter = new SimpleDateFormat(Constants.timeFormat);
        Date now = new Date();
        try {
            return formatter.parse(utcFormat.format(now));
        } catch (Exception e) {
            return null;
        }
    }
    public static String getCurrentUTCTimeString() {
        SimpleDateFormat formatter = new SimpleDateFormat(Constants.timeFormat);
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        return formatter.format(new Date());
    }
    public static long getLongTimefromString(String timeString)    {
        // Parse the string as UTC
        SimpleDateFormat fmt = new SimpleDateFormat(Constants.timeFormat);
        fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date date = fmt.parse(timeString);
            return date.getTime();
        } catch (Exception e) {
            // An unparseable string yields 0, the epoch, which is indistinguishable from a genuine
            // epoch time.
            return 0;
        }
    }
    public static String getLocalTimeFromUTCTime(String utcTime) {
        SimpleDateFormat utcFormat = new SimpleDateFormat(Constants.timeFormat);
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date utcDate = utcFormat.parse(utcTime);
            // The same formatter switches zone after parsing, so the parsed instant is rewritten
            // in local time; at UTC+10, 02:00 UTC becomes 12:00.
            utcFormat.setTimeZone(TimeZone.getDefault());
            return utcFormat.format(utcDate);
        } catch (Exception e) {
            return "";
        }
    }
    public static String getFriendlyTimeFromString(String timeString) {
        SimpleDateFormat fmt = new SimpleDateFormat(Constants.timeFormat);
        fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date date = fmt.parse(timeString);
            fmt.setTimeZone(TimeZone.getDefault());
            return fmt.format(date);
        } catch (Exception e) {
            return "";
        }
    }
    public static String serverTimeFormatForYearMonthDay(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        // Calendar months start at zero, so January is 0. The result is midnight in the device
        // zone, not UTC, and milliseconds keep their current value.
        c.set(year, month, day, 0, 0, 0);
        Date date = c.getTime();
        DateFormat formatter = new SimpleDateFormat(Constants.timeFormat);
        return formatter.format(date);
    }
}
