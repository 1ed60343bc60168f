/*
 * Dialog without a title that asks to confirm a delete and passes the answer to the caller's
 * ConfirmListener.
 */
package pl.elsano.vacationcalendar.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import pl.elsano.vacationcalendar.R;
import pl.elsano.vacationcalendar.listener.ConfirmListener;

/**
 * Asks whether to delete; each button tells the listener and closes the dialog.
 */
public class DeleteConfirmDialog extends Dialog
{

    public DeleteConfirmDialog(Context context, final ConfirmListener listener)
    {
        super(context);
        // Must come before setContentView, because requesting a window feature after content is
        // added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_delete_confirm);

        findViewById(R.id.confirmBtn).setOnClickListener(view -> {
            listener.onConfirmed();
            dismiss();
        });
        findViewById(R.id.cancelBtn).setOnClickListener(view -> {
            listener.onCanceled();
            dismiss();
        });
    }
}
