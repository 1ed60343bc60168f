/*
 * Defines the string keys for absence categories and builds their display labels. Each label is
 * read from default shared preferences under "label_" plus the key, falling back to a string
 * resource, so a name the user saved in CategoriesDialog overrides the built-in one. getTypesMap
 * keeps a fixed insertion order, and getList turns that map into VacationType objects in the same
 * order. PUBLIC has a constant but is not added to the map.
 */
package pl.elsano.vacationcalendar.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import pl.elsano.vacationcalendar.R;

public class VacationType
{

    /**
     * These keys are the values stored in the type column, and SummaryDialog also uses them as
     * view id names, so renaming one needs a matching view id.
     */
    public static final String VACATION = "vacation";
    public static final String SICK = "sick";
    public static final String DELEGATION = "delegation";
    public static final String CHILDCARE = "childcare";
    public static final String REMOTE_WORK = "remote_work";
    public static final String SPECIAL = "special";
    public static final String UNPAID = "unpaid";
    public static final String EXTRA = "extra";
    public static final String PUBLIC = "public";
    private String name;
    private String description;


    public VacationType(String name, String description)
    {
        this.description = description;
        this.name = name;

    }

    public String getName()
    {
        return name;
    }

    public String getDescription()
    {
        return description;
    }

    /**
     * Returns the label rather than the key, so any widget that renders items through toString
     * shows the user-facing name.
     */
    @Override
    public String toString()
    {
        return description;
    }

    /**
     * Builds a fresh map on each call, so labels reflect the preferences at the moment of the
     * call.
     */
    public static Map<String, String> getTypesMap(Context context)
    {
        Resources resources = context.getResources();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // LinkedHashMap keeps the order of the puts below, which decides the order of getList and
        // of any list built from it.
        Map<String, String> types = new LinkedHashMap<>();

        types.put(VacationType.VACATION, preferences.getString("label_vacation", resources.getString(R.string.vacation)));
        types.put(VacationType.SICK, preferences.getString("label_sick", resources.getString(R.string.sick)));
        types.put(VacationType.DELEGATION, preferences.getString("label_delegation", resources.getString(R.string.delegation)));
        types.put(VacationType.CHILDCARE, preferences.getString("label_childcare", resources.getString(R.string.childcare)));
        types.put(VacationType.REMOTE_WORK, preferences.getString("label_remote_work", resources.getString(R.string.remote_work)));
        types.put(VacationType.SPECIAL, preferences.getString("label_special", resources.getString(R.string.special)));
        types.put(VacationType.UNPAID, preferences.getString("label_unpaid", resources.getString(R.string.unpaid)));
        types.put(VacationType.EXTRA, preferences.getString("label_extra", resources.getString(R.string.extra)));

        return types;
    }

    /**
     * Produces one VacationType per map entry: the key becomes name and the label becomes
     * description.
     */
    public static ArrayList<VacationType> getList(Context context)
    {
        ArrayList<VacationType> list = new ArrayList<>();
        Map<String, String> types = VacationType.getTypesMap(context);
        for (Map.Entry<String, String> type : types.entrySet())
        {
            String name = type.getKey();
            String description = type.getValue();
            list.add(new VacationType(name, description));
        }
        return list;
    }

    public boolean isVacation()
    {
        return name.equals(VACATION);
    }

    /**
     * The argument must be non-null, because equals is called on it.
     */
    public static boolean isVacation(String string)
    {
        return string.equals(VACATION);
    }

}
