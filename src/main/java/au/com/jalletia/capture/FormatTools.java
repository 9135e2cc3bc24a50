/*
 * Formats a past time relative to the present: "h:mm a" for today, "Yesterday at h:mm a", day and
 * month for earlier dates in the current year, and day, month and year otherwise.
 */
package au.com.jalletia.capture;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class FormatTools {

    public static String getFriendlyTime(Calendar time) {
        Calendar now = Calendar.getInstance();
        // On 1 January, yesterday is 31 December of the year before.
        Calendar yesterday = (Calendar) now.clone();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        boolean isYesterday = yesterday.get(Calendar.YEAR) == time.get(Calendar.YEAR)
                && yesterday.get(Calendar.DAY_OF_YEAR) == time.get(Calendar.DAY_OF_YEAR);
        // Yesterday is let through even when it falls in the previous year, so it still gets the
        // "Yesterday" label.
        if (now.get(Calendar.YEAR) == time.get(Calendar.YEAR) || isYesterday) {
            // Within this branch, a matching day of the year means the time is today.
            if (now.get(Calendar.DAY_OF_YEAR) == time.get(Calendar.DAY_OF_YEAR)) {
                return new SimpleDateFormat("h:mm a", Locale.ENGLISH).format(time.getTime());
            } else if(isYesterday){
                return new SimpleDateFormat("'Yesterday at' h:mm a", Locale.ENGLISH).format(time.getTime());
            }
            return new SimpleDateFormat("dd MMM 'at' h:mm a", Locale.ENGLISH).format(time.getTime());
        }
        return new SimpleDateFormat("dd MMM yyyy 'at' h:mm a", Locale.ENGLISH).format(time.getTime());
    }

}
