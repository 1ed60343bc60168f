/*
 * Opens the app's SQLite database, "vacations.db" at version 2, and hands table creation and
 * upgrades to VacationTable.
 */
package pl.elsano.vacationcalendar.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MySQLiteHelper extends SQLiteOpenHelper
{
    public static final String DATABASE_NAME = "vacations.db";
    /**
     * Version 2 added the onDemand column (VacationTable.onUpgrade).
     */
    public static final int DATABASE_VERSION = 2;

    public MySQLiteHelper(Context context)
    {
        // A null cursor factory selects the default; a stored database with an older version goes
        // through onUpgrade when next opened.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        VacationTable.onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        VacationTable.onUpgrade(db, oldVersion, newVersion);
    }
}
