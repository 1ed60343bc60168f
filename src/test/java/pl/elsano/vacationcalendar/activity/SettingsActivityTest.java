/*
 * Robolectric tests of the settings screen, reached from the main screen's menu. setUp books
 * Monday to Sunday of week 3 in YEAR and builds MainActivity. It then builds SettingsActivity from
 * the intent that the settings menu click started, so changes made in the settings reach a live
 * main screen. The tests set values on the fragment's preferences and drain the looper before they
 * check the stored values and the main screen's counters.
 */
package pl.elsano.vacationcalendar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.elsano.vacationcalendar.Host.YEAR;
import static pl.elsano.vacationcalendar.Host.monday;
import static pl.elsano.vacationcalendar.Host.plus;
import static pl.elsano.vacationcalendar.Host.record;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import com.roomorama.caldroid.CaldroidFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Set;

import pl.elsano.vacationcalendar.Host;
import pl.elsano.vacationcalendar.R;
import standin.BillingService;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    BillingService billing;
    MainActivity main;
    SettingsActivity settings;
    SharedPreferences preferences;

    @Before
    public void setUp() throws Exception {
        billing = Host.start();
        // Monday to Sunday of a week
        record("vacation", monday(YEAR, 3), plus(monday(YEAR, 3), 6), "", false);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        preferences = PreferenceManager.getDefaultSharedPreferences(main);
    }

    /**
     * Finds a preference by key in the PrefsFragment held in android.R.id.content.
     * PublicHolidaysTest uses it as well.
     */
    static Preference preference(SettingsActivity settings, String key) {
        return ((SettingsActivity.PrefsFragment) settings.getFragmentManager()
                .findFragmentById(android.R.id.content)).findPreference(key);
    }

    private String availableDays() {
        return ((TextView) main.findViewById(R.id.availableDays)).getText().toString();
    }

    @Test
    public void yearSettingsAreStoredForSelectedYearAndCountersFollow() {
        // The week's five weekdays come off 20 days, leaving 15.
        assertEquals("15", availableDays());
        ((EditTextPreference) preference(settings, "vacationDays")).setText("26");
        ShadowLooper.idleMainLooper();

        // Year settings are stored under the key plus the selected year, and no key for the next
        // year is written. 26 less 5 gives 21.
        assertEquals("26", preferences.getString("vacationDays" + YEAR, null));
        assertFalse(preferences.contains("vacationDays" + (YEAR + 1)));
        assertEquals("21", availableDays());

        // only Saturday off: the week's Sunday counts too
        ((MultiSelectListPreference) preference(settings, "weekendDays")).setValues(Set.of("7"));
        ShadowLooper.idleMainLooper();
        assertEquals(Set.of("7"), preferences.getStringSet("weekendDays" + YEAR, null));
        // The set is stored under the year's key, and the Sunday now counts too: 26 less 6 gives
        // 20.
        assertEquals("20", availableDays());

        ((CheckBoxPreference) preference(settings, "includeWeekends")).setChecked(true);
        ShadowLooper.idleMainLooper();
        // Including weekends counts all seven days of the week: 26 less 7 gives 19.
        assertEquals("19", availableDays());
    }

    @Test
    public void newStartDayOfWeekRecreatesMainScreen() {
        ((ListPreference) preference(settings, "startDayOfWeek")).setValue("1");
        ShadowLooper.idleMainLooper();

        assertTrue(main.isFinishing());
        Intent restart = shadowOf(main).getNextStartedActivity();
        MainActivity recreated = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals(CaldroidFragment.SUNDAY,
                recreated.caldroidFragment.getArguments().getInt(CaldroidFragment.START_DAY_OF_WEEK));
    }

    /**
     * Opens the categories dialog through the preference's click listener, enters the sick label,
     * leaves the extra label blank and saves. The dialog is returned so callers can check whether
     * it closed.
     */
    private Dialog renameSick(String label) {
        Preference categories = preference(settings, "categories");
        categories.getOnPreferenceClickListener().onPreferenceClick(categories);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.sickLabel)).setText(label);
        ((EditText) dialog.findViewById(R.id.extraLabel)).setText("");
        dialog.findViewById(R.id.saveBtn).performClick();
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    @Test
    public void renamingCategoriesUnpaidStartsPurchaseAndStoresNothing() {
        Dialog dialog = renameSick("Flu");

        // If unpaid, saving keeps the dialog open, starts the purchase flow with request code
        // 62456 and stores no label.
        assertTrue(dialog.isShowing());
        assertNotNull(shadowOf(settings).getLastIntentSenderRequest());
        assertEquals(62456, shadowOf(settings).getLastIntentSenderRequest().requestCode);
        assertFalse(preferences.contains("label_sick"));
    }

    @Test
    public void renamedCategoriesOnceOwnedAreStoredAndShown() {
        billing.own("public_holidays_calendar");
        Dialog dialog = renameSick("Flu; cold, home");

        assertFalse(dialog.isShowing());
        // Once the item is owned, the semicolon and comma are dropped from the stored label and a
        // blank extra label is stored as "Extra". The main screen then shows the new sick label.
        assertEquals("Flu cold home", preferences.getString("label_sick", null));
        assertEquals("Extra", preferences.getString("label_extra", null));
        assertEquals("Flu cold home", ((TextView) main.findViewById(R.id.sickLabel)).getText().toString());
    }
}
