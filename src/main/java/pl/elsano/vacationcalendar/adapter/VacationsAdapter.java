/*
 * Supplies list rows for a list of Vacation records. Each row shows the type label, the date range
 * as dd-MM-yyyy, a used-days count, an optional description and an on-demand marker. Delete asks
 * for confirmation through DeleteConfirmDialog, deletes the record on confirm and broadcasts
 * "recordDeleted". Edit starts AddRecordActivity with the record under "vacationToEdit".
 */
package pl.elsano.vacationcalendar.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import pl.elsano.vacationcalendar.Config;
import pl.elsano.vacationcalendar.R;
import pl.elsano.vacationcalendar.activity.AddRecordActivity;
import pl.elsano.vacationcalendar.dao.Vacation;
import pl.elsano.vacationcalendar.dao.VacationType;
import pl.elsano.vacationcalendar.dialog.DeleteConfirmDialog;
import pl.elsano.vacationcalendar.listener.ConfirmListener;
import pl.elsano.vacationcalendar.util.CalendarHelper;

public class VacationsAdapter extends BaseAdapter {
    private Context ctx;
    /**
     * Kept as given; counts and positions are read from this list on every call.
     */
    private ArrayList<Vacation> records;

    public VacationsAdapter(Context context, ArrayList<Vacation> records) {
        ctx = context;
        this.records = records;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids are not stable across changes to the list.
        return position;
    }

    @Override
    public View getView(int position, View v, final ViewGroup parent) {
        final Vacation record = records.get(position);

        // Recycled rows are reused, so every field below is set on every call.
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.row_record, parent, false);
        }

        final SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Config.LOCALE_PL);
        ((TextView) v.findViewById(R.id.type)).setText(VacationType.getTypesMap(ctx).get(record.getType()));
        ((TextView) v.findViewById(R.id.dates)).setText(String.format("%s - %s", sdf.format(record.getDateFrom()), sdf.format(record.getDateTo())));
        ((TextView) v.findViewById(R.id.usedDays))
                .setText(String.format(Config.LOCALE_PL, "%s %d", ctx.getString(R.string.used_days), CalendarHelper.getUsedDays(ctx, record.getDateFrom(), record.getDateTo())));

        TextView tv = v.findViewById(R.id.description);
        // Both branches set visibility, because a recycled row may still carry the state of the
        // record it showed before.
        if (record.getDescription().isEmpty()) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setVisibility(View.VISIBLE);
            tv.setText(record.getDescription());
        }

        tv = v.findViewById(R.id.onDemand);
        tv.setVisibility((record.isOnDemand()) ? View.VISIBLE : View.GONE);

        ImageButton ib = v.findViewById(R.id.deleteBtn);
        // Listeners are rebound on each call so that they capture this position's record, not the
        // one the recycled view showed before.
        ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ConfirmListener confirmListener = new ConfirmListener() {
                    @Override
                    public void onConfirmed() {
                        // Deletes and then broadcasts; this adapter does not remove the record
                        // from its list, so the row stays until the list is rebuilt elsewhere.
                        record.delete(ctx);
                        Intent broadcastIntent = new Intent("recordDeleted");
                        ctx.sendBroadcast(broadcastIntent);
                    }

                    @Override
                    public void onCanceled() {
                    }
                };
                DeleteConfirmDialog dialog = new DeleteConfirmDialog(ctx, confirmListener);
                dialog.show();
            }
        });

        ImageButton btn = v.findViewById(R.id.editBtn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ctx, AddRecordActivity.class);
                // Passes the whole record as an intent extra, which requires Vacation to be
                // Serializable or Parcelable.
                intent.putExtra("vacationToEdit", record);
                ctx.startActivity(intent);
            }
        });

        return v;
    }
}
