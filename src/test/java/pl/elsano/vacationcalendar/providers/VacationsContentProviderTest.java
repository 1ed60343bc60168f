/*
 * Robolectric tests of VacationsContentProvider. The first checks that a database file still at
 * schema version 1 is read through the provider's static lookups. The second checks that a
 * single-row URI supports query, update and delete through the ContentResolver.
 */
package pl.elsano.vacationcalendar.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static pl.elsano.vacationcalendar.Host.YEAR;
import static pl.elsano.vacationcalendar.Host.day;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import pl.elsano.vacationcalendar.dao.Vacation;

@RunWith(RobolectricTestRunner.class)
public class VacationsContentProviderTest {
    final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void versionOneDatabaseIsUpgradedAndKeepsItsRows() {
        // The old schema is written straight into vacations.db and marked as version 1 before the
        // provider touches it. The provider's first open therefore finds this file instead of
        // creating a new one.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("vacations.db"), null);
        old.execSQL("create table vacations(id integer primary key autoincrement, dateFrom datetime not null, "
                + "dateTo datetime not null, createDate datetime not null, days integer not null, "
                + "description text, type text not null)");
        old.execSQL("insert into vacations(dateFrom, dateTo, createDate, days, description, type) values (?, ?, ?, 1, 'Old', 'sick')",
                new Object[]{YEAR + "-02-03", YEAR + "-02-03", YEAR + "-01-01 10:00:00"});
        old.setVersion(1);
        old.close();

        // The old schema has no on-demand column, yet the row comes back with its description and
        // end date kept, and not marked as on demand.
        List<Vacation> rows = VacationsContentProvider.getAllForSpecificYear(app, YEAR);
        assertEquals(1, rows.size());
        assertEquals("Old", rows.get(0).getDescription());
        assertEquals(day(YEAR, 2, 3), rows.get(0).getDateTo());
        assertFalse(rows.get(0).isOnDemand());
    }

    @Test
    public void urisQueryInsertUpdateAndDeleteRows() {
        ContentResolver resolver = app.getContentResolver();
        // Inserting into the content URI returns the new row's URI, and the rest of the test
        // addresses the row through it.
        Uri row = resolver.insert(VacationsContentProvider.CONTENT_URI,
                new Vacation(day(YEAR, 5, 4), day(YEAR, 5, 5), "extra", "", 2, false).getContentValues());
        ContentValues values = new ContentValues();
        values.put("description", "Changed");
        assertEquals(1, resolver.update(row, values, null, null));

        try (Cursor cursor = resolver.query(row, null, null, null, null)) {
            cursor.moveToFirst();
            assertEquals(1, cursor.getCount());
            assertEquals("Changed", Vacation.fromCursor(cursor).getDescription());
        }
        // Deleting by row URI removes the year's only record. An insert into a row URI is refused
        // with UnsupportedOperationException.
        assertEquals(1, resolver.delete(row, null, null));
        assertEquals(0, VacationsContentProvider.getAllForSpecificYear(app, YEAR).size());
        assertThrows(UnsupportedOperationException.class,
                () -> resolver.insert(row, values));
    }
}
