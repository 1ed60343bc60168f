/*
 * Form that creates a record or edits the one passed in, with date fields held within one year.
 * onCreate fills the fields from the record to edit, from a "startVacationDate" text, or from
 * today or January 1. It wires both date fields to pickDate and the save button to save. save
 * checks the range against stored records through VacationsContentProvider, saves a Vacation,
 * broadcasts "recordAdded" or "recordSaved" and closes the form. A clash shows a toast instead and
 * keeps the form open.
 */
package pl.elsano.vacationcalendar.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import pl.elsano.vacationcalendar.Config;
import pl.elsano.vacationcalendar.R;
import pl.elsano.vacationcalendar.dao.Vacation;
import pl.elsano.vacationcalendar.dao.VacationType;
import pl.elsano.vacationcalendar.providers.VacationsContentProvider;
import pl.elsano.vacationcalendar.util.CalendarHelper;

/**
 * Form for a new record, or for the record passed as "vacationToEdit". Dates are picked within
 * the selected year, as on the calendar.
 */
public class AddRecordActivity extends AppCompatActivity {
    /**
     * The pattern the form shows dates in. Callers pass "startVacationDate" in it.
     */
    public static SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Config.LOCALE_PL);

    /**
     * Null while creating; when set, save changes this object and saves it back rather than making
     * a new record.
     */
    Vacation vacationToEdit = null;
    /**
     * Year that bounds both date pickers and scopes the duplicate check; it comes from the intent,
     * else from the start date's year, else from the current year.
     */
    int selectedYear;
    TextView dateFrom;
    TextView dateTo;
    Spinner type;
    EditText description;
    CheckBox onDemand;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_record);

        dateFrom = findViewById(R.id.dateFrom);
        dateTo = findViewById(R.id.dateTo);
        type = findViewById(R.id.type);
        description = findViewById(R.id.description);
        onDemand = findViewById(R.id.onDemand);

        // The same list feeds save, which reads the selected VacationType back from the spinner.
        final ArrayList<VacationType> types = VacationType.getList(this);
        type.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, types));
        type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Only a vacation can be taken on demand.
                onDemand.setVisibility(types.get(position).isVacation() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        vacationToEdit = (Vacation) getIntent().getSerializableExtra("vacationToEdit");
        String startVacationDate = getIntent().getStringExtra("startVacationDate");
        Date start = null;
        Date end = null;
        if (vacationToEdit != null) {
            start = vacationToEdit.getDateFrom();
            end = vacationToEdit.getDateTo();
            description.setText(vacationToEdit.getDescription());
            onDemand.setChecked(vacationToEdit.isOnDemand());
            // Compares the stored type name with each type's name; with no match the spinner keeps
            // its first entry, and with several matches the last one wins.
            for (int i = 0; i < types.size(); i++) {
                if (types.get(i).getName().equals(vacationToEdit.getType())) {
                    type.setSelection(i);
                }
            }
        } else if (startVacationDate != null) {
            // A start passed this way fills both fields, since end stays null; text not in sdf's
            // pattern makes parseDate throw.
            start = parseDate(startVacationDate);
        }

        // Date.getYear() counts from 1900
        selectedYear = getIntent().getIntExtra("selectedYear",
                start != null ? start.getYear() + 1900 : CalendarHelper.getCurrentYear());
        // With no date given, today is used if it lies in the selected year, otherwise January 1
        // of that year; a form opened for next year starts on its first day.
        if (start == null) {
            start = CalendarHelper.isDateInSpecificYear(CalendarHelper.getNow(), selectedYear)
                    ? CalendarHelper.getNow() : CalendarHelper.getFirstDateOfTheYear(selectedYear);
        }
        dateFrom.setText(sdf.format(start));
        dateTo.setText(sdf.format(end != null ? end : start));

        dateFrom.setOnClickListener(view -> pickDate(dateFrom));
        dateTo.setOnClickListener(view -> pickDate(dateTo));
        findViewById(R.id.saveBtn).setOnClickListener(view -> save());
    }

    /**
     * Rethrows the checked ParseException unchecked so listeners and lambdas can call this
     * directly; text outside "dd-MM-yyyy" ends in an IllegalArgumentException.
     */
    private static Date parseDate(String text) {
        try {
            return sdf.parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Opens a date picker on the field's current date, limited to selectedYear, and writes the
     * choice back in sdf's pattern.
     */
    private void pickDate(final TextView field) {
        final Calendar cal = Calendar.getInstance();
        cal.setTime(parseDate(field.getText().toString()));
        // After a pick, a reversed range is closed by copying the picked date to the other field:
        // with 10-09 to 12-09, picking 15-09 as start makes the end 15-09 too, while an end picked
        // before the start moves the start instead.
        DatePickerDialog dialog = new DatePickerDialog(this, (view, year, month, dayOfMonth) -> {
            // The picker's month counts from 0, as Calendar's does, so the values go in unchanged.
            cal.set(year, month, dayOfMonth);
            field.setText(sdf.format(cal.getTime()));
            // The range never ends before it starts.
            if (parseDate(dateTo.getText().toString()).before(parseDate(dateFrom.getText().toString()))) {
                (field == dateFrom ? dateTo : dateFrom).setText(field.getText());
            }
        }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        // setMinDate and setMaxDate take milliseconds; bounding both to selectedYear keeps a
        // picked range inside one year.
        dialog.getDatePicker().setMinDate(CalendarHelper.getFirstDateOfTheYear(selectedYear).getTime());
        dialog.getDatePicker().setMaxDate(CalendarHelper.getLastDayOfTheYear(selectedYear).getTime());
        dialog.show();
    }

    /**
     * Reads the form, refuses days already booked, then stores and broadcasts.
     */
    private void save() {
        Date from = parseDate(dateFrom.getText().toString());
        Date to = parseDate(dateTo.getText().toString());
        VacationType vacationType = (VacationType) type.getSelectedItem();
        // A checkbox left checked while hidden for a non-vacation type is ignored here, so only a
        // vacation is saved as on demand.
        boolean isOnDemand = vacationType.isVacation() && onDemand.isChecked();

        // Each day of the range is looked up among the selected year's stored records; the
        // clashing days come back as a list.
        ArrayList<Date> duplicated = VacationsContentProvider.findDuplicatedDates(this,
                CalendarHelper.getDatesBetween(this, from, to, true), selectedYear);
        // A record moved from Monday–Tuesday to Tuesday–Wednesday clashes only with its own
        // Tuesday, which is removed from the list, so the edit goes through.
        if (vacationToEdit != null) {
            // The edited record's own days are not booked twice.
            duplicated.removeAll(CalendarHelper.getDatesBetween(this,
                    vacationToEdit.getDateFrom(), vacationToEdit.getDateTo(), true));
        }
        // Any remaining clash names the dates in a toast and returns before anything is written,
        // leaving the form open.
        if (!duplicated.isEmpty()) {
            Toast.makeText(this,
                    getString(R.string.dates_already_booked, CalendarHelper.joinDatesToString(duplicated)),
                    Toast.LENGTH_LONG).show();
            return;
        }

        if (vacationToEdit == null) {
            // The day count is worked out from the range by CalendarHelper when the record is
            // made.
            new Vacation(from, to, vacationType.getName(), description.getText().toString(),
                    CalendarHelper.getDaysBetween(this, from, to), isOnDemand).save(this);
            sendBroadcast(new Intent("recordAdded"));
        } else {
            // The same object is changed and saved, so the record keeps its identity and its row
            // is updated.
            vacationToEdit.setDateFrom(from);
            vacationToEdit.setDateTo(to);
            vacationToEdit.setType(vacationType.getName());
            vacationToEdit.setDescription(description.getText().toString());
            vacationToEdit.setOnDemand(isOnDemand);
            vacationToEdit.save(this);
            sendBroadcast(new Intent("recordSaved"));
        }
        finish();
    }
}
