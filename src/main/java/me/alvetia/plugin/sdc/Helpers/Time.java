/*
 * Converts between Date and text in a pattern with no zone or fraction, and truncates times to
 * whole seconds. Parsing and formatting build a new SimpleDateFormat on each call, using the
 * default locale and time zone. removeMiliSeconds chains these steps: it parses, truncates, then
 * formats again in the same pattern.
 */
package me.alvetia.plugin.sdc.Helpers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Time utilities class which formats time accordingly
 *
 */
public class Time {

    public static String COMMAND_PROCESSING_FORMAT = "EEE, d MMM yyyy HH:mm:ss z";

    /** Drop the milliseconds from datetime */
    public static String removeMiliSeconds(String dateTime) throws ParseException {
        Date date = createFromString(dateTime);
        // Integer division then multiplication discards the sub-second part, for example 12345 ms
        // becomes 12000 ms.
        date.setTime(date.getTime() / 1000 * 1000);
        return toString(date);
    }

    public static Date createFromString(String dateTime, String format) throws ParseException {
        // Throws ParseException when the start of the text does not fit the pattern.
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        return formatter.parse(dateTime);
    }

    public static Date createFromString(String dateTime) throws java.text.ParseException {
        return createFromString(dateTime, "yyyy-MM-dd'T'HH:mm:ss");
    }

    /**
     * Output has no milliseconds or zone, so it parses back with the one-argument
     * createFromString.
     */
    public static String toString(Date dateTime) {
        return toString(dateTime, "yyyy-MM-dd'T'HH:mm:ss");
    }

    public static String toString(Date dateTime, String format) {
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        return formatter.format(dateTime);
    }

    public static String toDateString(Date dateTime) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.format(dateTime);
    }

    /** Return Date Time without milliseconds */
    public static Long getDateTime() {
        // Uses the same truncation as removeMiliSeconds, but returns epoch milliseconds as a boxed
        // Long.
        Date currentTime = Calendar.getInstance().getTime();

        //Drop the milliseconds from current timestamp
        currentTime.setTime(currentTime.getTime() / 1000 * 1000);
        return currentTime.getTime();
    }

    /** Return Date Time without milliseconds */
    public static Date getCurrentDateTime() {
        // Same as getDateTime, except the truncated Date itself is returned.
        Date currentTime = Calendar.getInstance().getTime();

        //Drop the milliseconds from current timestamp
        currentTime.setTime(currentTime.getTime() / 1000 * 1000);
        return currentTime;
    }
}
