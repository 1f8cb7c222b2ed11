/*
 * Part of the stand-in for the absent native engine (see README): PDF date strings of DateTime
 * values, refused when a field is out of its range (conversions: Annots.date, on Signing's).
 */
package engine;

import com.zaltero.gsdk.utils.DateTime;

public final class Dates {
    private Dates() {
    }

    /** The PDF date string of d, or null when a field is out of its range. */
    public static String format(DateTime d) {
        int h = d.getTimeZoneHour();
        if (d.getYear() < 0 || d.getYear() > 9999 || d.getMonth() < 1 || d.getMonth() > 12 || d.getDay() < 1
                || d.getDay() > 31 || d.getHour() < 0 || d.getHour() > 23 || d.getMinute() < 0 || d.getMinute() > 59
                || d.getSecond() < 0 || d.getSecond() > 59 || h <= -24 || h >= 24 || d.getTimeZoneMinute() < -59
                || d.getTimeZoneMinute() > 59) {
            return null;
        }
        return Annots.date(d);
    }
}
