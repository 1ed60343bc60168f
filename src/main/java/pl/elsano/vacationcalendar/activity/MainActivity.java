/*
 * Shows a month calendar for one chosen year, colouring each day by the type of saved record that
 * covers it, and lets the user inspect, add or edit records by tapping days or the floating
 * button. A toolbar spinner picks the year, and selectedYear is the shared state read by every
 * redraw, by the day counters, by the menu actions and by the extras passed to the other screens.
 * Changes made on other screens arrive as broadcasts with plain action strings; the receiver then
 * redraws the calendar, refreshes labels or counters, or restarts the activity. The menu opens
 * settings, the list, a summary, CSV export and CSV import, and the last two pass through a
 * storage permission check whose request code resumes the action once access is granted.
 */
package pl.elsano.vacationcalendar.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentTransaction;

import com.codekidlabs.storagechooser.StorageChooser;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import me.grantland.widget.AutofitTextView;

import pl.elsano.vacationcalendar.Config;
import pl.elsano.vacationcalendar.R;
import pl.elsano.vacationcalendar.dao.Vacation;
import pl.elsano.vacationcalendar.dao.VacationType;
import pl.elsano.vacationcalendar.dialog.SummaryDialog;
import pl.elsano.vacationcalendar.providers.VacationsContentProvider;
import pl.elsano.vacationcalendar.util.CalendarHelper;
import pl.elsano.vacationcalendar.util.Exporter;
import pl.elsano.vacationcalendar.util.Importer;
import pl.elsano.vacationcalendar.util.NewYearUpdater;
import pl.elsano.vacationcalendar.util.StartDayOfTheYear;
import pl.elsano.vacationcalendar.util.YearlyPreferences;

public class MainActivity extends AppCompatActivity {
    /**
     * Created once in onCreate and reused by every redraw; the display methods dereference it
     * without a check, so they must only run after onCreate has assigned it.
     */
    CaldroidFragment caldroidFragment = null;
    /**
     * Kept as a field so onDestroy can unregister the same instance that onCreate registered.
     */
    BroadcastReceiver bcr = null;
    TextView availableDaysTv = null;
    TextView availableDemandDays = null;
    View parentLayout = null;
    /**
     * Starts at the current year and changes only in the spinner listener; every record query,
     * calendar bound and outgoing intent reads it.
     */
    int selectedYear = CalendarHelper.getCurrentYear();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        parentLayout = findViewById(android.R.id.content);
        Toolbar toolbar = findViewById(R.id.toolbar);

        if (toolbar != null) {

            Spinner spinner = toolbar.findViewById(R.id.spinner_toolbar);
            // The spinner entries are year strings, so the spinner position maps straight into
            // this array in the listener.
            final String[] years = CalendarHelper.getAvailableYears(this);
            spinner.setAdapter(
                    new ArrayAdapter<>(this, R.layout.row_spinner_toolbar, years)
            );
            // The current year is turned into a string with + "" because the list holds strings;
            // an int would never match any entry.
            spinner.setSelection(Arrays.asList(years).indexOf(CalendarHelper.getCurrentYear() + ""));
            setSupportActionBar(toolbar);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    // The chosen entry is parsed back to an int and stored before the refresh
                    // calls below, because each of them reads selectedYear rather than taking the
                    // year as an argument.
                    String item = years[position];
                    selectedYear = Integer.parseInt(item);
                    // The year's preferences are refreshed first, then the calendar is limited to
                    // that year, its records and counters are redrawn, and the view jumps to a
                    // sensible month.
                    refreshSettings(selectedYear);
                    setCalendarMinMaxDates();
                    displaySavedRecords();
                    moveCalendarToDate();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }

        availableDaysTv = findViewById(R.id.availableDays);
        availableDemandDays = findViewById(R.id.availableDemandDays);

        // Setup arguments
        Bundle args = new Bundle();
        // The first day of the week is only passed in the fragment arguments here, at creation,
        // which is why the startDayChanged broadcast restarts the whole activity.
        args.putInt(CaldroidFragment.START_DAY_OF_WEEK,
                StartDayOfTheYear.get(this));

        // False keeps the day cells from being forced square.
        args.putBoolean(CaldroidFragment.SQUARE_TEXT_VIEW_CELL, false);

        caldroidFragment = new CaldroidFragment();
        caldroidFragment.setArguments(args);

        final CaldroidListener listener = new CaldroidListener() {

            @Override
            public void onSelectDate(Date date, View view) {
                // Each tap is handed to onDateClicked, which decides between the vacation details
                // and the add-record prompt.
                onDateClicked(date);
            }

        };

        caldroidFragment.setCaldroidListener(listener);

        // Called before the first display of records, so whatever it updates is in place when the
        // calendar is first painted.
        NewYearUpdater.run(getApplicationContext());

        // Attach to the activity
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        // Using replace rather than add means the calendar1 container holds only this calendar
        // fragment.
        t.replace(R.id.calendar1, caldroidFragment);
        t.commit();

        // Labels are filled first, then the records and counters for the default year, and then
        // the year bounds are applied.
        refreshLabels();

        displaySavedRecords();
        setCalendarMinMaxDates();
        FloatingActionButton fab = findViewById(R.id.fab);
        // Passing two nulls opens a blank add form that carries only the selected year.
        fab.setOnClickListener(view -> showNewRecordForm(null, null));

        bcr = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A switch on a null String throws a NullPointerException, so intents without an
                // action are dropped here.
                if (intent.getAction() == null) {
                    return;
                }
                switch (intent.getAction()) {
                    case "holidaysImported":
                        displaySavedRecords();
                        Snackbar.make(parentLayout, R.string.holidays_imported, Snackbar.LENGTH_LONG).show();
                        break;
                    case "recordAdded":
                        displaySavedRecords();
                        Snackbar.make(parentLayout, R.string.record_added, Snackbar.LENGTH_LONG).show();
                        break;
                    // Only the category names changed, so the labels are refreshed without
                    // redrawing the calendar.
                    case "categoriesSaved":
                        refreshLabels();
                        break;
                    case "recordSaved":
                        displaySavedRecords();
                        Snackbar.make(parentLayout, R.string.record_saved, Snackbar.LENGTH_LONG).show();
                        break;
                    case "recordDeleted":
                        displaySavedRecords();
                        break;
                    // Saved settings can change the counters and the records shown, so both are
                    // refreshed.
                    case "settingsSaved":
                        Snackbar.make(parentLayout, R.string.settings_saved, Snackbar.LENGTH_LONG).show();
                        refreshAvailableDays();
                        displaySavedRecords();
                        break;
                    case "startDayChanged":
                        // The activity finishes and starts a fresh copy so that onCreate rebuilds
                        // the fragment with the new start day of the week.
                        finish();
                        startActivity(new Intent(MainActivity.this, MainActivity.class));
                        break;
                }
            }
        };

        // Only the actions added here reach the receiver, so a new case in the switch also needs a
        // matching addAction with the same string.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("recordAdded");
        intentFilter.addAction("recordDeleted");
        intentFilter.addAction("settingsSaved");
        intentFilter.addAction("recordSaved");
        intentFilter.addAction("holidaysImported");
        intentFilter.addAction("categoriesSaved");
        intentFilter.addAction("startDayChanged");

        // Registered for the whole life of the activity and released in onDestroy, so broadcasts
        // are handled even while other screens are in front.
        registerReceiver(bcr, intentFilter);
    }

    @Override
    public void onDestroy() {
        // The receiver is only unregistered if it was created, because unregistering one that was
        // never registered throws an exception.
        if (bcr != null) {
            unregisterReceiver(bcr);
        }
        super.onDestroy();
    }

    /**
     * displays records that were already saved in database
     */
    private void displaySavedRecords() {

        // The fragment's existing maps are cleared first so that colours from the previous year or
        // from deleted records do not survive the redraw; the new maps then supply the current
        // state.
        caldroidFragment.getBackgroundForDateTimeMap().clear();
        caldroidFragment.getTextColorForDateTimeMap().clear();
        final Map<Date, Drawable> backgroundMap = new HashMap<Date, Drawable>();
        final Map<Date, Integer> textColorMap = new HashMap<Date, Integer>();

        // The records of the selected year are walked in the order they are returned, and for a
        // date covered by several records the last one's background wins.
        for (Vacation record : VacationsContentProvider.getAllForSpecificYear(this, selectedYear)) {
            ColorDrawable drw = null;
            // Types without a case, such as "public", leave drw null, so their dates keep the
            // default background and are marked only through the text colour.
            switch (record.getType()) {
                case "special":
                    drw = new ColorDrawable(getResources().getColor(R.color.occasional));
                    break;
                case "childcare":
                    drw = new ColorDrawable(getResources().getColor(R.color.childcare));
                    break;
                case "remote_work":
                    drw = new ColorDrawable(getResources().getColor(R.color.remote_work));
                    break;
                case "unpaid":
                    drw = new ColorDrawable(getResources().getColor(R.color.free));
                    break;
                case "sick":
                    drw = new ColorDrawable(getResources().getColor(R.color.illness));
                    break;
                case "extra":
                    drw = new ColorDrawable(getResources().getColor(R.color.extra));
                    break;
                case "vacation":
                    drw = new ColorDrawable(getResources().getColor(R.color.holiday));
                    break;
                case "delegation":
                    drw = new ColorDrawable(getResources().getColor(R.color.delegation));
                    break;
            }

            // Each date from the record's start to its end gets the record's colour, and the same
            // drawable instance is shared by all of those dates.
            for (Date date : CalendarHelper.getDatesBetween(this, record.getDateFrom(), record.getDateTo(), true)) {
                if (drw != null) {
                    backgroundMap.put(date, drw);
                }

                // Red for public holidays and yellow for on-demand records always overwrite, while
                // white is only set where a date has no colour yet; a date covered by both a
                // public holiday and a regular vacation therefore ends up red in either order.
                if (record.getType().equals("public")) {
                    textColorMap.put(date, R.color.red);
                } else if (record.isOnDemand()) {
                    textColorMap.put(date, R.color.yellow);
                } else {
                    if(textColorMap.get(date) == null){
                        textColorMap.put(date, R.color.white);
                    }
                }
            }
        }

            // The new maps replace the ones cleared above; refreshView below is what actually
            // repaints the cells.
            caldroidFragment.setTextColorForDates(textColorMap);
            caldroidFragment.setBackgroundDrawableForDates(backgroundMap);

        caldroidFragment.refreshView();
        // The counters are updated on every redraw, so every broadcast that calls this method also
        // keeps them in sync.
        refreshAvailableDays();
    }

    private void refreshLabels(){
        // Each legend label takes its text from the types map by a fixed key; if a key is missing,
        // the map returns null and that label gets null text.
        Map<String, String> vacationTypes = VacationType.getTypesMap(this);

        AutofitTextView label = findViewById(R.id.unpaidLabel);
        label.setText(vacationTypes.get("unpaid"));

        label = findViewById(R.id.specialLabel);
        label.setText(vacationTypes.get("special"));

        label = findViewById(R.id.sickLabel);
        label.setText(vacationTypes.get("sick"));

        label = findViewById(R.id.remoteWorkLabel);
        label.setText(vacationTypes.get("remote_work"));

        label = findViewById(R.id.extraLabel);
        label.setText(vacationTypes.get("extra"));

        label = findViewById(R.id.delegationLabel);
        label.setText(vacationTypes.get("delegation"));

        label = findViewById(R.id.childcareLabel);
        label.setText(vacationTypes.get("childcare"));
    }

    private void refreshAvailableDays() {
        // Both counters are recomputed for selectedYear, so they follow the spinner.
        availableDaysTv.setText(String.valueOf(VacationsContentProvider.getAvailableDays(this, selectedYear)));
        availableDemandDays.setText(String.valueOf(VacationsContentProvider.getAvailableDaysOnDemand(this, selectedYear)));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The screens started here receive selectedYear as an extra so they open on the same year
        // as the calendar.
        switch (item.getItemId()) {
            case R.id.action_settings:
                Intent settings = new Intent(this, SettingsActivity.class);
                settings.putExtra("selectedYear", selectedYear);
                startActivity(settings);
                return true;
            case R.id.action_show_list:
                Intent showList = new Intent(this, ListActivity.class);
                showList.putExtra("selectedYear", selectedYear);
                startActivity(showList);
                return true;
            case R.id.action_summary:
                SummaryDialog summary = new SummaryDialog(this, selectedYear);
                // The window layout is set before show so the dialog spans the full screen width.
                summary.getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                        android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
                summary.show();
                return true;
            case R.id.action_export:
                exportToCsv();
                return true;
            case R.id.action_import:
                runImportFileChooser();
                return true;
        }

        // Items not handled above, such as the home button, fall back to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /*
     * restrict selectable dates of the calendar by the first and last date of the selected year
     */
    private void setCalendarMinMaxDates() {
        // Bounding the calendar to the selected year keeps days from other years out of reach,
        // matching the year-scoped records drawn in displaySavedRecords.
        caldroidFragment.setMinDate(CalendarHelper.getFirstDateOfTheYear(selectedYear));
        caldroidFragment.setMaxDate(CalendarHelper.getLastDayOfTheYear(selectedYear));
    }

    /**
     * Refreshes settings for the selected year
     *
     * @param year
     */
    private void refreshSettings(int year) {
        (new YearlyPreferences(this, year)).refresh();
    }

    private void moveCalendarToDate() {
        // If today falls in the selected year, the calendar opens on today's month; if another
        // year is selected, it opens on that year's first day instead.
        if (CalendarHelper.isDateInSpecificYear(CalendarHelper.getNow(), selectedYear)) {
            caldroidFragment.moveToDate(CalendarHelper.getNow());
        } else {
            caldroidFragment.moveToDate(CalendarHelper.getFirstDateOfTheYear(selectedYear));
        }
    }

    /**
     * handles click on any date in the calendar
     *
     * @param date
     */
    private void onDateClicked(Date date) {
        // Both lookups run on every tap; a vacation decides which message is shown, and a public
        // holiday on the same day is only added as a red first line.
        Vacation vacation = VacationsContentProvider.getVacationForSpecificDay(this, date);
        Vacation publicHoliday = VacationsContentProvider.getPublicForSpecificDay(this, date);

        if (vacation != null) {
            showInfoAboutVacation(vacation, publicHoliday);
        } else {
            showNoVacationInfo(date, publicHoliday);
        }

    }

    /**
     * Show activity to add new record
     *
     * @param date
     */
    private void showNewRecordForm(Date date, Vacation vacation) {
        Intent i = new Intent(this, AddRecordActivity.class);
        if (date != null) {
            // The date is formatted with the add screen's own formatter so that the receiving side
            // can parse it with the same pattern.
            i.putExtra("startVacationDate", AddRecordActivity.sdf.format(date));
        }
        if (vacation != null) {
            // A vacation passed here is sent whole as an extra for editing; the edit path from
            // showInfoAboutVacation sends no date.
            i.putExtra("vacationToEdit", vacation);
        }
        i.putExtra("selectedYear", selectedYear);
        startActivity(i);
    }

    private void showNoVacationInfo(final Date date, final Vacation publicHoliday) {

        String message = getString(R.string.no_vacation_found);

        if (publicHoliday != null) {
            // The holiday name comes first in red, followed by a blank line and the no-vacation
            // text, which is why the snackbar allows three lines.
            message = String.format(
                    Config.LOCALE_PL,
                    "%s<br><br>%s",
                    "<font color=\"red\">" + publicHoliday.getDescription() + "</font>",
                    message
            );
        }

        Snackbar snackbar = Snackbar
                .make(parentLayout, Html.fromHtml(message), Snackbar.LENGTH_LONG)
                .setAction(R.string.add, view -> showNewRecordForm(date, null));
        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setMaxLines(3);
        snackbar.show();
    }

    private void showInfoAboutVacation(final Vacation vacation, final Vacation publicHoliday) {
        // Four HTML lines are built in this order: the type's display name, the date range, the
        // used-day count and the description.
        String message = String.format(
                Config.LOCALE_PL,
                "%s<br>%s<br>%s<br>%s",
                VacationType.getTypesMap(this).get(vacation.getType()),
                String.format(
                        "%s - %s",
                        CalendarHelper.getStringReverseFromDate(vacation.getDateFrom()),
                        CalendarHelper.getStringReverseFromDate(vacation.getDateTo())
                ),
                String.format(
                        Config.LOCALE_PL,
                        "%s %d",
                        getString(R.string.used_days),
                        CalendarHelper.getUsedDays(this, vacation.getDateFrom(), vacation.getDateTo())
                ),
                vacation.getDescription()
        );

        if (publicHoliday != null) {
            // Unlike the empty-day message, only a single break is used here, since the body
            // already takes four lines and the holiday line makes five, the limit set below.
            message = String.format(
                    Config.LOCALE_PL,
                    "%s<br>%s",
                    "<font color=\"red\">" + publicHoliday.getDescription() + "</font>",
                    message
            );
        }

        Snackbar snackbar = Snackbar
                .make(parentLayout, Html.fromHtml(message), Snackbar.LENGTH_LONG);
        // Edit reopens the add form with this record, so saving sends a broadcast that the
        // receiver redraws.
        snackbar.setAction(R.string.edit, view -> showNewRecordForm(null, vacation));
        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setMaxLines(5);
        snackbar.show();
    }

    private void exportToCsv() {

        // Without permission the method stops here; the request made uses code 1, and
        // onRequestPermissionsResult calls this method again once access is granted.
        if (!verifyStoragePermissions(true)) {
            return;
        }

        // A directory chooser that can create folders; the chosen folder becomes the export
        // target.
        final StorageChooser chooser = new StorageChooser.Builder()
                .withActivity(this)
                .withFragmentManager(getFragmentManager())
                .allowAddFolder(true)
                .skipOverview(true)
                .allowCustomPath(true)
                .setType(StorageChooser.DIRECTORY_CHOOSER)
                .build();
        chooser.setOnSelectListener(new StorageChooser.OnSelectListener() {
            @Override
            public void onSelect(String path) {
                // The selected year's records are written to CSV inside the chosen folder, and the
                // returned file's absolute path is shown so the user can find it.
                File exported = new Exporter(getApplicationContext()).toCsv(selectedYear, path);
                Snackbar snackbar = Snackbar
                        .make(
                                parentLayout,
                                String.format(Config.LOCALE_PL,
                                        "%s\n%s",
                                        getString(R.string.exported_to),
                                        exported.getAbsolutePath()
                                ),
                                Snackbar.LENGTH_LONG
                        );
                TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                textView.setMaxLines(3);
                snackbar.show();
            }
        });
        chooser.show();
    }

    /**
     * The chosen path is handed to the importer unchanged.
     */
    private void importFromCsv(String path) {

        (new Importer(this)).fromCsv(path);
    }

    /**
     * Only write permission is checked, whatever toWrite is; the flag only picks request code 1
     * for export or 2 for import, so the result handler knows which action to resume. A false
     * return means a request is now pending, and the caller should stop.
     */
    public boolean verifyStoragePermissions(boolean toWrite) {
        // Check if we have write permission
        int writePermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (writePermission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    this,
                    Config.PERMISSIONS_STORAGE,
                    toWrite ? 1 : 2
            );

            return false;
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // The codes match those chosen in verifyStoragePermissions; an empty result array means
        // the request was cancelled, so nothing is resumed.
        switch (requestCode) {
            case 1:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    exportToCsv();
                }
                break;

                // If request is cancelled, the result arrays are empty.
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    runImportFileChooser();
                }

            default:
                break;
        }
    }

    public void runImportFileChooser() {

        // Import uses the same gate as export, with request code 2 resuming this method after the
        // grant.
        if (!verifyStoragePermissions(false)) {
            return;
        }

        // A file picker rather than a folder picker, since the import needs a single CSV file.
        final StorageChooser chooser = new StorageChooser.Builder()
                .withActivity(this)
                .withFragmentManager(getFragmentManager())
                .skipOverview(true)
                .allowCustomPath(true)
                .setType(StorageChooser.FILE_PICKER)
                .build();

        // Get selected file or folder path.
        chooser.setOnSelectListener(new StorageChooser.OnSelectListener() {
            @Override
            public void onSelect(String path) {
                importFromCsv(path);
            }
        });

        chooser.show();
    }
}
