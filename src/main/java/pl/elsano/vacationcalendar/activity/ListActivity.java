/*
 * Lists one year's records, from the intent's "selectedYear" or the current year, through a
 * VacationsAdapter over a VacationsContentProvider query. A receiver registered in onCreate and
 * removed in onDestroy rebuilds the list on each "recordSaved" or "recordDeleted" broadcast, so
 * edits and deletes made in other screens show at once.
 */
package pl.elsano.vacationcalendar.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import pl.elsano.vacationcalendar.adapter.VacationsAdapter;
import pl.elsano.vacationcalendar.providers.VacationsContentProvider;
import pl.elsano.vacationcalendar.util.CalendarHelper;

/**
 * The selected year's own records, public holidays left out.
 */
public class ListActivity extends AppCompatActivity {
    BroadcastReceiver bcr = null;
    ListView listView = null;
    int selectedYear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = new ListView(this);
        setContentView(listView);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        selectedYear = getIntent().getIntExtra("selectedYear", CalendarHelper.getCurrentYear());
        displayRecords();

        bcr = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                displayRecords();
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("recordDeleted");
        intentFilter.addAction("recordSaved");
        registerReceiver(bcr, intentFilter);
    }

    private void displayRecords() {
        // Each refresh runs a fresh query and sets a new adapter instead of changing the old one's
        // data.
        listView.setAdapter(new VacationsAdapter(this,
                VacationsContentProvider.getPrivateForSpecificYear(this, selectedYear)));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // Guarded because unregistering a receiver that was never registered throws.
        if (bcr != null) {
            unregisterReceiver(bcr);
        }
        super.onDestroy();
    }
}
