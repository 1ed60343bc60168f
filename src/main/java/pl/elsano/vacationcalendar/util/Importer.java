/*
 * Imports vacations from a semicolon-separated CSV in Exporter's layout: the header row is skipped
 * and every later row becomes a Vacation saved through VacationsContentProvider. Any exception
 * shows an error toast and stops the import, while rows already saved stay saved. On success it
 * broadcasts "recordDeleted" so listeners reload, then shows a success toast.
 */
package pl.elsano.vacationcalendar.util;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.opencsv.CSVParser;
import com.opencsv.CSVParserBuilder;
import com.opencsv.CSVReader;
import com.opencsv.CSVReaderBuilder;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Map;

import pl.elsano.vacationcalendar.R;
import pl.elsano.vacationcalendar.dao.Vacation;
import pl.elsano.vacationcalendar.dao.VacationType;
import pl.elsano.vacationcalendar.providers.VacationsContentProvider;

public class Importer {

    private Context context = null;

    public Importer(Context context){
        this.context = context;
    }

    public void fromCsv(String path) {
        CSVReader reader = null;
        try {
            File file = new File(path);
            // The escape character is disabled so backslashes in descriptions stay literal; quoted
            // fields with doubled quotes, as Exporter writes them, are still unquoted by the
            // parser's default quote handling.
            CSVParser parser = new CSVParserBuilder().withSeparator(';').withEscapeChar(CSVParser.NULL_CHARACTER).build();
            reader = new CSVReaderBuilder(new FileReader(file)).withCSVParser(parser).build();
            String[] nextLine;
            boolean first = true;
            while ((nextLine = reader.readNext()) != null) {
                if(first){
                    first = false;
                    continue;
                }
                // Columns are used by position: 1 type name, 2 from date, 3 to date, 4 days, 5
                // description, 6 on-demand; column 0 and the trailing empty column are ignored. A
                // row with fewer than seven fields or a non-numeric day count throws and ends up
                // in the catch; an unparsable date becomes null.
                Vacation vacation = new Vacation(CalendarHelper.getDateFromString(nextLine[2]),
                        CalendarHelper.getDateFromString(nextLine[3]),
                        getVacationType(context, nextLine[1]),
                        nextLine[5],
                        Integer.parseInt(nextLine[4]),
                        Boolean.parseBoolean(nextLine[6]));

                VacationsContentProvider.save(context, vacation);
            }
            reader.close();
        } catch(Exception e){
            Toast.makeText(context, R.string.error_import, Toast.LENGTH_LONG).show();
            e.printStackTrace();
            try {
                if (reader != null) reader.close();
            } catch (IOException ignored) {
            }
            return;
        }
        Intent intent = new Intent("recordDeleted");
        context.sendBroadcast(intent);
        Toast.makeText(context, R.string.success_import, Toast.LENGTH_LONG).show();
    }

    /**
     * Reverse lookup from localized type name to its key by exact match; a name from another
     * language or an unknown type falls back to "vacation".
     */
    private static String getVacationType(Context context, String localName) {
        for (Map.Entry<String, String> entry : VacationType.getTypesMap(context).entrySet()) {
            if(localName.equals(entry.getValue()))
                return entry.getKey();
        }

        return "vacation";
    }
}
