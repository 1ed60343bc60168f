/*
 * Per-year view of the default SharedPreferences: each getter reads a key suffixed with the year,
 * falls back to the same key without the suffix, and then to a built-in default. refresh writes
 * the resolved values to both the global and the year keys, which fixes them for this year and
 * makes them the fallback for years without their own entries.
 */
package pl.elsano.vacationcalendar.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import pl.elsano.vacationcalendar.R;

public class YearlyPreferences {
    private Context context;
    private SharedPreferences preferences;
    private int year;

    public YearlyPreferences(Context context, int year) {
        this.context = context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.year = year;
    }

    /**
     * All getters are evaluated while the chain is built, before apply, so the global and per-year
     * keys receive the same values.
     */
    public void refresh() {
        preferences.edit()
           .putString("vacationDays", String.valueOf(getAllDays()))
           .putString("overdueDays", String.valueOf(getOverdueDays()))
           .putString("onDemandDays", String.valueOf(getOnDemandDays()))
           .putStringSet("weekendDays", getWeekendDays())
           .putBoolean("includeHolidays", includeHolidays())
           .putBoolean("includeWeekends", includeWeekends())

           .putString("vacationDays" + year, String.valueOf(getAllDays()))
           .putString("overdueDays" + year, String.valueOf(getOverdueDays()))
           .putString("onDemandDays" + year, String.valueOf(getOnDemandDays()))
           .putStringSet("weekendDays" + year, getWeekendDays())
           .putBoolean("includeHolidays" + year, includeHolidays())
           .putBoolean("includeWeekends" + year, includeWeekends())
           .apply();
    }

    public int getYear() {
        return year;
    }

    /**
     * Example: with "vacationDays" set to "26" and no key for this year the result is 26; with
     * neither key it is 20. Values are stored as strings, and a non-numeric one throws
     * NumberFormatException.
     */
    public int getAllDays() {
        String settingName = "vacationDays";
        String defaultValue = preferences.getString(settingName, "20");
        return Integer.parseInt(preferences.getString(settingName + year, defaultValue));
    }

    /**
     * Resolved the same way, defaulting to 0; NewYearUpdater writes the per-year key at a year
     * change.
     */
    public int getOverdueDays() {
        String settingName = "overdueDays";
        String defaultValue = preferences.getString(settingName, "0");
        return Integer.parseInt(preferences.getString(settingName + year, defaultValue));
    }

    /**
     * Resolved the same way, defaulting to 4.
     */
    public int getOnDemandDays() {
        String settingName = "onDemandDays";
        String defaultValue = preferences.getString(settingName, "4");
        return Integer.parseInt(preferences.getString(settingName + year, defaultValue));
    }

    /**
     * Defaults to false when neither the per-year nor the global key is set.
     */
    public boolean includeWeekends() {
        String settingName = "includeWeekends";
        boolean defaultValue = preferences.getBoolean(settingName, false);
        return preferences.getBoolean(settingName + year, defaultValue);
    }

    /**
     * Defaults to false, so public holidays are subtracted in getUsedDays unless enabled.
     */
    public boolean includeHolidays() {
        String settingName = "includeHolidays";
        boolean defaultValue = preferences.getBoolean(settingName, false);
        return preferences.getBoolean(settingName + year, defaultValue);
    }

    /**
     * The last fallback comes from the days_default_values resource array; SharedPreferences does
     * not allow the returned set to be modified, so callers should copy it before changing it.
     */
    public Set<String> getWeekendDays() {
        String settingName = "weekendDays";
        Set<String> defaultValue = new HashSet<>(Arrays.asList(context.getResources().getStringArray(R.array.days_default_values)));
        Set<String> defaultValue2 = preferences.getStringSet(settingName, defaultValue);
        return preferences.getStringSet(settingName + year, defaultValue2);
    }
}
