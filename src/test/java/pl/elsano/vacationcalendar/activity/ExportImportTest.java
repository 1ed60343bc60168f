/*
 * Robolectric tests that export the current year's records to a CSV file and import them back
 * through main's menu. Each test starts with a vacation, a public holiday inside it and a
 * remote-work day, and drives the storage chooser dialogs by the names they list. They cover the
 * file's exact lines and a round trip after deleting all rows. They also cover a description with
 * the file's special characters, a file that is no export, and the permission request that comes
 * before the chooser.
 */
package pl.elsano.vacationcalendar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.elsano.vacationcalendar.Host.YEAR;
import static pl.elsano.vacationcalendar.Host.monday;
import static pl.elsano.vacationcalendar.Host.plus;
import static pl.elsano.vacationcalendar.Host.record;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;

import pl.elsano.vacationcalendar.R;
import pl.elsano.vacationcalendar.dao.Vacation;
import pl.elsano.vacationcalendar.providers.VacationsContentProvider;
import pl.elsano.vacationcalendar.util.CalendarHelper;

@RunWith(RobolectricTestRunner.class)
public class ExportImportTest {
    /**
     * The first Monday of August, so trip to plus(trip, 4) runs Monday to Friday.
     */
    final Date trip = monday(YEAR, 8);
    /**
     * The folder the chooser lists as "exports/"; setUp creates it so it can be picked.
     */
    final File folder = new File(Environment.getExternalStorageDirectory(), "exports");
    MainActivity main;

    @Before
    public void setUp() {
        folder.mkdirs();
        record("vacation", trip, plus(trip, 4), "Sea", true);
        record("public", plus(trip, 1), plus(trip, 1), "Holiday", false);
        record("remote_work", plus(trip, 7), plus(trip, 7), "", false);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps an entry of the storage chooser by its name. */
    private void choose(String name) {
        // Clicks the entry whose text equals name in the latest dialog, failing the test when none
        // does.
        AlertDialog chooser = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListAdapter items = chooser.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getItem(i).equals(name)) {
                shadowOf(chooser).clickOnItem(i);
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /**
     * Exports through the menu into "exports/", confirms, and returns the first file listed there
     * as the one just written.
     */
    private File export() {
        shadowOf(main).clickMenuItem(R.id.action_export);
        choose("exports/");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return folder.listFiles()[0];
    }

    /**
     * The first choice enters "exports/", after which the chooser lists that folder's files for
     * the second.
     */
    private void importFile(String name) {
        shadowOf(main).clickMenuItem(R.id.action_import);
        choose("exports/");
        choose(name);
    }

    @Test
    public void exportWritesTheYearsRecordsAndImportStoresThem() throws Exception {
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File csv = export();
        String from = CalendarHelper.getStringFromDate(trip);
        String to = CalendarHelper.getStringFromDate(plus(trip, 4));
        String remote = CalendarHelper.getStringFromDate(plus(trip, 7));
        // The public record is not written. Days reads 4 for the Monday-to-Friday trip although
        // Host.record stores 1, with the public day inside that trip. An empty description leaves
        // two separators side by side.
        assertEquals(List.of("No.; Type; From; To; Days; Description; On demand",
                        "1;Vacation;" + from + ";" + to + ";4;Sea;true;",
                        "2;Remote work;" + remote + ";" + remote + ";1;;false;"),
                Files.readAllLines(csv.toPath()));
        assertTrue(((TextView) main.findViewById(R.id.snackbar_text)).getText().toString()
                .endsWith(csv.getAbsolutePath()));

        // A null selection deletes every row, so the import writes into an empty table.
        main.getContentResolver().delete(VacationsContentProvider.CONTENT_URI, null, null);
        importFile(csv.getName());

        assertEquals("Records imported", ShadowToast.getTextOfLatestToast());
        List<Vacation> imported = VacationsContentProvider.getAllForSpecificYear(main, YEAR);
        assertEquals(2, imported.size());
        // Types come back as keys such as "remote_work" from the display names written to the
        // file.
        assertEquals("vacation", imported.get(0).getType());
        assertEquals(plus(trip, 4), imported.get(0).getDateTo());
        assertTrue(imported.get(0).isOnDemand());
        assertEquals("remote_work", imported.get(1).getType());
        assertEquals("", imported.get(1).getDescription());
    }

    @Test
    public void descriptionWithSeparatorQuoteNewLineAndBackslashComesBack() throws Exception {
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String description = "Sea; \"Baltic\"\nsand\\dunes";
        record("vacation", plus(trip, 14), plus(trip, 14), description, false);
        File csv = export();
        main.getContentResolver().delete(VacationsContentProvider.CONTENT_URI, null, null);
        importFile(csv.getName());

        assertEquals("Records imported", ShadowToast.getTextOfLatestToast());
        List<Vacation> imported = VacationsContentProvider.getAllForSpecificYear(main, YEAR);
        // The two exported setUp records plus this one.
        assertEquals(3, imported.size());
        assertEquals(description, imported.get(2).getDescription());
        assertEquals(plus(trip, 14), imported.get(2).getDateTo());
    }

    @Test
    public void fileThatIsNotAnExportTellsError() throws Exception {
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Files.writeString(new File(folder, "notes.txt").toPath(), "title\nnot;a;record\n");
        importFile("notes.txt");

        assertEquals("Import failed: this is not an exported file", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutPermissionItIsRequestedFirst() {
        shadowOf(main).clickMenuItem(R.id.action_export);

        assertNull(ShadowAlertDialog.getLatestDialog());
        assertEquals(1, shadowOf(main).getLastRequestedPermission().requestCode);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        choose("exports/");
    }
}
