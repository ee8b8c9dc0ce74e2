/*
 * Turns Calendar values into fixed-pattern display strings, and builds Calendars from millisecond
 * counts or Dates. Each formatter creates a new SimpleDateFormat with the UK locale on every call,
 * so month names and am/pm markers are English whatever the device language. The formatter's own
 * default time zone is applied to the Calendar's instant, so the zone set on the passed Calendar
 * does not affect the output.
 */
package com.solrazo.passenger.preferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class DateFormatter {

    /**
     * Current instant in the default zone; calendarFromMillis starts from this instance and then
     * replaces its time.
     */
    public static Calendar now() {
        return Calendar.getInstance(TimeZone.getDefault());
    }

    public static String formatLongDate(Calendar calendar) {
        return new SimpleDateFormat("dd MMMM yyyy", Locale.UK)
                .format(calendar.getTime());
    }

    public static String formatTime(Calendar calendar) {
        // "hh" is the 12-hour clock, 01 to 12, so 13:05 prints as "01:05" followed by the locale's
        // pm marker.
        return new SimpleDateFormat("hh:mm a", Locale.UK)
                .format(calendar.getTime());
    }

    public static String formatLongDateTime(Calendar calendar) {
        return new SimpleDateFormat("dd MMMM yyyy, hh:mm aa", Locale.UK)
                .format(calendar.getTime());
    }

    public static String formatTimeAmPm (Calendar calendar) {
        return new SimpleDateFormat("hh:mm aa", Locale.UK)
                .format(calendar.getTime());
    }

    public static String formatIso(Calendar calendar) {
        // "HH" is the 24-hour clock and the fields run from largest to smallest, so equal-length
        // strings sort in time order.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK)
                .format(calendar.getTime());
    }

    public static String formatSlashDateTime(Calendar calendar) {
        return new SimpleDateFormat("dd/MM/yyyy hh:mm aa", Locale.UK)
                .format(calendar.getTime());
    }

    public static String formatShortDateTime(Calendar calendar) {
        // Uses the 24-hour clock and leaves out the year, unlike the other date-time patterns.
        return new SimpleDateFormat("dd MMM, HH:mm", Locale.UK)
                .format(calendar.getTime());
    }

    public static String formatMediumDate(Calendar calendar) {
        return new SimpleDateFormat("dd MMM yyyy", Locale.UK)
                .format(calendar.getTime());
    }

    public static String formatDateTimeComma(Calendar calendar) {
        return new SimpleDateFormat("dd MMM yyyy',' hh:mm aa", Locale.UK)
                .format(calendar.getTime());
    }

    public static String formatDateTimeShort(Calendar calendar) {
        return new SimpleDateFormat("dd MMM yyy hh:mm a", Locale.UK)
                .format(calendar.getTime());
    }

    public static String formatDatePipeTime(Calendar calendar) {
        return new SimpleDateFormat("dd MMM yyyy | hh:mm a", Locale.UK)
                .format(calendar.getTime());
    }

    public static Calendar calendarFromMillis(long millis) {
        // Going through now() means the returned Calendar carries the default zone, with only its
        // instant replaced.
        Calendar calendarInstance = now();
        calendarInstance.setTimeInMillis(millis);

        return calendarInstance;
    }

    /**
     * Create a Calendar from a given date.
     */
    public static Calendar calendarFromDate(Date date) {
        // Calendar.getInstance() also uses the default zone and locale, matching the Calendars
        // built from millis.
        Calendar calendarInstance = Calendar.getInstance();
        calendarInstance.setTime(date);
        return calendarInstance;
    }

    public static Calendar calendarFromLong(Long timeMillis) {
        // A null input gives the current time instead of a NullPointerException from unboxing.
        return (timeMillis != null) ? calendarFromMillis(timeMillis) : now();
    }
}
