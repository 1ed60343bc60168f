/*
 * Static date helpers: first and last dates of a year, "yyyy-MM-dd" formatting and parsing, and
 * counting vacation days between two dates. Counting runs from getUsedDays or getDaysBetween into
 * getDatesBetween, which walks the range one day at a time and reads the weekend days from
 * YearlyPreferences for the end date's year. getUsedDays also removes public holidays that
 * VacationsContentProvider returns for each year the range touches. Both formatters are shared
 * static instances, so every caller uses the same patterns and Config's Polish locale.
 */
package pl.elsano.vacationcalendar.util;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

import pl.elsano.vacationcalendar.Config;
import pl.elsano.vacationcalendar.providers.VacationsContentProvider;

public class CalendarHelper {
    /**
     * Shared pattern for stored and exported dates; getDateFromString parses with it too, so what
     * Exporter writes and Importer reads depends on this pattern.
     */
    static SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Config.LOCALE_PL);
    static SimpleDateFormat reverseDateFormatter = new SimpleDateFormat("dd-MM-yyyy", Config.LOCALE_PL);

    /**
     * Get last day of the current year.
     */
    public static Date getLastDayOfCurrentYear()
    {
        return getLastDayOfTheYear(CalendarHelper.getCurrentYear());
    }

    /**
     * Get first day of the current year.
     */
    public static Date getFirstDayOfCurrentYear()
    {
        return getFirstDateOfTheYear(CalendarHelper.getCurrentYear());
    }

    /**
     * Only month, day and year are set, so the time of day stays at the current clock time and the
     * result is 31 December of the given year at that time.
     */
    public static Date getLastDayOfTheYear(int year)
    {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.MONTH, Calendar.DECEMBER);
        cal.set(Calendar.DAY_OF_MONTH, 31);
        cal.set(Calendar.YEAR, year);
        return cal.getTime();
    }

    /**
     * Setting DAY_OF_YEAR to 1 gives January 1 of the given year; like the last-day method, the
     * time of day is taken from now.
     */
    public static Date getFirstDateOfTheYear(int year)
    {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_YEAR, 1);
        cal.set(Calendar.YEAR, year);
        return cal.getTime();
    }

    public static Date getNow() {
        return Calendar.getInstance().getTime();
    }

    /**
     *  Get current year
     */
    public static int getCurrentYear()
    {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     *  Check if provided date has proper year
     */
    public static boolean isDateInSpecificYear(Date date, int year)
    {
        // The year is read in the default time zone, so a date near midnight can fall in a
        // different year than in UTC.
        Calendar cal =  Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.YEAR) == year;
    }

    public static String getFormattedLastDayOfTheYear(int year)
    {
        // Formatting drops the time of day that getLastDayOfTheYear carries.
        return dateFormatter.format(getLastDayOfTheYear(year));
    }

    public static String getFormattedFirstDateOfTheYear(int year)
    {
        return dateFormatter.format(getFirstDateOfTheYear(year));
    }

    /**
     * @param startDate       start date
     * @param endDate         end date
     * @param includeWeekends should weekends be counted or not
     * @return dates between given dates
     */
    public static ArrayList<Date> getDatesBetween(Context context, Date startDate, Date endDate,
                                                  boolean includeWeekends)
    {
        // Date.getYear() counts from 1900
        YearlyPreferences yearlyPreferences = new YearlyPreferences(context, endDate.getYear() + 1900);
        // The walk includes both ends: equal dates give at most one entry, and a start after the
        // end gives an empty list. Example: Monday to Sunday with weekend days Saturday and Sunday
        // gives 5 dates.
        ArrayList<Date> dates = new ArrayList<>();
        while (startDate.before(endDate) || startDate.equals(endDate)) {
            Calendar c = Calendar.getInstance();
            c.setTime(startDate);
            if (includeWeekends) {
                dates.add(startDate);
            } else {
                // Weekend days are compared with Calendar.DAY_OF_WEEK, so they are stored as
                // numeric strings (1 = Sunday to 7 = Saturday); they are re-read and parsed on
                // every iteration, and a non-numeric entry throws NumberFormatException.
                Set<String> weekendDays = yearlyPreferences.getWeekendDays();
                Collection<Integer> weekendInts = new LinkedList<>();
                for (String day : weekendDays) {
                    weekendInts.add(Integer.valueOf(day));
                }

                if (!weekendInts.contains(c.get(Calendar.DAY_OF_WEEK)))
                    dates.add(startDate);
            }

            // Calendar.add handles month and year rollover, so stepping from 31 December gives 1
            // January of the next year.
            c.add(Calendar.DATE, 1);
            startDate = c.getTime();
        }
        return dates;
    }

    /**
     *
     * @param context
     * @param dateFrom
     * @param dateTo
     * @return used days. Checks the settings for include weekends and holidays
     */
    public static int getUsedDays(Context context, Date dateFrom, Date dateTo)
    {
        // Weekend and holiday settings come from dateTo's year, so a range crossing New Year uses
        // the later year's settings.
        YearlyPreferences yearlyPreferences = new YearlyPreferences(context, dateTo.getYear() + 1900);
        boolean includeWeekends = yearlyPreferences.includeWeekends();
        boolean includeHolidays = yearlyPreferences.includeHolidays();

        Calendar cal = Calendar.getInstance();
        cal.setTime(dateFrom);
        int year = cal.get(Calendar.YEAR);
        ArrayList<Date> publicHolidays = VacationsContentProvider.getPublicHolidaysDates(context,
                year);
        // Holidays are gathered for every year from dateFrom's year through dateTo's year; a
        // late-December to early-January range loads both years.
        for (int nextYear = year + 1; nextYear <= dateTo.getYear() + 1900; nextYear++) {
            publicHolidays.addAll(VacationsContentProvider.getPublicHolidaysDates(context, nextYear));
        }
        ArrayList<Date> allDays = getDatesBetween(context, dateFrom, dateTo, includeWeekends);
        if (!includeHolidays) {
            // removeAll matches with Date.equals, which compares the exact instant, so a holiday
            // is removed only when its stored Date has the same time of day as the generated days.
            // Example: five weekdays containing one matching holiday count as 4.
            allDays.removeAll(publicHolidays);
            return allDays.size();
        } else {
            return allDays.size();
        }
    }

    /**
     *
     * @param context
     * @param dateFrom
     * @param dateTo
     * @return days between. Checks the settings for include weekends
     */
    public static int getDaysBetween(Context context, Date dateFrom, Date dateTo)
    {
        YearlyPreferences yearlyPreferences = new YearlyPreferences(context, dateTo.getYear() + 1900);
        boolean includeWeekends = yearlyPreferences.includeWeekends();

        // Same counting as getUsedDays but holidays are never subtracted.
        ArrayList<Date> allDays = getDatesBetween(context, dateFrom, dateTo, includeWeekends);

        return allDays.size();
    }

    public static String joinDatesToString(ArrayList<Date> dates)
    {
        String ret = "";
        // An empty list gives ""; two dates give "d1, d2" with no separator after the last.
        for(int i=0; i < dates.size(); i++)
        {
            ret += dateFormatter.format(dates.get(i));
            if(i != dates.size() - 1)
                ret += ", ";

        }
        return ret;
    }

    public static String getStringFromDate(Date date) {
        return dateFormatter.format(date);
    }

    public static Date getDateFromString(String date) {
        try {
            // SimpleDateFormat.parse(String) ignores trailing text after a valid date; unparsable
            // input prints the stack trace and returns null, which callers must handle.
            return dateFormatter.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getStringReverseFromDate(Date date) {
        return reverseDateFormatter.format(date);
    }

    public static String[] getAvailableYears(Context context) {
        HashSet<String> availableYears = new HashSet<>();
        int currYear = getCurrentYear();
        String[] years = {String.valueOf(currYear - 1), String.valueOf(currYear), String.valueOf(currYear + 1)};
        // Union of years that already hold vacations with the previous, current and next year; the
        // HashSet drops duplicates, and sorting as strings matches numeric order for four-digit
        // years.
        availableYears.addAll(VacationsContentProvider.getUsedYears(context));
        availableYears.addAll(Arrays.asList(years));
        String[] sortedYears = availableYears.toArray(new String[availableYears.size()]);
        Arrays.sort(sortedYears);

        return sortedYears;
    }

}
