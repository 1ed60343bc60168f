/*
 * Reads the "startDayOfWeek" preference, stored as a string, and parses it into the week-start day
 * number CaldroidFragment uses, falling back to CaldroidFragment.MONDAY when it is unset.
 */
package pl.elsano.vacationcalendar.util;

import android.content.Context;
import android.preference.PreferenceManager;

import com.roomorama.caldroid.CaldroidFragment;

/**
 *  Get configured first day of the week
 */
public class StartDayOfTheYear {
    public static Integer get(Context context)
    {
        // A non-numeric stored value throws NumberFormatException.
        return Integer.parseInt(
                PreferenceManager.getDefaultSharedPreferences(context)
                .getString("startDayOfWeek",
                        String.valueOf(CaldroidFragment.MONDAY)));
    }
}
