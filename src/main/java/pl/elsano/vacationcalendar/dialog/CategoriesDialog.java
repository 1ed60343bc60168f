/*
 * Lets the user rename the seven non-vacation categories and stores the names in default shared
 * preferences under the same "label_" keys that VacationType.getTypesMap reads. The constructor
 * fills each field with the current label. Save writes only when PurchaseHelper.checkLicensee
 * returns true. Otherwise it calls buyLicensee and the dialog stays open. After a save, a
 * "categoriesSaved" broadcast is sent so other components can refresh.
 */
package pl.elsano.vacationcalendar.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import java.util.Map;

import pl.elsano.vacationcalendar.R;
import pl.elsano.vacationcalendar.dao.VacationType;
import pl.elsano.vacationcalendar.util.PurchaseHelper;

public class CategoriesDialog extends Dialog
{


    /**
     * Kept for resolving default strings in getLabel and for sending the broadcast.
     */
    private Context mContext;
    private PurchaseHelper mPurchaseHelper;
    private SharedPreferences preferences;
    private EditText childcareLabel;
    private EditText delegationLabel;
    private EditText extraLabel;
    private EditText remoteWorkLabel;
    private EditText sickLabel;
    private EditText specialLabel;
    private EditText unpaidLabel;


    public CategoriesDialog(Context context, PurchaseHelper purchaseHelper)
    {
        super(context);
        mContext = context;
        mPurchaseHelper = purchaseHelper;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Read once, so the fields show the labels as they were when the dialog was built.
        Map<String, String> types = VacationType.getTypesMap(context);
        // Must come before setContentView, since Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_categories);

        childcareLabel = findViewById(R.id.childcareLabel);
        childcareLabel.setText(types.get(VacationType.CHILDCARE));

        delegationLabel = findViewById(R.id.delegationLabel);
        delegationLabel.setText(types.get(VacationType.DELEGATION));

        extraLabel = findViewById(R.id.extraLabel);
        extraLabel.setText(types.get(VacationType.EXTRA));

        remoteWorkLabel = findViewById(R.id.remoteWorkLabel);
        remoteWorkLabel.setText(types.get(VacationType.REMOTE_WORK));

        sickLabel = findViewById(R.id.sickLabel);
        sickLabel.setText(types.get(VacationType.SICK));

        specialLabel = findViewById(R.id.specialLabel);
        specialLabel.setText(types.get(VacationType.SPECIAL));

        unpaidLabel = findViewById(R.id.unpaidLabel);
        unpaidLabel.setText(types.get(VacationType.UNPAID));


        findViewById(R.id.saveBtn).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Saving and dismissing happen only with a valid licence. Without one the typed
                // labels stay in the fields, unsaved.
                if (mPurchaseHelper.checkLicensee())
                {
                    saveCategories();
                    dismiss();
                } else
                {
                    mPurchaseHelper.buyLicensee(null, null);
                }
            }
        });
        findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dismiss();
            }
        });
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk asynchronously, so a
     * getTypesMap call right after this already sees the new labels.
     */
    private void saveCategories()
    {
        preferences
                .edit()
                .putString("label_childcare", getLabel(childcareLabel, R.string.childcare))
                .putString("label_delegation", getLabel(delegationLabel, R.string.delegation))
                .putString("label_extra", getLabel(extraLabel, R.string.extra))
                .putString("label_remote_work", getLabel(remoteWorkLabel, R.string.remote_work))
                .putString("label_sick", getLabel(sickLabel, R.string.sick))
                .putString("label_special", getLabel(specialLabel, R.string.special))
                .putString("label_unpaid", getLabel(unpaidLabel, R.string.unpaid))
                .apply();

        // The broadcast goes out after the edit is applied, so receivers that reload labels get
        // the new values.
        Intent intent = new Intent("categoriesSaved");
        mContext.sendBroadcast(intent);
    }

    /**
     * An empty field falls back to the default string. Commas and semicolons are then stripped,
     * even from the fallback, so "Home, office;" becomes "Home office". Whitespace-only input is
     * not empty and is kept. Input made only of commas or semicolons ends up as an empty string.
     */
    private String getLabel(EditText item, int defaultString)
    {
        String label = item.getText().toString();
        if (label.isEmpty())
        {
            label = mContext.getResources().getString(defaultString);
        }
        label = label.replace(",", "").replace(";", "");
        return label;
    }
}
