/*
 * Working replacement for the holiday web service that PublicHolidaysImporter calls: an HTTP
 * server on 127.0.0.1 that answers action=getPublicHolidaysForYear with year, country (the ISO
 * alpha-3 codes of Country.kt) and an optional region (its state codes) by the JSON list the
 * importer parses: date {day, month, year}, localName, englishName. The holidays are computed by
 * Jollyday. A request it can't answer gets an error object instead of a list.
 */
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import de.focus_shift.jollyday.core.Holiday;
import de.focus_shift.jollyday.core.HolidayManager;
import de.focus_shift.jollyday.core.ManagerParameters;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Year;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

public class HolidayService {
    private final HttpServer server;

    public HolidayService() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * The value for the importer's "holidayServiceUrl" setting: the importer appends its query.
     */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/?";
    }

    private void handle(HttpExchange exchange) throws IOException {
        Object answer;
        try {
            Map<String, String> query = new HashMap<>();
            for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                String[] keyValue = pair.split("=", 2);
                query.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
            }
            answer = holidays(query);
        } catch (RuntimeException e) {
            answer = Map.of("error", String.valueOf(e.getMessage()));
        }
        byte[] body = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static List<Map<String, Object>> holidays(Map<String, String> query) {
        if (!"getPublicHolidaysForYear".equals(query.get("action"))) {
            throw new IllegalArgumentException("Unknown action: " + query.get("action"));
        }
        int year = Integer.parseInt(query.get("year"));
        String country = null;
        for (String alpha2 : Locale.getISOCountries()) {
            if (new Locale("", alpha2).getISO3Country().equalsIgnoreCase(query.get("country"))) {
                country = alpha2;
            }
        }
        if (country == null) {
            throw new IllegalArgumentException("Unknown country: " + query.get("country"));
        }
        // The names in the country's own language, where Java knows one.
        Locale local = Locale.ENGLISH;
        for (Locale locale : Locale.getAvailableLocales()) {
            if (locale.getCountry().equals(country)) {
                local = locale;
                break;
            }
        }
        String region = query.get("region");
        HolidayManager manager = HolidayManager.getInstance(ManagerParameters.create(country.toLowerCase(Locale.ROOT)));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Holiday holiday : new TreeSet<>(region == null
                ? manager.getHolidays(Year.of(year))
                : manager.getHolidays(Year.of(year), region))) {
            Map<String, Object> date = new LinkedHashMap<>();
            date.put("day", holiday.getDate().getDayOfMonth());
            date.put("month", holiday.getDate().getMonthValue());
            date.put("year", holiday.getDate().getYear());
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("date", date);
            item.put("localName", holiday.getDescription(local));
            item.put("englishName", holiday.getDescription(Locale.ENGLISH));
            list.add(item);
        }
        return list;
    }
}
