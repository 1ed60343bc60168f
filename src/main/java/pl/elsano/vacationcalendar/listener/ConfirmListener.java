/*
 * Two-method callback that reports whether an action was confirmed or canceled.
 */
package pl.elsano.vacationcalendar.listener;

public interface ConfirmListener {
    void onConfirmed();
    void onCanceled();
}
