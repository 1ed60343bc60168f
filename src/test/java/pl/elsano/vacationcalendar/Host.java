package pl.elsano.vacationcalendar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.function.BooleanSupplier;

import pl.elsano.vacationcalendar.dao.Vacation;
import pl.elsano.vacationcalendar.util.CalendarHelper;
import standin.BillingService;
import standin.HolidayService;

/**
 * What the host gives the app, as the start sets it up: the billing stand-in behind
 * PurchaseHelper's intent and the holiday service on 127.0.0.1 behind the importer's setting.
 */
public class Host {
    public static final int YEAR = CalendarHelper.getCurrentYear();
    private static HolidayService holidayService;

    public static BillingService start() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        BillingService billing = new BillingService(app);
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", BillingService.class.getName()), billing);
        if (holidayService == null) {
            holidayService = new HolidayService();
        }
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("holidayServiceUrl", holidayService.url()).commit();
        return billing;
    }

    /** A day of the given year, at midnight as the app stores days. */
    public static Date day(int year, int month, int dayOfMonth) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month - 1, dayOfMonth);
        return cal.getTime();
    }

    /** The first Monday of a month: from it, a week's weekend days are known in any year. */
    public static Date monday(int year, int month) {
        Date day = day(year, month, 1);
        while (day.getDay() != 1) {
            day = plus(day, 1);
        }
        return day;
    }

    public static Date plus(Date date, int days) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DATE, days);
        return cal.getTime();
    }

    public static Vacation record(String type, Date from, Date to, String description, boolean onDemand) {
        Vacation vacation = new Vacation(from, to, type, description, 1, onDemand);
        vacation.save(RuntimeEnvironment.getApplication());
        return vacation;
    }

    /** Runs the main looper until the condition holds, as replies from other threads arrive. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
    }
}
