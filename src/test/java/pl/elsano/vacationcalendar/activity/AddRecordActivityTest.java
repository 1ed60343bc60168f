/*
 * Robolectric tests of the record form: adding from the main screen, editing a stored record and
 * refusing days already booked. Records are made with Host.record, the form is filled by setting
 * its fields directly and pressing save, and results are read back through
 * VacationsContentProvider for the current year.
 */
package pl.elsano.vacationcalendar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.elsano.vacationcalendar.Host.YEAR;
import static pl.elsano.vacationcalendar.Host.monday;
import static pl.elsano.vacationcalendar.Host.plus;
import static pl.elsano.vacationcalendar.Host.record;

import android.content.Intent;
import android.widget.TextView;

import com.roomorama.caldroid.CalendarHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.List;

import pl.elsano.vacationcalendar.R;
import pl.elsano.vacationcalendar.dao.Vacation;
import pl.elsano.vacationcalendar.providers.VacationsContentProvider;

@RunWith(RobolectricTestRunner.class)
public class AddRecordActivityTest {
    /**
     * The first Monday of September, so week to plus(week, 6) runs Monday to Sunday.
     */
    final Date week = monday(YEAR, 9);

    private AddRecordActivity open(Intent intent) {
        return Robolectric.buildActivity(AddRecordActivity.class, intent).setup().get();
    }

    /**
     * Writes dates straight into the fields in sdf's pattern, bypassing the pickers, then presses
     * save; type is a spinner index, 0 for "vacation" and 1 for "sick" as the assertions show.
     */
    private void fill(AddRecordActivity form, Date from, Date to, int type, String description) {
        form.dateFrom.setText(AddRecordActivity.sdf.format(from));
        form.dateTo.setText(AddRecordActivity.sdf.format(to));
        form.type.setSelection(type);
        form.description.setText(description);
        form.findViewById(R.id.saveBtn).performClick();
    }

    /**
     * The same query ListActivity shows, for YEAR.
     */
    private List<Vacation> stored() {
        return VacationsContentProvider.getPrivateForSpecificYear(
                org.robolectric.RuntimeEnvironment.getApplication(), YEAR);
    }

    /**
     * A Monday-to-Sunday vacation is stored with 5 days, so the weekend is not counted. Main's
     * calendar then marks the Sunday, and its snackbar reports the addition.
     */
    @Test
    public void addedRecordIsStoredAndCalendarRedraws() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.fab).performClick();
        AddRecordActivity form = open(shadowOf(main).getNextStartedActivity());
        form.onDemand.setChecked(true);
        fill(form, week, plus(week, 6), 0, "");
        ShadowLooper.idleMainLooper();

        assertTrue(form.isFinishing());
        Vacation added = stored().get(0);
        assertEquals("vacation", added.getType());
        assertEquals(week, added.getDateFrom());
        assertEquals(5, added.getDays());
        assertEquals("", added.getDescription());
        assertTrue(added.isOnDemand());
        assertTrue(main.caldroidFragment.getBackgroundForDateTimeMap()
                .containsKey(CalendarHelper.convertDateToDateTime(plus(week, 6))));
        assertEquals("Record added", ((TextView) main.findViewById(R.id.snackbar_text)).getText().toString());
    }

    /**
     * The trip moves from Monday–Tuesday to Tuesday–Wednesday, so its own Tuesday must not count
     * as booked. Switching the type to "sick" clears on demand although the checkbox stays
     * checked, and the other record is left untouched.
     */
    @Test
    public void editUpdatesTheSameRow() {
        record("vacation", week, plus(week, 1), "Trip", true);
        record("sick", plus(week, 7), plus(week, 7), "", false);
        Vacation trip = stored().get(0);
        Intent intent = new Intent().putExtra("vacationToEdit", trip);
        AddRecordActivity form = open(intent);
        // The form opens on the record's own values.
        assertEquals(AddRecordActivity.sdf.format(week), form.dateFrom.getText().toString());
        assertEquals("Trip", form.description.getText().toString());

        // ends on a day it already held, takes a new one; on demand only goes with vacation
        fill(form, plus(week, 1), plus(week, 2), 1, "Flu");

        List<Vacation> records = stored();
        assertEquals(2, records.size());
        assertEquals(trip.getVacationId(), records.get(0).getVacationId());
        assertEquals("sick", records.get(0).getType());
        assertEquals("Flu", records.get(0).getDescription());
        assertEquals(plus(week, 2), records.get(0).getDateTo());
        assertFalse(records.get(0).isOnDemand());
        assertEquals(plus(week, 7), records.get(1).getDateFrom());
    }

    /**
     * The new Tuesday-to-Thursday range overlaps the stored Monday–Tuesday on Tuesday only, so the
     * toast names just that day, nothing is stored and the form stays open.
     */
    @Test
    public void overlappingDaysAreRefused() {
        record("vacation", week, plus(week, 1), "", false);
        AddRecordActivity form = open(new Intent().putExtra("selectedYear", YEAR));
        fill(form, plus(week, 1), plus(week, 3), 0, "");

        assertFalse(form.isFinishing());
        assertEquals(1, stored().size());
        assertEquals("These days are already booked: "
                        + pl.elsano.vacationcalendar.util.CalendarHelper.getStringFromDate(plus(week, 1)),
                ShadowToast.getTextOfLatestToast());
    }
}
