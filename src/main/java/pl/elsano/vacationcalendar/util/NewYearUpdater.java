/*
 * Detects that the calendar year has changed since the year stored under "lastYearUpdated". On a
 * change it records the previous year's remaining days as the new year's overdue days and starts
 * fetching next year's public holidays; in every case it then stores the current year.
 */
package pl.elsano.vacationcalendar.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import pl.elsano.vacationcalendar.providers.VacationsContentProvider;

public class NewYearUpdater {

    public static void run(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The default is the current year, so on first run no change is detected and the year is
        // only recorded.
        int lastYearUpdated = sharedPreferences.getInt("lastYearUpdated", CalendarHelper.getCurrentYear());
        int currentYear = CalendarHelper.getCurrentYear();
        if(currentYear != lastYearUpdated)
        {
            Log.d("VacationCalendar", "new year detected!");
            int availableDays = VacationsContentProvider.getAvailableDays(context, lastYearUpdated);
            // The key "overdueDays" plus the year is the per-year key
            // YearlyPreferences.getOverdueDays reads, so the carried-over days become that year's
            // overdue value.
            sharedPreferences.edit().putString("overdueDays"+currentYear, String.valueOf(availableDays)).apply();
            new PublicHolidaysImporter(context).getHolidaysForNextYear();
        }
        sharedPreferences.edit().putInt("lastYearUpdated", currentYear).apply();
    }
}
