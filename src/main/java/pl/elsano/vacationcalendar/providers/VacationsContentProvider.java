/*
 * Exposes the "vacations" SQLite table through a ContentProvider that answers two URI shapes: the
 * whole collection and a single row by numeric id. query, insert, update and delete route each
 * call through URI_MATCHER, and every successful write notifies observers of the URI it was given.
 * The static helpers go through the ContentResolver: save picks update or insert by id, the year
 * queries select rows whose dateFrom and dateTo both fall inside one year, and the date-list
 * helpers expand each row into days with CalendarHelper.getDatesBetween. Those day lists are then
 * counted against YearlyPreferences to give used and available days. The CRUD methods read the
 * static dbHelper, which is set only in onCreate, while getUsedYears opens and closes a helper of
 * its own.
 */
package pl.elsano.vacationcalendar.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;

import pl.elsano.vacationcalendar.dao.Vacation;
import pl.elsano.vacationcalendar.dao.VacationType;
import pl.elsano.vacationcalendar.database.MySQLiteHelper;
import pl.elsano.vacationcalendar.database.VacationTable;
import pl.elsano.vacationcalendar.util.CalendarHelper;
import pl.elsano.vacationcalendar.util.YearlyPreferences;

public class VacationsContentProvider extends ContentProvider{
    /**
     * Match codes returned by URI_MATCHER; they only need to differ from each other and from
     * UriMatcher.NO_MATCH (-1).
     */
    public static final int PATH_TOKEN = 67;
    public static final int PATH_FOR_ID_TOKEN = 68;
    public static final String AUTHORITY = "pl.elsano.vacationcalendar.providers.VacationsContentProvider";
    public static final String PATH = "vacations";
    /**
     * "#" matches digits only, so "vacations/12" gives PATH_FOR_ID_TOKEN, while "vacations/abc" or
     * "vacations/-1" gives no match.
     */
    public static final String PATH_FOR_ID = "vacations/#";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH);
    /**
     * Built during static initialisation; the AUTHORITY and PATH strings it reads are compile-time
     * constants, so they are already set when buildUriMatcher runs.
     */
    public static final UriMatcher URI_MATCHER = buildUriMatcher();
    /**
     * Static, so one helper is shared by every instance; it is null until onCreate has run.
     */
    private static MySQLiteHelper dbHelper;
    /**
     * The year comes from dateFrom alone, so a vacation running from December into January adds
     * only its starting year.
     */
    private static final String QUERY_USED_YEARS = "SELECT DISTINCT (strftime('%Y', dateFrom)) as year FROM vacations";

    private static UriMatcher buildUriMatcher(){
        // Unknown URIs match to NO_MATCH (-1), which sends them to each method's fallback branch.
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI(AUTHORITY, PATH, PATH_TOKEN);
        matcher.addURI(AUTHORITY, PATH_FOR_ID, PATH_FOR_ID_TOKEN);
        return matcher;
    }

    @Override
    public boolean onCreate() {
        Context context = getContext();
        dbHelper = new MySQLiteHelper(context);
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        switch (URI_MATCHER.match(uri)){
            case PATH_TOKEN:
                SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
                queryBuilder.setTables("vacations");
                return queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);

            case PATH_FOR_ID_TOKEN:
                // SQLiteQueryBuilder ANDs this appended id clause with any caller selection, so
                // both filters apply to the single-row query.
                int id = (int) ContentUris.parseId(uri);
                queryBuilder = new SQLiteQueryBuilder();
                queryBuilder.setTables("vacations");
                queryBuilder.appendWhere(VacationTable.COLUMN_VACATION_ID + "=" + id);
                return queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        }
        // An unmatched URI yields null here, whereas insert, update and delete throw.
        return null;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (URI_MATCHER.match(uri)) {
            case PATH_TOKEN:
                // db.insert returns -1 when the row could not be written.
                long id = db.insert("vacations", null, contentValues);
                // Observers are notified only on success, but the URI is still built on failure
                // and then ends in "-1"; save ignores the returned URI.
                if (id != -1) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                return CONTENT_URI.buildUpon().appendPath(String.valueOf(id)).build();
            default:
                // Only the collection URI is accepted; inserting at an id URI throws.
                throw new UnsupportedOperationException("URI: " + uri + " not supported.");
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int rowsDeleted = 0;
        switch (URI_MATCHER.match(uri)){
            case PATH_TOKEN:
                rowsDeleted = db.delete("vacations", selection, selectionArgs);
                break;
            case PATH_FOR_ID_TOKEN:
                // The last segment is the digit string already checked by "#".
                String id = uri.getLastPathSegment();
                // With no caller selection the id clause stands alone and selectionArgs are
                // dropped; otherwise the caller's selection is joined to the id clause with AND.
                if (TextUtils.isEmpty(selection)){
                    rowsDeleted = db.delete("vacations", VacationTable.COLUMN_VACATION_ID + "=" + id, null);
                }else {
                    rowsDeleted = db.delete("vacations", VacationTable.COLUMN_VACATION_ID + "=" + id + " and " + selection, selectionArgs);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // Observers are notified even when no row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsDeleted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int rowsUpdated = 0;
        switch (URI_MATCHER.match(uri)){
            case PATH_TOKEN:
                rowsUpdated = db.update("vacations", values, selection, selectionArgs);
                break;
            case PATH_FOR_ID_TOKEN:
                String id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)){
                    rowsUpdated = db.update("vacations", values, VacationTable.COLUMN_VACATION_ID + "=" + id, null);
                }else {
                    rowsUpdated = db.update("vacations", values, VacationTable.COLUMN_VACATION_ID + "=" + id + " and " + selection, selectionArgs);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // Observers are notified even when no row was updated.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsUpdated;
    }

    /**
     * An id above zero is treated as an existing row and updated by its id URI; an id of zero or
     * below inserts a new row.
     */
    public static void save(Context context, Vacation v) {
        if (v.getVacationId() > 0){
            Uri uri = Uri.withAppendedPath(VacationsContentProvider.CONTENT_URI, String.valueOf(v.getVacationId()));
            context.getContentResolver().update(uri, v.getContentValues(), null, null);
        }else {
            context.getContentResolver().insert(VacationsContentProvider.CONTENT_URI, v.getContentValues());
        }
    }

    /**
     * The id is put into the URI as is: for a negative id, "-1" fails the "#" match and the
     * provider throws IllegalArgumentException.
     */
    public static void delete(Context context, Vacation v) {
        Uri uri = Uri.withAppendedPath(VacationsContentProvider.CONTENT_URI, String.valueOf(v.getVacationId()));
        context.getContentResolver().delete(uri, null, null);
    }

    /**
     * Removes public rows of every year, not just one.
     */
    public static void deletePublic(Context context) {
        context.getContentResolver().delete(VacationsContentProvider.CONTENT_URI,
                "type = 'public'", null);
    }

    /**
     * Only public rows lying wholly inside the year are removed; a span that crosses a year
     * boundary is kept.
     */
    public static void deletePublicForYear(Context context, int year) {
        context.getContentResolver().delete(VacationsContentProvider.CONTENT_URI,
                "type = 'public' AND dateFrom >= ? AND dateTo <= ?",
                new String[]{CalendarHelper.getFormattedFirstDateOfTheYear(year),
                        CalendarHelper.getFormattedLastDayOfTheYear(year)});
    }

    /**
     * Returns rows whose start and end both lie inside the year, ordered by start ascending with
     * the higher id first on ties. The list is empty when the cursor is null or holds no rows.
     */
    public static ArrayList<Vacation> getAllForSpecificYear(Context ctx, int year){
        ArrayList<Vacation> vacations = new ArrayList<>();
        Cursor cursor = ctx.getContentResolver().
                query(VacationsContentProvider.CONTENT_URI, null,
                        "dateFrom >= ? AND dateTo <= ?",
                        new String[]{CalendarHelper.getFormattedFirstDateOfTheYear(year),
                        CalendarHelper.getFormattedLastDayOfTheYear(year)}, "dateFrom ASC, id DESC");
        // The finally block closes the cursor even if Vacation.fromCursor throws.
        if (cursor != null){
            try {
                while (cursor.moveToNext()){
                    vacations.add(Vacation.fromCursor(cursor));
                }
            } finally {
                cursor.close();
            }
        }
        return vacations;
    }

    /**
     * In SQL, "type != 'public'" is NULL for rows whose type is NULL, so those rows are left out
     * as well.
     */
    public static ArrayList<Vacation> getPrivateForSpecificYear(Context ctx, int year){
        ArrayList<Vacation> vacations = new ArrayList<>();
        Cursor cursor = ctx.getContentResolver().
                query(VacationsContentProvider.CONTENT_URI, null,
                        "type != 'public' AND dateFrom >= ? AND dateTo <= ?",
                        new String[]{CalendarHelper.getFormattedFirstDateOfTheYear(year),
                                CalendarHelper.getFormattedLastDayOfTheYear(year)},
                        "dateFrom ASC, id DESC");
        if (cursor != null){
            try {
                while (cursor.moveToNext()){
                    vacations.add(Vacation.fromCursor(cursor));
                }
            } finally {
                cursor.close();
            }
        }
        return vacations;
    }

    /**
     * No type filter is applied, so a public row with onDemand = 1 is returned too.
     */
    public static ArrayList<Vacation> getOnDemandForSpecificYear(Context ctx, int year){
        ArrayList<Vacation> vacations = new ArrayList<>();
        Cursor cursor = ctx.getContentResolver().
                query(VacationsContentProvider.CONTENT_URI, null,
                        "onDemand = 1 AND dateFrom >= ? AND dateTo <= ?",
                        new String[]{CalendarHelper.getFormattedFirstDateOfTheYear(year),
                                CalendarHelper.getFormattedLastDayOfTheYear(year)},
                        "dateFrom DESC, id DESC");
        if (cursor != null){
            try {
                while (cursor.moveToNext()){
                    vacations.add(Vacation.fromCursor(cursor));
                }
            } finally {
                cursor.close();
            }
        }
        return vacations;
    }

    public static ArrayList<Vacation> getPublicForSpecificYear(Context ctx, int year){
        ArrayList<Vacation> vacations = new ArrayList<>();
        // Binding "public" as an argument filters the same way as the literal used in the other
        // queries.
        Cursor cursor = ctx.getContentResolver().
                query(VacationsContentProvider.CONTENT_URI, null,
                        "type = ? AND dateFrom >= ? AND dateTo <= ?",
                        new String[]{"public",
                        CalendarHelper.getFormattedFirstDateOfTheYear(year),
                        CalendarHelper.getFormattedLastDayOfTheYear(year)},
                        "dateFrom DESC, id DESC");
        if (cursor != null){
            try {
                while (cursor.moveToNext()){
                    vacations.add(Vacation.fromCursor(cursor));
                }
            } finally {
                cursor.close();
            }
        }
        return vacations;
    }

    /**
     * Each qualifying private vacation is expanded into its dates. Overlapping vacations add the
     * same date twice, and the size then counts it twice.
     */
    public static ArrayList<Date> getBookedDates(Context context, boolean includeWeekends, boolean onlyVacation, int year, boolean excludePublicHolidays) {
        ArrayList<Vacation> privateVacation = getPrivateForSpecificYear(context, year);
        ArrayList<Date> days = new ArrayList<>();
        for (Vacation v : privateVacation){
            // When onlyVacation is true, rows whose type fails VacationType.isVacation add no
            // dates.
            if (onlyVacation) {
                if (VacationType.isVacation(v.getType())) {
                    days.addAll(CalendarHelper.getDatesBetween(context, v.getDateFrom(), v.getDateTo(), includeWeekends));
                }
            }else {
                days.addAll(CalendarHelper.getDatesBetween(context, v.getDateFrom(), v.getDateTo(), includeWeekends));
            }
        }
        if (excludePublicHolidays){
            // removeAll drops every copy of a date whose Date.equals matches a public-holiday
            // date, which needs identical getTime values.
            days.removeAll(getPublicHolidaysDates(context, year));
        }
        return days;
    }

    public static ArrayList<Date> getBookedDatesOnDemand(Context context, boolean includeWeekends, int year) {
        ArrayList<Vacation> privateOnDemand = getOnDemandForSpecificYear(context, year);
        ArrayList<Date> days = new ArrayList<>();
        for (Vacation v : privateOnDemand){
            days.addAll(CalendarHelper.getDatesBetween(context, v.getDateFrom(), v.getDateTo(), includeWeekends));
        }
        return days;
    }

    public static ArrayList<Date> getPublicHolidaysDates(Context context, int year) {
        ArrayList<Vacation> publicVacation = getPublicForSpecificYear(context, year);
        ArrayList<Date> days = new ArrayList<>();
        for (Vacation v : publicVacation){
            // Weekends are always included, so every day of a holiday span is listed.
            days.addAll(CalendarHelper.getDatesBetween(context, v.getDateFrom(), v.getDateTo(), true));
        }
        return days;
    }

    public static int getUsedDays(Context context, int year) {
        YearlyPreferences preferences = new YearlyPreferences(context, year);
        // Public holidays are left in the count only when the preference includes them. For
        // example, 5 booked days with 1 holiday give 4 when holidays are excluded.
        return getBookedDates(context, preferences.includeWeekends(), true, year, !preferences.includeHolidays()).size();
    }

    public static int getAvailableDays(Context context, int year) {
        YearlyPreferences preferences = new YearlyPreferences(context, year);
        // Allowance plus carried-over days minus used days, for example 26 + 3 − 10 = 19. The
        // result goes negative when more days are booked than allowed.
        return preferences.getAllDays() + preferences.getOverdueDays() - getUsedDays(context, year);
    }

    /**
     * Returns those input dates that are already booked by private vacations of any type, counting
     * weekends and leaving public holidays out. The method mutates and returns the caller's list.
     */
    public static ArrayList<Date> findDuplicatedDates(Context context, ArrayList<Date> dates, int year) {
        ArrayList<Date> incorrectDates = new ArrayList<>(dates);
        // The copy minus the booked dates leaves the unbooked ones. Removing those from the
        // original keeps only booked dates: for input [1,2,3] with booked [2], the copy becomes
        // [1,3] and dates becomes [2].
        incorrectDates.removeAll(VacationsContentProvider.getBookedDates(context, true, false, year, true));
        dates.removeAll(incorrectDates);
        return dates;
    }

    public static int getAvailableDaysOnDemand(Context context, int year) {
        YearlyPreferences preferences = new YearlyPreferences(context, year);
        boolean includeWeekends = preferences.includeWeekends();
        int onDemandDays = preferences.getOnDemandDays();
        ArrayList<Date> onDemandDaysTaken = getBookedDatesOnDemand(context, includeWeekends, year);
        ArrayList<Date> incorrectDates = new ArrayList<>(onDemandDaysTaken);
        // Copies of on-demand dates that fall on public holidays are removed so they are not
        // charged. For an allowance of 4 and on-demand dates [a,b,c] with b a holiday, the result
        // is 4 − 2 = 2.
        incorrectDates.removeAll(VacationsContentProvider.getPublicHolidaysDates(context, year));
        onDemandDays -= incorrectDates.size();
        return onDemandDays;
    }

    /**
     * Selects private rows whose span covers the date, start ≤ date ≤ end, and returns the last
     * one read, or null if none match. With no sort order the query does not fix which overlapping
     * row comes last.
     */
    public static Vacation getVacationForSpecificDay(Context context, Date date) {
        ArrayList<Vacation> vacations = new ArrayList<>();
        Cursor cursor = context.getContentResolver().
                query(VacationsContentProvider.CONTENT_URI, null,
                        "type != 'public' AND dateFrom <= ? AND dateTo >= ?",
                        new String[]{CalendarHelper.getStringFromDate(date),
                                CalendarHelper.getStringFromDate(date)}, null);
        if (cursor != null){
            try {
                while (cursor.moveToNext()){
                    vacations.add(Vacation.fromCursor(cursor));
                }
            } finally {
                cursor.close();
            }
        }
        if (vacations.isEmpty()){
            return null;
        }else {
            return vacations.get(vacations.size() - 1);
        }
    }

    public static Vacation getPublicForSpecificDay(Context context, Date date) {
        ArrayList<Vacation> vacations = new ArrayList<>();
        Cursor cursor = context.getContentResolver().
                query(VacationsContentProvider.CONTENT_URI, null,
                        "type == 'public' AND dateFrom <= ? AND dateTo >= ?",
                        new String[]{CalendarHelper.getStringFromDate(date),
                                CalendarHelper.getStringFromDate(date)}, null);
        if (cursor != null){
            try {
                while (cursor.moveToNext()){
                    vacations.add(Vacation.fromCursor(cursor));
                }
            } finally {
                cursor.close();
            }
        }
        if (vacations.isEmpty()){
            return null;
        }else {
            return vacations.get(vacations.size() - 1);
        }
    }

    /**
     * Runs a raw query on its own helper instead of going through the ContentResolver. It returns
     * distinct year strings in no guaranteed order, since the query has no ORDER BY.
     */
    public static ArrayList<String> getUsedYears(Context context) {
        ArrayList<String> years = new ArrayList<>();
        MySQLiteHelper helper = new MySQLiteHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.rawQuery(QUERY_USED_YEARS, new String[0]);
        if (cursor != null){
            try {
                while (cursor.moveToNext()){
                    // "year" is the alias defined in QUERY_USED_YEARS.
                    years.add(cursor.getString(cursor.getColumnIndex("year")));
                }
            } finally {
                cursor.close();
            }
        }
        // Closes only the helper opened in this method; the static dbHelper stays open.
        helper.close();
        return years;
    }

}
