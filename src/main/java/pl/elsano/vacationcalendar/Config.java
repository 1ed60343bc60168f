package pl.elsano.vacationcalendar;

import android.Manifest;

import java.util.Locale;

public class Config {
    public static final Locale LOCALE_PL = new Locale("pl", "PL");

    public static final String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Settings kept per year: the plain key holds the value shown for the selected year, key + year
     * the stored one (see YearlyPreferences).
     */
    public static final String[] YEAR_PREFERENCES = {
            "vacationDays",
            "overdueDays",
            "onDemandDays",
            "weekendDays",
            "includeHolidays",
            "includeWeekends"
    };
}
