/*
 * Robolectric tests of the main calendar screen, run against one fixed set of records. setUp
 * stores YEAR's overdue days and all the records before it builds MainActivity, so the screen
 * already includes them when it is first drawn. Each test then reads one of these: the counters,
 * the calendar's background and text-colour maps, the snackbar for a date tapped through the
 * Caldroid listener, the intent a snackbar action starts, or the summary dialog. After each action
 * the test drains the main looper before it reads anything.
 */
package pl.elsano.vacationcalendar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.elsano.vacationcalendar.Host.YEAR;
import static pl.elsano.vacationcalendar.Host.monday;
import static pl.elsano.vacationcalendar.Host.plus;
import static pl.elsano.vacationcalendar.Host.record;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.widget.Spinner;
import android.widget.TextView;

import com.roomorama.caldroid.CalendarHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Date;

import pl.elsano.vacationcalendar.R;
import pl.elsano.vacationcalendar.dao.Vacation;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    // A week of vacation with a public holiday on its Wednesday: 4 used days.
    final Date trip = monday(YEAR, 3);
    final Date holiday = plus(trip, 2);
    final Date sick = monday(YEAR, 4);
    final Date onDemand = monday(YEAR, 5);
    final Date nextYearTrip = monday(YEAR + 1, 2);
    Vacation tripRecord;
    MainActivity activity;

    @Before
    public void setUp() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("overdueDays" + YEAR, "3").commit();
        // Only the trip record is kept, because the edit test compares the form's record with it.
        // The last argument marks the on-demand day.
        tripRecord = record("vacation", trip, plus(trip, 6), "Trip", false);
        record("public", holiday, holiday, "Holiday", false);
        // Sick leave covers Monday and Tuesday of week 4, and the delegation covers that week's
        // Wednesday.
        record("sick", sick, plus(sick, 1), "", false);
        record("delegation", plus(sick, 2), plus(sick, 2), "", false);
        record("vacation", onDemand, onDemand, "", true);
        record("vacation", nextYearTrip, plus(nextYearTrip, 1), "", false);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The background map holds resolved colour values in ColorDrawables, so the tests compare them
     * with getColor of a resource. A date with no entry gives null.
     */
    private Object background(Date date) {
        ColorDrawable drawable = (ColorDrawable) activity.caldroidFragment.getBackgroundForDateTimeMap()
                .get(CalendarHelper.convertDateToDateTime(date));
        return drawable == null ? null : drawable.getColor();
    }

    private int color(int id) {
        return activity.getResources().getColor(id);
    }

    @Test
    public void startShowsRecordsAndCounters() {
        // 20 + 3 overdue - (4 + 1 on demand); weekends, sick leave and delegation don't count
        assertEquals("18", text(R.id.availableDays));
        // On-demand days have their own counter. It shows 3 here and 4 in the next year, which has
        // no on-demand record, so the on-demand Monday takes one day from it.
        assertEquals("3", text(R.id.availableDemandDays));
        assertEquals(color(R.color.holiday), background(trip));
        assertEquals(color(R.color.illness), background(sick));
        assertEquals(color(R.color.delegation), background(plus(sick, 2)));
        // The text-colour map holds colour resource ids, not resolved colours, so the tests
        // compare it with R.color constants directly.
        assertEquals(R.color.red, (int) activity.caldroidFragment.getTextColorForDateTimeMap()
                .get(CalendarHelper.convertDateToDateTime(holiday)));
        assertEquals(R.color.yellow, (int) activity.caldroidFragment.getTextColorForDateTimeMap()
                .get(CalendarHelper.convertDateToDateTime(onDemand)));
        assertEquals(R.color.white, (int) activity.caldroidFragment.getTextColorForDateTimeMap()
                .get(CalendarHelper.convertDateToDateTime(trip)));
        assertEquals("Sick leave", text(R.id.sickLabel));
    }

    @Test
    public void switchingYearRedrawsForThatYear() {
        Spinner spinner = activity.findViewById(R.id.spinner_toolbar);
        String[] years = pl.elsano.vacationcalendar.util.CalendarHelper.getAvailableYears(activity);
        assertEquals(Arrays.asList(String.valueOf(YEAR - 1), String.valueOf(YEAR), String.valueOf(YEAR + 1)),
                Arrays.asList(years));
        spinner.setSelection(2);
        ShadowLooper.idleMainLooper();

        assertEquals(YEAR + 1, activity.selectedYear);
        assertEquals(color(R.color.holiday), background(nextYearTrip));
        assertNull(background(trip));
        // the overdue days of this year are the default of a year that has none of its own
        assertEquals("21", text(R.id.availableDays));
        assertEquals("4", text(R.id.availableDemandDays));
    }

    @Test
    public void tapOnBookedDayTellsRecordAndOffersEdit() {
        // The holiday lies inside the trip, so the message names both records. The holiday comes
        // first, then the trip's type, and the trip's used days and description come last. The
        // lines between them are not checked.
        activity.caldroidFragment.getCaldroidListener().onSelectDate(holiday, null);
        ShadowLooper.idleMainLooper();

        String message = text(R.id.snackbar_text);
        assertTrue(message, message.startsWith("Holiday\nVacation\n"));
        assertTrue(message, message.endsWith("Used days: 4\nTrip"));
        TextView action = activity.findViewById(R.id.snackbar_action);
        // The label is compared upper-cased, so it passes whatever case it is shown in.
        assertEquals("EDIT", action.getText().toString().toUpperCase());
        action.performClick();
        Intent form = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddRecordActivity.class.getName(), form.getComponent().getClassName());
        // The form gets the record to edit as a Serializable extra, and its start date identifies
        // it as the trip.
        assertEquals(tripRecord.getDateFrom(), ((Vacation) form.getSerializableExtra("vacationToEdit")).getDateFrom());
    }

    @Test
    public void usedDaysOverNewYearLeaveOutNextYearsHolidays() {
        Date newYearMonday = monday(YEAR + 1, 1);
        Date from = plus(newYearMonday, -7);
        record("vacation", from, newYearMonday, "Winter", false);
        record("public", newYearMonday, newYearMonday, "Holiday", false);
        // The tap is on the Winter record's first day, so the message ends with that record's used
        // days and description.
        activity.caldroidFragment.getCaldroidListener().onSelectDate(from, null);
        ShadowLooper.idleMainLooper();

        // Monday to Monday: six weekdays, the next year's holiday left out
        assertTrue(text(R.id.snackbar_text), text(R.id.snackbar_text).endsWith("Used days: 5\nWinter"));
    }

    @Test
    public void tapOnFreeDayOffersAdd() {
        Date free = monday(YEAR, 6);
        activity.caldroidFragment.getCaldroidListener().onSelectDate(free, null);
        ShadowLooper.idleMainLooper();

        // A free day offers adding instead. The action opens the form with the tapped day,
        // formatted by AddRecordActivity.sdf, and the shown year, but with no record to edit.
        assertEquals("No vacation on this day", text(R.id.snackbar_text));
        activity.findViewById(R.id.snackbar_action).performClick();
        Intent form = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddRecordActivity.sdf.format(free), form.getStringExtra("startVacationDate"));
        assertEquals(YEAR, form.getIntExtra("selectedYear", 0));
        assertFalse(form.hasExtra("vacationToEdit"));
    }

    @Test
    public void summaryGivesDaysPerType() {
        shadowOf(activity).clickMenuItem(R.id.action_summary);
        Dialog summary = ShadowDialog.getLatestDialog();

        // Only YEAR counts here. The trip's 4 days plus the on-demand day give 5, with the 1
        // on-demand day in brackets. Sick leave gives 2, the delegation gives 1, and with no extra
        // record that count is 0.
        assertEquals("5 (1)", ((TextView) summary.findViewById(R.id.vacation)).getText().toString());
        assertEquals("2", ((TextView) summary.findViewById(R.id.sick)).getText().toString());
        assertEquals("1", ((TextView) summary.findViewById(R.id.delegation)).getText().toString());
        assertEquals("0", ((TextView) summary.findViewById(R.id.extra)).getText().toString());
    }
}
