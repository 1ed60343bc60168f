/*
 * Robolectric tests of importing public holidays when a country is chosen in the settings, and of
 * the purchase that gates this import. Host.start runs before each test and returns the billing
 * service behind the purchase checks. A test calls own on it to count the holiday item as bought;
 * otherwise choosing a country starts a purchase flow. An import covers YEAR - 1, YEAR and YEAR +
 * 1, so the tests wait with idleUntil until each of those years holds a holiday.
 */
package pl.elsano.vacationcalendar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.elsano.vacationcalendar.Host.YEAR;
import static pl.elsano.vacationcalendar.Host.day;
import static pl.elsano.vacationcalendar.Host.idleUntil;
import static pl.elsano.vacationcalendar.Host.monday;
import static pl.elsano.vacationcalendar.Host.plus;
import static pl.elsano.vacationcalendar.Host.record;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.roomorama.caldroid.CalendarHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import pl.elsano.vacationcalendar.Host;
import pl.elsano.vacationcalendar.R;
import pl.elsano.vacationcalendar.dao.Vacation;
import pl.elsano.vacationcalendar.providers.VacationsContentProvider;
import standin.BillingService;

@RunWith(RobolectricTestRunner.class)
public class PublicHolidaysTest {
    final Context app = RuntimeEnvironment.getApplication();
    final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
    BillingService billing;

    @Before
    public void setUp() throws Exception {
        billing = Host.start();
    }

    private SettingsActivity settings() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return settings;
    }

    /**
     * The country is set on the same ListPreference the settings screen shows. The looper is then
     * drained so the work started by the change can run.
     */
    private void chooseCountry(SettingsActivity settings, String country) {
        ((ListPreference) SettingsActivityTest.preference(settings, "country")).setValue(country);
        ShadowLooper.idleMainLooper();
    }

    private int holidays(int year) {
        return VacationsContentProvider.getPublicForSpecificYear(app, year).size();
    }

    /**
     * Returns true only when each of the three years holds at least one public holiday. idleUntil
     * polls it because the import does not finish within the change itself.
     */
    private boolean imported() {
        return holidays(YEAR - 1) > 0 && holidays(YEAR) > 0 && holidays(YEAR + 1) > 0;
    }

    @Test
    public void ownedCountryImportsHolidaysOfEachYear() throws Exception {
        billing.own("public_holidays_calendar");
        // With weekends included, 10 to 12 November count as three days whatever weekdays they
        // fall on. Only the holiday on the 11th is left out, so 20 less 2 gives 18.
        preferences.edit().putBoolean("includeWeekends" + YEAR, true).commit();
        record("vacation", day(YEAR, 11, 10), day(YEAR, 11, 12), "", false);
        // The main screen is built before the country is chosen, so the red text on 11 November
        // shows that the screen redraws after the import.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        chooseCountry(settings(), "pol");
        idleUntil(this::imported);

        assertTrue(imported());
        Vacation independenceDay = VacationsContentProvider.getPublicForSpecificDay(app, day(YEAR, 11, 11));
        assertNotNull(independenceDay);
        assertTrue(independenceDay.getDescription().length() > 0);
        assertEquals(R.color.red, (int) main.caldroidFragment.getTextColorForDateTimeMap()
                .get(CalendarHelper.convertDateToDateTime(day(YEAR, 11, 11))));
        // three days booked, the holiday among them left out
        assertEquals("18", ((TextView) main.findViewById(R.id.availableDays)).getText().toString());
    }

    @Test
    public void countryWithStatesOpensStateListAndRegionReachesService() throws Exception {
        billing.own("public_holidays_calendar");
        SettingsActivity settings = settings();
        chooseCountry(settings, "deu");
        AlertDialog states = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Item 1 of the state list is Bavaria. Clicking it stores its code "by" under the state
        // preference, which then decides the region's holidays.
        assertEquals("Bavaria", states.getListView().getAdapter().getItem(1).toString());
        shadowOf(states).clickOnItem(1);
        idleUntil(this::imported);

        assertEquals("by", preferences.getString("state", null));
        // Epiphany is a holiday in Bavaria, not in all of Germany
        assertNotNull(VacationsContentProvider.getPublicForSpecificDay(app, day(YEAR, 1, 6)));
    }

    @Test
    public void unpaidHolidaysComeWithPurchaseResult() throws Exception {
        SettingsActivity settings = settings();
        chooseCountry(settings, "pol");
        // Without an owned item, nothing is imported and the purchase flow starts instead.
        assertEquals(0, holidays(YEAR));

        // the buy screen, opened from the purchase flow's intent
        shadowOf(settings).getLastIntentSenderRequest().send();
        Intent buy = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BillingService.ACTION_BUY, buy.getAction());
        Intent result = new Intent()
                .putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"" + buy.getStringExtra("productId")
                        + "\",\"developerPayload\":\"" + buy.getStringExtra("developerPayload")
                        + "\",\"purchaseToken\":\"token\"}");
        // 62456 is the purchase flow's request code, as SettingsActivityTest checks. A
        // RESPONSE_CODE of 0 with matching purchase data lets the import run.
        shadowOf(settings).callOnActivityResult(62456, Activity.RESULT_OK, result);
        idleUntil(this::imported);

        assertTrue(imported());
    }

    @Test
    public void failedPurchaseClearsCountry() {
        SettingsActivity settings = settings();
        chooseCountry(settings, "pol");
        // A cancelled purchase resets the country to the empty string, the same value that
        // clearingCountryDeletesHolidays chooses.
        shadowOf(settings).callOnActivityResult(62456, Activity.RESULT_CANCELED, new Intent());

        assertEquals("", preferences.getString("country", null));
    }

    @Test
    public void clearingCountryDeletesHolidays() {
        preferences.edit().putString("country", "pol").commit();
        record("public", day(YEAR, 11, 11), day(YEAR, 11, 11), "Holiday", false);
        // Choosing no country removes the stored holiday, so none is left for YEAR.
        chooseCountry(settings(), "");

        assertEquals(0, holidays(YEAR));
    }

    @Test
    public void withoutNetworkNothingIsImported() throws Exception {
        billing.own("public_holidays_calendar");
        // With no active network the import does not start. The toast shows, and the holiday
        // stored before it stays in place.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        record("public", day(YEAR, 11, 11), day(YEAR, 11, 11), "Holiday", false);
        chooseCountry(settings(), "pol");

        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertEquals(1, holidays(YEAR));
    }

    @Test
    public void firstStartInNewYearCarriesAvailableDaysOver() throws Exception {
        // The last update was in YEAR - 1, so starting the main screen runs the new-year step. The
        // 20 days of YEAR - 1 less five booked weekdays carry over as 15 overdue days, and 20 plus
        // 15 shows as 35.
        preferences.edit()
                .putInt("lastYearUpdated", YEAR - 1)
                .putString("country", "pol")
                .putString("vacationDays" + (YEAR - 1), "20")
                .commit();
        // Monday to Friday
        record("vacation", monday(YEAR - 1, 6), plus(monday(YEAR - 1, 6), 4), "", false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The stored country also makes this start import holidays up to YEAR + 1, so the test
        // waits for that year.
        idleUntil(() -> holidays(YEAR + 1) > 0);

        assertEquals("15", preferences.getString("overdueDays" + YEAR, null));
        assertEquals(YEAR, preferences.getInt("lastYearUpdated", 0));
        assertEquals("35", ((TextView) main.findViewById(R.id.availableDays)).getText().toString());
        assertTrue(holidays(YEAR + 1) > 0);
    }
}
