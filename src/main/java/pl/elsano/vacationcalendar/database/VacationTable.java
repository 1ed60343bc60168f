/*
 * Holds the vacations table name, its column names, and the SQL to create the table and migrate
 * it. Both static methods take an open database and run their statement with execSQL.
 */
package pl.elsano.vacationcalendar.database;

import android.database.sqlite.SQLiteDatabase;

public class VacationTable
{
    public static final String TABLE_VACATIONS = "vacations";

    public static final String COLUMN_VACATION_ID = "id";
    public static final String COLUMN_DATE_FROM = "dateFrom";
    public static final String COLUMN_DATE_TO = "dateTo";
    public static final String COLUMN_CREATE_DATE = "createDate";
    public static final String COLUMN_DAYS = "days";
    public static final String COLUMN_DESCRIPTION = "description";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_ON_DEMAND = "onDemand";

    /**
     * Dates are declared datetime, but Vacation writes them as formatted text strings. onDemand is
     * already part of this schema, so fresh databases never need the upgrade statement.
     */
    private static final String DATABASE_CREATE_RECORDS =
            "create table "
                    + TABLE_VACATIONS
                    + "("
                    + COLUMN_VACATION_ID + " integer primary key autoincrement, "
                    + COLUMN_DATE_FROM + " datetime not null, "
                    + COLUMN_DATE_TO + " datetime not null, "
                    + COLUMN_CREATE_DATE + " datetime not null, "
                    + COLUMN_DAYS + " integer not null, "
                    + COLUMN_DESCRIPTION + " text, "
                    + COLUMN_TYPE + " text not null, "
                    + COLUMN_ON_DEMAND + " boolean not null"
                    + ");";

    /**
     * The default is required because SQLite cannot add a NOT NULL column without one. Existing
     * rows get false.
     */
    private static final String TABLE_VACATIONS_UPGRADE_1 =
            "ALTER TABLE " + TABLE_VACATIONS + " ADD COLUMN " +
                    COLUMN_ON_DEMAND + " boolean not null default false";

    public static void onCreate(SQLiteDatabase db)
    {
        db.execSQL(DATABASE_CREATE_RECORDS);
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Only an old version of 1 runs a migration, and newVersion is not consulted. Any other
        // old version leaves the table unchanged.
        switch (oldVersion)
        {
            case 1:
            {
                db.execSQL(TABLE_VACATIONS_UPGRADE_1);
            }
        }
    }
}
