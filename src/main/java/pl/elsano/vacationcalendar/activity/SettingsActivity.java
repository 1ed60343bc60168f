/*
 * Hosts the settings screen: the activity fills its whole content area with a PrefsFragment built
 * from R.xml.preferences, passes it the selected year through fragment arguments, and shows a
 * snackbar when a "holidaysImported" broadcast arrives. The fragment fills the country and state
 * lists. On each preference change it sends country and state edits to a holiday import or a
 * license purchase, copies year-scoped settings under a key suffixed with the year, refreshes
 * summaries, and broadcasts "startDayChanged" or "settingsSaved". onActivityResult handles results
 * with request code 62456. Their purchase data carries a "country|state" payload that starts an
 * import; when the result is not a success, the stored country is cleared.
 */
package pl.elsano.vacationcalendar.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import pl.elsano.vacationcalendar.Config;
import pl.elsano.vacationcalendar.R;
import pl.elsano.vacationcalendar.dao.Country;
import pl.elsano.vacationcalendar.dao.State;
import pl.elsano.vacationcalendar.dialog.CategoriesDialog;
import pl.elsano.vacationcalendar.preference.CustomListPreference;
import pl.elsano.vacationcalendar.util.CalendarHelper;
import pl.elsano.vacationcalendar.util.PublicHolidaysImporter;
import pl.elsano.vacationcalendar.util.PurchaseHelper;
import pl.elsano.vacationcalendar.util.YearlyPreferences;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Stays null until onCreate creates and registers it, and onDestroy unregisters it only when
     * it is set.
     */
    private BroadcastReceiver bcr = null;
    private SharedPreferences sharedPreferences;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Looked up once here and captured by the receiver below as the anchor view for its
        // snackbar.
        final View parentLayout = findViewById(android.R.id.content);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);


        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Uses the year from the launching intent, falling back to the current year, and forwards
        // it in the fragment arguments so that YearlyPreferences is scoped to that year.
        final int currentYear = getIntent().getIntExtra("selectedYear", CalendarHelper.getCurrentYear());

        final Bundle bundle = new Bundle();
        bundle.putInt("selectedYear", currentYear);

        final PrefsFragment prefsFragment = new PrefsFragment();
        prefsFragment.setArguments(bundle);

        // Uses the framework fragment manager, not the support one, because PrefsFragment extends
        // android.preference.PreferenceFragment.
        getFragmentManager().beginTransaction().replace(android.R.id.content, prefsFragment).commit();

        bcr = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction() == null) return;

                if ("holidaysImported".equals(intent.getAction())) {
                    Snackbar.make(parentLayout, R.string.holidays_imported, Snackbar.LENGTH_LONG).show();
                }
            }
        };

        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("holidaysImported");
        // This registration is paired with the unregister in onDestroy, so the snackbar can only
        // appear while this activity exists.
        registerReceiver(bcr, intentFilter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button enabled in onCreate closes the screen instead of navigating up through a
        // parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        if (bcr != null) {
            unregisterReceiver(bcr);
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results with this request code are handled; all others stop after the super call.
        if (requestCode == 62456) {
            if (data != null) {
                // A missing RESPONSE_CODE extra reads as 0, so it counts as success whenever
                // resultCode is RESULT_OK.
                int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
                String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

                if (resultCode == RESULT_OK && responseCode == 0) {
                    try {
                        JSONObject jo = new JSONObject(purchaseData);
                        Log.d("VacationCalendar", "developerPayload: " + jo.getString("developerPayload"));

                        final String productId = jo.getString("productId");
                        // payload format: "country|state"
                        final String[] developerPayload = jo.getString("developerPayload").split(Pattern.quote("|"));
                        String country = developerPayload[0];
                        String state = null;

                        if (developerPayload.length > 1) {
                            state = developerPayload[1];
                        }

                        Log.d("VacationCalendar", "country: " + country);
                        Log.d("VacationCalendar", "state: " + state);

                        if (country != null) {
                            new PublicHolidaysImporter(this).getHolidaysForCountry(country, state);
                        }

                        // Logs the purchase to analytics with the product id, the country as the
                        // item name, and the purchase token.
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, productId);
                        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, country);
                        bundle.putString("token", jo.getString("purchaseToken"));
                        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ECOMMERCE_PURCHASE, bundle);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A cancelled or failed result resets the stored country to the empty value,
                    // which stands for no country selected.
                    sharedPreferences.edit().putString("country", "").apply();
                }
            }
        }
    }

    /**
     * Listens for preference changes only between onResume and onPause, and keeps its own
     * reference to the preference manager's SharedPreferences.
     */
    public static class PrefsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
        /**
         * Loaded once per fragment instance and used both to build the country list and for
         * lookups by code.
         */
        List<Country> countries = Country.getAllCountries();
        PublicHolidaysImporter publicHolidaysImporter;
        PurchaseHelper purchaseHelper;
        YearlyPreferences yearlyPreferences;
        SharedPreferences sharedPreferences;

        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            publicHolidaysImporter = new PublicHolidaysImporter(getActivity());
            purchaseHelper = new PurchaseHelper(getActivity());
            // Reads the year the activity put in the arguments; getInt yields 0 if the key is
            // absent.
            yearlyPreferences = new YearlyPreferences(getActivity(), getArguments().getInt("selectedYear"));

            PreferenceManager prefMgr = getPreferenceManager();
            sharedPreferences = prefMgr.getSharedPreferences();

            // The preferences must be inflated before any findPreference call, or those lookups
            // return null.
            addPreferencesFromResource(R.xml.preferences);
            final ListPreference countriesListPreference = (ListPreference) findPreference("country");

            setCountryListPreferenceData(countriesListPreference);
            // Gives null when the stored value matches no country code, for example the empty
            // default; the state list is then built empty and disabled.
            Country currentCountry = findCountryByCode(countriesListPreference.getValue());

            ListPreference states = (ListPreference) findPreference("state");
            setStateListPreferenceData(states, currentCountry);

            // Rebuilds the entries each time the list is clicked; returning false lets the
            // ListPreference still open its dialog.
            countriesListPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(final Preference preference) {
                    setCountryListPreferenceData(countriesListPreference);
                    return false;
                }
            });

            final PreferenceCategory prefCategory = (PreferenceCategory) findPreference("yearCategory");

            prefCategory.setTitle(
                    getString(R.string.category_year, String.valueOf(yearlyPreferences.getYear()))
            );

            Preference categories = findPreference("categories");
            // Returning true marks the click as handled after the categories dialog is shown.
            categories.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    CategoriesDialog dialog = new CategoriesDialog(getActivity(), purchaseHelper);
                    dialog.show();
                    return true;
                }
            });
        }

        @Override
        public void onDestroy() {
            // Calls unbindService on the purchase helper before the fragment is torn down.
            purchaseHelper.unbindService();
            super.onDestroy();
        }

        /**
         * Fills two parallel arrays, so the label at index i in entries pairs with the stored code
         * at index i in entryValues.
         */
        protected void setCountryListPreferenceData(final ListPreference lp) {
            CharSequence[] codes = new CharSequence[countries.size()];
            CharSequence[] entries = new CharSequence[countries.size()];

            for (int i = 0; i < countries.size(); i++) {
                codes[i] = countries.get(i).getCode();
                entries[i] = countries.get(i).getName();
            }

            lp.setEntries(entries);
            lp.setDefaultValue("");
            lp.setEntryValues(codes);
        }

        protected void setStateListPreferenceData(final ListPreference lp, Country country) {
            List<State> states;

            if (country == null) {
                states = new ArrayList<>();
            } else {
                states = country.getStates();
            }

            CharSequence[] codes = new CharSequence[states.size()];
            CharSequence[] entries = new CharSequence[states.size()];

            // Disabled when the list is empty, which includes the case of a null country.
            lp.setEnabled(!states.isEmpty());

            for (int i = 0; i < states.size(); i++) {
                codes[i] = states.get(i).getCode();
                entries[i] = states.get(i).getName();
            }

            lp.setEntries(entries);
            lp.setDefaultValue("");
            lp.setEntryValues(codes);
        }

        @Override
        public void onResume() {
            super.onResume();
            // Registered only while resumed, so changes written while the fragment is paused are
            // not handled here.
            sharedPreferences.registerOnSharedPreferenceChangeListener(this);

            // Refreshes the summary for every stored key. Keys without an on-screen preference
            // make findPreference return null, and setSummaryForPreference then does nothing.
            Map<String, ?> prefs = sharedPreferences.getAll();

            for (Map.Entry<String, ?> entry : prefs.entrySet()) {
                Preference pref = findPreference(entry.getKey());
                setSummaryForPreference(pref);
            }
        }

        @Override
        public void onPause() {
            sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
            super.onPause();
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                              String key) {
            Preference pref = findPreference(key);

            if (key.equals("country")) {
                final ListPreference countriesPreference = (ListPreference) pref;
                // The "state" entry in the XML must be a CustomListPreference, or this cast
                // throws.
                final CustomListPreference statesPreference = (CustomListPreference) findPreference("state");

                handleCountryChanged(countriesPreference, statesPreference);
            }

            if (key.equals("state")) {
                final ListPreference statesPreference = (ListPreference) pref;
                final ListPreference countriesPreference = (ListPreference) findPreference("country");

                handleStateChanged(statesPreference, countriesPreference);
            }

            // Copies the generic value to a year-specific key built from the key followed by the
            // year. For example, "includeWeekends" is also written under "includeWeekends" plus
            // the year's digits, so each year keeps its own setting.
            if (Arrays.asList(Config.YEAR_PREFERENCES).contains(key)) {
                switch (key) {
                    case "weekendDays":
                        Set<String> newSet = sharedPreferences.getStringSet(key, null);
                        sharedPreferences.edit().putStringSet(key + yearlyPreferences.getYear(), newSet).apply();
                        break;
                    case "includeWeekends":
                    case "includeHolidays":
                        boolean newValue = sharedPreferences.getBoolean(key, false);
                        sharedPreferences.edit().putBoolean(key + yearlyPreferences.getYear(), newValue).apply();
                        break;
                    default:
                        // Every other year preference is treated as a string; a missing value is
                        // copied as null.
                        String val = sharedPreferences.getString(key, null);
                        sharedPreferences.edit().putString(key + yearlyPreferences.getYear(), val).apply();
                }

                Log.d("VacationCalendar", key);
            }

            setSummaryForPreference(pref);

            // A change of the week's start day sends its own broadcast; every other key sends
            // "settingsSaved".
            if (key.equals("startDayOfWeek")) {
                Intent broadcastIntent = new Intent("startDayChanged");
                getActivity().sendBroadcast(broadcastIntent);
            } else {
                Intent broadcastIntent = new Intent("settingsSaved");
                getActivity().sendBroadcast(broadcastIntent);
            }
        }

        /**
         * Shows the current text or the label of the selected entry. Other preference types, and a
         * null pref, fall through unchanged.
         */
        private void setSummaryForPreference(Preference pref) {
            if (pref instanceof EditTextPreference) {
                EditTextPreference editTextPref = (EditTextPreference) pref;
                pref.setSummary(editTextPref.getText());
            }

            if (pref instanceof ListPreference) {
                ListPreference listPref = (ListPreference) pref;
                // getEntry returns null when the stored value matches no entry, which clears the
                // summary.
                pref.setSummary(listPref.getEntry());
            }
        }

        private void handleCountryChanged(final ListPreference countriesPreference, CustomListPreference statesPreference) {
            final String newValue = countriesPreference.getValue();

            // An empty value means no country, so imported holidays are deleted and the state list
            // is left as it was.
            if (newValue.equals("")) {
                publicHolidaysImporter.deletePublicHolidays();
            } else {
                Country currentCountry = findCountryByCode(newValue);
                setStateListPreferenceData(statesPreference, currentCountry);

                // Assumes the code came from the list's own entry values, so the lookup finds a
                // country. With states, the state picker opens and the import waits for a state
                // change. Without states, a stored non-empty state is cleared, which fires
                // handleStateChanged and imports with an empty state. If no state was stored, the
                // import runs directly. Either way the import runs once per change.
                if (!currentCountry.getStates().isEmpty()) {
                    statesPreference.show();
                } else {
                    if (statesPreference.getValue() != null && !statesPreference.getValue().equals("")) {
                        statesPreference.setValue("");
                    } else {
                        getPublicHolidays(newValue, "");
                    }
                }
            }
        }

        private void handleStateChanged(final ListPreference statesPreference, final ListPreference countriesPreference) {
            // Fires both for a user's pick and for the programmatic clear in handleCountryChanged.
            String newValue = statesPreference.getValue();
            getPublicHolidays(countriesPreference.getValue(), newValue);
        }

        private void getPublicHolidays(String country, String state) {
            // With a license, holidays are imported directly; without one, buyLicensee receives
            // the same country and state.
            if (purchaseHelper.checkLicensee()) {
                publicHolidaysImporter.getHolidaysForCountry(country, state);
            } else {
                purchaseHelper.buyLicensee(country, state);
            }
        }

        /**
         * Linear search that returns the first country whose code equals the argument, or null if
         * none does.
         */
        private Country findCountryByCode(String code) {
            for (Country country : countries) {
                if (country.getCode().equals(code)) {
                    return country;
                }
            }

            return null;
        }
    }
}
