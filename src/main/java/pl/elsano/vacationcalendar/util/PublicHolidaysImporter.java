/*
 * Fetches public holidays from a web service and stores each as a one-day Vacation of type
 * "public". getHolidaysForCountry removes all public entries and requests every year from
 * CalendarHelper.getAvailableYears; getHolidaysForNextYear removes and re-requests only next year,
 * using the country and region saved in preferences. Requests run asynchronously through
 * HttpRequestTask, so saving and the "holidaysImported" broadcast happen after the public method
 * has returned, once per successful response.
 */
package pl.elsano.vacationcalendar.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.apptakk.http_request.HttpRequest;
import com.apptakk.http_request.HttpRequestTask;
import com.apptakk.http_request.HttpResponse;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;

import pl.elsano.vacationcalendar.Functions;
import pl.elsano.vacationcalendar.R;
import pl.elsano.vacationcalendar.dao.PublicHoliday;
import pl.elsano.vacationcalendar.dao.Vacation;
import pl.elsano.vacationcalendar.providers.VacationsContentProvider;

public class PublicHolidaysImporter {

    private Context context;
    private SharedPreferences sharedPreferences;

    public PublicHolidaysImporter(Context context){
        this.context = context;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void getHolidaysForNextYear(){
        String country = sharedPreferences.getString("country", null);
        String subregion = sharedPreferences.getString("state", null);

        int currentYear = CalendarHelper.getCurrentYear();
        int nextYear = currentYear + 1;
        // Next year's old entries are removed before the request starts and are replaced only if a
        // 200 response with valid JSON arrives.
        deletePublicHolidaysForYear(nextYear);
        getHolidaysData(String.valueOf(nextYear), country, subregion);
    }

    public void getHolidaysForCountry(String country, String subregion) {
        // Without a network nothing is deleted; only a toast is shown.
        if (Functions.isNetworkAvailable(context)) {
            deletePublicHolidays();

            String[] availableYears = CalendarHelper.getAvailableYears(context);
            // One request per year; each response saves and broadcasts on its own.
            for(String availableYear : availableYears) {
                getHolidaysData(availableYear, country, subregion);
            }
        } else {
            Toast.makeText(context, R.string.no_internet_connection, Toast.LENGTH_LONG).show();
        }
    }

    public void deletePublicHolidays() {
        VacationsContentProvider.deletePublic(context);
    }

    public void deletePublicHolidaysForYear(int year) {
        VacationsContentProvider.deletePublicForYear(context, year);
    }

    private void getHolidaysData(String year, String country, String subregion) {
        // With no country configured no request is made.
        if (country == null) return;

        // The parameters are appended directly to the base URL, so that setting must end in "?" or
        // "&"; example query: "action=getPublicHolidaysForYear&year=Y&country=C&region=R".
        String params = "action=getPublicHolidaysForYear&" +
                "year=" + year + "&" +
                "country=" + country;
        if(subregion != null && !subregion.isEmpty()) {
            params += "&region=" + subregion;
        }

        // The service's address is a setting, so that it can point at another server.
        String url = sharedPreferences.getString("holidayServiceUrl", "https://kayaposoft.com/enrico/json/v1.0/?");
        HttpRequest req = new HttpRequest(url + params, "GET", null);
        new HttpRequestTask(req, new HttpRequest.Handler() {
            @Override
            public void response(HttpResponse response) {
                // Responses other than 200 are dropped without saving or broadcasting.
                if (response.code == 200) {
                    Log.d("VacationCalendar", response.body);
                    saveHolidays(response.body);
                }
            }
        }).execute();
    }

    private void saveHolidays(String body) {
        // TypeToken keeps the generic list type so Gson builds PublicHoliday objects; malformed
        // JSON returns without saving or broadcasting.
        Type listType = new TypeToken<ArrayList<PublicHoliday>>(){}.getType();
        ArrayList<PublicHoliday> holidays;
        try {
            holidays = new Gson().fromJson(body, listType);
        } catch (JsonSyntaxException e) {
            return;
        }

        // One Calendar is reused and only day, month and year are set, so each holiday's time of
        // day is the moment saveHolidays ran.
        Calendar cal = Calendar.getInstance();
        for (PublicHoliday holiday : holidays) {
            cal.set(Calendar.DAY_OF_MONTH, holiday.getDate().getDay());
            // The subtraction converts the holiday's 1-based month to Calendar's 0-based month, so
            // month 5 becomes Calendar.MAY.
            cal.set(Calendar.MONTH, holiday.getDate().getMonth() - 1);
            cal.set(Calendar.YEAR, holiday.getDate().getYear());
            // Start and end are the same day, the local name becomes the description, the day
            // count is 1 and the entry is not on demand.
            Vacation vacation = new Vacation(
                    cal.getTime(),
                    cal.getTime(),
                    "public",
                    holiday.getLocalName(),
                    1,
                    false
            );
            VacationsContentProvider.save(context, vacation);
        }
        Intent intent = new Intent("holidaysImported");
        context.sendBroadcast(intent);
    }
}
