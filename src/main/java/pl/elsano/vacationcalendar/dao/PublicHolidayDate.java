package pl.elsano.vacationcalendar.dao;

/**
 * The date of a PublicHoliday as the holiday service sends it; month counts from 1.
 */
public class PublicHolidayDate
{

    private int day;

    private int month;

    private int year;

    public int getDay()
    {
        return day;
    }

    public int getMonth()
    {
        return month;
    }

    public int getYear()
    {
        return year;
    }

}
