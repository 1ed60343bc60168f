/*
 * Exports one year's private vacations to a semicolon-separated CSV in the given directory, named
 * after the current timestamp. A header of localized column titles comes first, then one row per
 * vacation: running number, localized type name, from and to dates, used days, description (quoted
 * when needed) and the on-demand flag. Importer.fromCsv reads these columns back by position, so
 * their order must stay in step with it. Returns the file, or null after an IOException.
 */
package pl.elsano.vacationcalendar.util;

import android.annotation.SuppressLint;
import android.content.Context;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import pl.elsano.vacationcalendar.Config;
import pl.elsano.vacationcalendar.R;
import pl.elsano.vacationcalendar.dao.Vacation;
import pl.elsano.vacationcalendar.dao.VacationType;
import pl.elsano.vacationcalendar.providers.VacationsContentProvider;

public class Exporter {

    private Context context = null;

    public Exporter(Context context){
        this.context = context;
    }

    public File toCsv(int year, String path) {
        @SuppressLint("SimpleDateFormat") DateFormat dateformat =
                new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Config.LOCALE_PL);
        // The file name follows "yyyy-MM-dd-HH-mm-ss.csv", so its resolution is one second.
        File file = new File(path + "/" + dateformat.format(Calendar.getInstance().getTime()) + ".csv");
        try {

            FileWriter fileWriter = new FileWriter(file);
            BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
            // The header separates titles with "; " (with a space), while data rows use a bare
            // ";".
            bufferedWriter.write(String.format(Config.LOCALE_PL, "%s; %s; %s; %s; %s; %s; %s\n",
                    context.getString(R.string.number),
                    context.getString(R.string.vacation_type),
                    context.getString(R.string.vacation_from),
                    context.getString(R.string.vacation_to),
                    context.getString(R.string.days),
                    context.getString(R.string.description),
                    context.getString(R.string.on_demand)));

            ArrayList<Vacation> vacations = VacationsContentProvider.getPrivateForSpecificYear(context, year);

            for (int i = 0; i < vacations.size(); i++) {
                Vacation vacation = vacations.get(i);
                // Row numbers start at 1.
                bufferedWriter.write(""+(i+1));
                bufferedWriter.write(";");
                // The stored type key is written as its localized name; Importer maps that name
                // back to the key.
                bufferedWriter.write(VacationType.getTypesMap(context).get(vacation.getType()));
                bufferedWriter.write(";");
                bufferedWriter.write(CalendarHelper.getStringFromDate(vacation.getDateFrom()));
                bufferedWriter.write(";");
                bufferedWriter.write(CalendarHelper.getStringFromDate(vacation.getDateTo()));
                bufferedWriter.write(";");
                // The days column is recomputed from the current weekend and holiday settings, not
                // read from the vacation.
                bufferedWriter.write("" +
                        CalendarHelper.getUsedDays(context, vacation.getDateFrom(), vacation.getDateTo()));
                bufferedWriter.write(";");
                String description = vacation.getDescription();
                // A description containing a semicolon, a quote, CR or LF is wrapped in quotes
                // with inner quotes doubled, e.g. a;"b" becomes "a;""b"""; (?s) lets the dot cross
                // line breaks so multi-line text is matched.
                if (description.matches("(?s).*[;\"\r\n].*")) {
                    description = "\"" + description.replace("\"", "\"\"") + "\"";
                }
                bufferedWriter.write(description);
                bufferedWriter.write(";");
                bufferedWriter.write(String.valueOf(vacation.isOnDemand()));
                bufferedWriter.write(";");
                // Every row ends with ";" before the newline, leaving an empty last column.
                bufferedWriter.write("\n");
            }
            // Closing flushes the buffer; if an IOException happens earlier, the partly written
            // file stays on disk and null is returned.
            bufferedWriter.close();
            return file;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
