/*
 * Robolectric tests of the record list opened from main's menu. setUp stores a July vacation with
 * a public holiday inside it and a sick day in next year's January. It then opens ListActivity
 * with the intent main started. The tests cover what a row shows, row recycling, delete with
 * confirm and with cancel, and the edit button opening the form.
 */
package pl.elsano.vacationcalendar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static pl.elsano.vacationcalendar.Host.YEAR;
import static pl.elsano.vacationcalendar.Host.monday;
import static pl.elsano.vacationcalendar.Host.plus;
import static pl.elsano.vacationcalendar.Host.record;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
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

import java.util.Date;

import pl.elsano.vacationcalendar.R;
import pl.elsano.vacationcalendar.providers.VacationsContentProvider;

@RunWith(RobolectricTestRunner.class)
public class ListActivityTest {
    /**
     * The first Monday of July, so trip to plus(trip, 4) runs Monday to Friday.
     */
    final Date trip = monday(YEAR, 7);
    MainActivity main;
    ListActivity list;

    @Before
    public void setUp() {
        record("vacation", trip, plus(trip, 4), "Sea", true);
        record("public", plus(trip, 1), plus(trip, 1), "Holiday", false);
        // A record of next year, which must stay out of this year's list.
        record("sick", monday(YEAR + 1, 1), monday(YEAR + 1, 1), "", false);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_show_list);
        list = Robolectric.buildActivity(ListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Builds row 0 afresh, with no view to recycle.
     */
    private View row() {
        return list.listView.getAdapter().getView(0, null, list.listView);
    }

    @Test
    public void listShowsTheYearsOwnRecords() {
        // Only the vacation is listed, without the public holiday or next year's record; it shows
        // 4 used days for five weekdays, one of them the public holiday's.
        assertEquals(1, list.listView.getAdapter().getCount());
        View row = row();
        assertEquals("Vacation", ((TextView) row.findViewById(R.id.type)).getText().toString());
        assertEquals("Used days: 4", ((TextView) row.findViewById(R.id.usedDays)).getText().toString());
        assertEquals("Sea", ((TextView) row.findViewById(R.id.description)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.onDemand).getVisibility());
    }

    @Test
    public void recycledRowShowsDescriptionAgain() {
        // The added record has an empty description and reaches the list through the "recordSaved"
        // broadcast, so its row hides the description. Reusing that row for position 0 must show
        // the description again, so the adapter has to set the visibility both ways.
        record("vacation", plus(trip, 14), plus(trip, 14), "", false);
        list.sendBroadcast(new Intent("recordSaved"));
        ShadowLooper.idleMainLooper();
        View row = list.listView.getAdapter().getView(1, null, list.listView);
        assertEquals(View.GONE, row.findViewById(R.id.description).getVisibility());

        row = list.listView.getAdapter().getView(0, row, list.listView);
        assertEquals(View.VISIBLE, row.findViewById(R.id.description).getVisibility());
        assertEquals("Sea", ((TextView) row.findViewById(R.id.description)).getText().toString());
    }

    @Test
    public void confirmedDeleteRemovesRecordEverywhere() {
        // Confirming in DeleteConfirmDialog removes the record from the list, the provider and
        // main's calendar, and main's available-days counter shows 20.
        row().findViewById(R.id.deleteBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmBtn).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(0, list.listView.getAdapter().getCount());
        assertEquals(0, VacationsContentProvider.getPrivateForSpecificYear(list, YEAR).size());
        assertFalse(main.caldroidFragment.getBackgroundForDateTimeMap()
                .containsKey(CalendarHelper.convertDateToDateTime(trip)));
        assertEquals("20", ((TextView) main.findViewById(R.id.availableDays)).getText().toString());
    }

    @Test
    public void cancelKeepsRecord() {
        // Cancel closes the dialog and keeps the row.
        row().findViewById(R.id.deleteBtn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.cancelBtn).performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(dialog.isShowing());
        assertEquals(1, list.listView.getAdapter().getCount());
    }

    @Test
    public void editOpensFormOnRecord() {
        // The edit intent is read from the application's started activities; the form shows the
        // record's description, end date and year.
        row().findViewById(R.id.editBtn).performClick();
        Intent form = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        AddRecordActivity activity = Robolectric.buildActivity(AddRecordActivity.class, form).setup().get();

        assertEquals("Sea", activity.description.getText().toString());
        assertEquals(AddRecordActivity.sdf.format(plus(trip, 4)), activity.dateTo.getText().toString());
        assertEquals(YEAR, activity.selectedYear);
    }
}
