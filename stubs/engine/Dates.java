/*
 * Part of the stand-in for the absent native engine (see README): PDF date strings
 * (D:YYYYMMDDHHmmSS+HH'mm') to and from DateTime, time zone included. PDF dates have no
 * milliseconds, so those are dropped.
 */
package engine;

import com.zaltero.gsdk.utils.DateTime;

import java.util.Calendar;

import org.apache.pdfbox.util.DateConverter;

public final class Dates {
    private Dates() {
    }

    /** The PDF date string of d, or null when a field is out of its range. */
    public static String format(DateTime d) {
        int h = d.getTimeZoneHour();
        int zone = h * 60 + (h < 0 ? -Math.abs(d.getTimeZoneMinute()) : d.getTimeZoneMinute());
        if (d.getYear() < 0 || d.getYear() > 9999 || d.getMonth() < 1 || d.getMonth() > 12 || d.getDay() < 1
                || d.getDay() > 31 || d.getHour() < 0 || d.getHour() > 23 || d.getMinute() < 0 || d.getMinute() > 59
                || d.getSecond() < 0 || d.getSecond() > 59 || Math.abs(zone) >= 24 * 60) {
            return null;
        }
        return String.format("D:%04d%02d%02d%02d%02d%02d%c%02d'%02d'", d.getYear(), d.getMonth(), d.getDay(),
                d.getHour(), d.getMinute(), d.getSecond(), zone < 0 ? '-' : '+', Math.abs(zone) / 60,
                Math.abs(zone) % 60);
    }

    /** Fills d from the PDF date string s; false when s is no date. */
    public static boolean parse(String s, DateTime d) {
        Calendar c = s == null ? null : DateConverter.toCalendar(s);
        if (c == null) {
            return false;
        }
        int zone = c.getTimeZone().getRawOffset() / 60000;
        d.setYear((short) c.get(Calendar.YEAR));
        d.setMonth((short) (c.get(Calendar.MONTH) + 1));
        d.setDay((short) c.get(Calendar.DAY_OF_MONTH));
        d.setHour((short) c.get(Calendar.HOUR_OF_DAY));
        d.setMinute((short) c.get(Calendar.MINUTE));
        d.setSecond((short) c.get(Calendar.SECOND));
        d.setMilliseconds((short) 0);
        d.setTimeZoneHour((short) (zone / 60));
        d.setTimeZoneMinute((short) (zone / 60 == 0 ? zone % 60 : Math.abs(zone % 60)));
        return true;
    }
}
