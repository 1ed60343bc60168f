/*
 * Read-only holder for one public holiday: a PublicHolidayDate with its local-language and English
 * names, exposed only through getters, with no setters.
 */
package pl.elsano.vacationcalendar.dao;

public class PublicHoliday
{

    private PublicHolidayDate date;

    private String localName;

    private String englishName;

    public PublicHolidayDate getDate()
    {
        return date;
    }

    public String getLocalName()
    {
        return localName;
    }

    public String getEnglishName()
    {
        return englishName;
    }

}
