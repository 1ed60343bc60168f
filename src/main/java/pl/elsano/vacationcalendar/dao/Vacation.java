/*
 * Models one absence entry and converts it to and from rows of the vacations table.
 * getContentValues formats the dates as strings for writing, and fromCursor parses them back with
 * the same two static formatters, so the read and write formats always match. save and delete pass
 * the object itself to VacationsContentProvider. The range bounds keep only the day, while the
 * creation time keeps seconds.
 */
package pl.elsano.vacationcalendar.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import pl.elsano.vacationcalendar.Config;
import pl.elsano.vacationcalendar.database.VacationTable;
import pl.elsano.vacationcalendar.providers.VacationsContentProvider;

public class Vacation implements Serializable
{

    /**
     * Used only for createDate, in both getContentValues and fromCursor.
     */
    static SimpleDateFormat fullDateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Config.LOCALE_PL);

    /**
     * Used for dateFrom and dateTo, so any time of day on those Dates is dropped when written and
     * comes back as midnight after parsing.
     */
    static SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Config.LOCALE_PL);

    /**
     * Stays 0 for objects built with the short constructor, and getContentValues relies on that to
     * leave the id column out.
     */
    private int vacationId;

    private Date dateFrom;

    private Date dateTo;

    private Date createDate;

    private String type;

    private String description;

    /**
     * Stored exactly as given. The setters below change the dates without recomputing this count.
     */
    private int days;

    private boolean onDemand;

    public Vacation(int vacationId, Date dateFrom, Date dateTo, Date createDate, String type, String description, int days, boolean onDemand)
    {

        this.vacationId = vacationId;
        this.dateFrom = dateFrom;
        this.dateTo = dateTo;
        this.createDate = createDate;
        this.type = type;
        this.description = description;
        this.days = days;
        this.onDemand = onDemand;
    }

    /**
     * Constructor for a new entry: vacationId is left at 0 and createDate is set to the current
     * moment.
     */
    public Vacation(Date dateFrom, Date dateTo, String type, String description, int days, boolean onDemand)
    {
        this.dateFrom = dateFrom;
        this.dateTo = dateTo;
        this.createDate = new Date();
        this.type = type;
        this.description = description;
        this.days = days;
        this.onDemand = onDemand;
    }

    public ContentValues getContentValues()
    {
        ContentValues values = new ContentValues();
        values.put(VacationTable.COLUMN_CREATE_DATE, fullDateFormatter.format(this.createDate));
        values.put(VacationTable.COLUMN_DATE_FROM, dateFormatter.format(this.dateFrom));
        values.put(VacationTable.COLUMN_DATE_TO, dateFormatter.format(this.dateTo));
        values.put(VacationTable.COLUMN_DESCRIPTION, this.description);
        values.put(VacationTable.COLUMN_DAYS, this.days);
        values.put(VacationTable.COLUMN_TYPE, this.type);
        values.put(VacationTable.COLUMN_ON_DEMAND, this.onDemand);

        // Only a positive id is written, so a new entry (id 0) omits the column and the
        // autoincrement primary key in VacationTable assigns one.
        if (this.vacationId > 0)
        {
            values.put(VacationTable.COLUMN_VACATION_ID, this.vacationId);
        }

        return values;
    }

    /**
     * Expects the cursor to be positioned on a row that has every column of VacationTable. The
     * onDemand flag is read as an integer, where any value above 0 counts as true.
     */
    public static Vacation fromCursor(Cursor cursor)
    {
        int vacationId = cursor.getInt(cursor.getColumnIndex(VacationTable.COLUMN_VACATION_ID));
        String description = cursor.getString(cursor.getColumnIndex(VacationTable.COLUMN_DESCRIPTION));
        String type = cursor.getString(cursor.getColumnIndex(VacationTable.COLUMN_TYPE));
        String dateFrom = cursor.getString(cursor.getColumnIndex(VacationTable.COLUMN_DATE_FROM));
        String dateTo = cursor.getString(cursor.getColumnIndex(VacationTable.COLUMN_DATE_TO));
        String createDate = cursor.getString(cursor.getColumnIndex(VacationTable.COLUMN_CREATE_DATE));
        int days = cursor.getInt(cursor.getColumnIndex(VacationTable.COLUMN_DAYS));
        boolean onDemand = (cursor.getInt(cursor.getColumnIndex(VacationTable.COLUMN_ON_DEMAND)) > 0);

        Date tempDateFrom = null;
        Date tempDateTo = null;
        Date tempCreateDate = null;

        // Parsing runs dateTo, then dateFrom, then createDate. The first ParseException stops the
        // sequence, so a bad dateTo leaves all three null, and the object is still built with
        // whatever parsed before the failure.
        try
        {
            tempDateTo = dateFormatter.parse(dateTo);
            tempDateFrom = dateFormatter.parse(dateFrom);
            tempCreateDate = fullDateFormatter.parse(createDate);
        } catch (ParseException e)
        {
            e.printStackTrace();
        }

        return new Vacation(vacationId, tempDateFrom, tempDateTo, tempCreateDate, type, description, days, onDemand);
    }

    /**
     * Persistence is delegated to the provider, which receives this whole object.
     */
    public void save(Context context)
    {
        VacationsContentProvider.save(context, this);
    }

    public void delete(Context context)
    {
        VacationsContentProvider.delete(context, this);
    }

    public int getDays()
    {
        return days;
    }

    public String getType()
    {
        return type;
    }

    public String getDescription()
    {
        return description;
    }

    public Date getDateFrom()
    {
        return dateFrom;
    }

    public Date getDateTo()
    {
        return dateTo;
    }

    public int getVacationId()
    {
        return vacationId;
    }

    public Date getCreateDate()
    {
        return createDate;
    }

    public boolean isOnDemand()
    {
        return onDemand;
    }

    /**
     * These setters change only the fields. Nothing is written to the database until save is
     * called.
     */
    public void setDateTo(Date dateTo)
    {
        this.dateTo = dateTo;
    }

    public void setDateFrom(Date dateFrom)
    {
        this.dateFrom = dateFrom;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public void setOnDemand(boolean onDemand)
    {
        this.onDemand = onDemand;
    }
}
