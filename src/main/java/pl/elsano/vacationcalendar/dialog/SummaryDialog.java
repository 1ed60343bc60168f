/*
 * Shows per-category day totals for one year. It fills the category labels from
 * VacationType.getTypesMap and sums CalendarHelper.getUsedDays over each vacation from
 * VacationsContentProvider.getPrivateForSpecificYear. Each total is written into the view whose id
 * name equals the category key. For the vacation category, the on-demand total is appended in
 * parentheses.
 */
package pl.elsano.vacationcalendar.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.grantland.widget.AutofitTextView;

import pl.elsano.vacationcalendar.R;
import pl.elsano.vacationcalendar.dao.Vacation;
import pl.elsano.vacationcalendar.dao.VacationType;
import pl.elsano.vacationcalendar.providers.VacationsContentProvider;
import pl.elsano.vacationcalendar.util.CalendarHelper;

public class SummaryDialog extends Dialog
{

    public SummaryDialog(Context context, int year)
    {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_summary);

        TextView closeBtn = findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dismiss();
            }
        });

        ArrayList<VacationType> list = VacationType.getList(context);
        Map<String, String> types = VacationType.getTypesMap(context);
        ((AutofitTextView) findViewById(R.id.unpaidLabel)).setText(types.get(VacationType.UNPAID));
        ((AutofitTextView) findViewById(R.id.specialLabel)).setText(types.get(VacationType.SPECIAL));
        ((AutofitTextView) findViewById(R.id.sickLabel)).setText(types.get(VacationType.SICK));
        ((AutofitTextView) findViewById(R.id.remoteWorkLabel)).setText(types.get(VacationType.REMOTE_WORK));
        ((AutofitTextView) findViewById(R.id.extraLabel)).setText(types.get(VacationType.EXTRA));
        ((AutofitTextView) findViewById(R.id.delegationLabel)).setText(types.get(VacationType.DELEGATION));
        ((AutofitTextView) findViewById(R.id.childcareLabel)).setText(types.get(VacationType.CHILDCARE));

        // Every key from getList starts at 0, so categories with no entries show 0 and the
        // additions below always find a value.
        Map<String, Integer> summary = new HashMap<>();
        for (VacationType type : list)
        {
            summary.put(type.getName(), 0);
        }

        int onDemand = 0;
        for (Vacation vacation : VacationsContentProvider.getPrivateForSpecificYear(context, year))
        {
            // Days are recomputed from the date range here, not taken from the stored days field.
            int days = CalendarHelper.getUsedDays(context, vacation.getDateFrom(), vacation.getDateTo());
            // The vacation's type must be one of the keys seeded above, because get on any other
            // key returns null and cannot be unboxed.
            summary.put(vacation.getType(), summary.get(vacation.getType()) + days);
            // Counts on-demand days from entries of any type, not only the vacation type.
            if(vacation.isOnDemand())
            {
                onDemand+=days;
            }
        }

        for (VacationType type : list)
        {
            // Resolves a key such as "remote_work" to the view id with that name. The layout must
            // define one for every key.
            int viewId = context.getResources().getIdentifier(type.getName(), "id", context.getPackageName());
            TextView view = findViewById(viewId);
            if(type.isVacation())
            {
                // With 12 vacation days, 4 of them on demand, this shows "12 (4)".
                view.setText(summary.get(type.getName()) + " (" + onDemand + ")");
            }
            else
            {
                // Appending "" passes text. setText with a bare int would treat the number as a
                // string resource id.
                view.setText(summary.get(type.getName()) + "");
            }
        }
    }
}
