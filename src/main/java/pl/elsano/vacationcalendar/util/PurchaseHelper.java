/*
 * Wraps the platform's in-app billing service (IInAppBillingService, API version 3) for a single
 * product. The constructor starts binding, and the connection callback fills mService later, so
 * checkLicensee, buyLicensee and consumeProduct depend on the binding having completed;
 * unbindService releases it. checkLicensee looks for the product among owned purchases;
 * buyLicensee launches the purchase flow, whose result reaches the activity with request code
 * RC_BUY.
 */
package pl.elsano.vacationcalendar.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

public class PurchaseHelper {
    private Activity activity;

    /**
     * Null until onServiceConnected runs and again after the service disconnects.
     */
    private IInAppBillingService mService;
    private static final String MY_SKU = "public_holidays_calendar";

    /**
     * Request code passed to startIntentSenderForResult so the activity can recognise the purchase
     * result.
     */
    public static final int RC_BUY = 62456;
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    private static final String ITEM_TYPE_IN_APP = "inapp";

    /**
     * ServiceConnection callbacks are delivered on the main thread.
     */
    private ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
        }
    };

    public PurchaseHelper(Activity activity) {
        this.activity = activity;

        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Restricting the intent to the store's package makes the bind reach only that package's
        // billing service.
        serviceIntent.setPackage("com.android.vending");
        activity.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    }

    public void unbindService() {
        if (mServiceConn != null) {
            activity.unbindService(mServiceConn);
        }
    }

    /**
     * Waits until mService is set; because onServiceConnected runs on the main thread, this must
     * be called from another thread.
     */
    public boolean checkLicensee() {
        while(mService == null);
        Log.d("VacationCalendar","Checking donation purchase...");
        Bundle ownedItems = null;
        try {
            // A null continuation token asks for the first page of owned in-app items; a
            // RemoteException leaves ownedItems null, and the method then returns false.
            ownedItems = mService.getPurchases(3, activity.getPackageName(), ITEM_TYPE_IN_APP, null);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        if(ownedItems == null) {
            return false;
        }

        // With response code 0 the item, data and signature lists are filled and parallel by
        // index.
        int response = ownedItems.getInt(RESPONSE_CODE);
        if (response == BILLING_RESPONSE_RESULT_OK) {
            ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
            ArrayList<String>  purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String>  signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            String continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");


            // Returns true at the first owned item whose SKU equals MY_SKU; otherwise false.
            for (int i = 0; i < purchaseDataList.size(); ++i) {
                String purchaseData = purchaseDataList.get(i);
                String signature = signatureList.get(i);
                String sku = ownedSkus.get(i);
                if(sku.equals(MY_SKU))
                {
                    Log.d("VacationCalendar", "Product bought before: " + purchaseData);
                    return true;
                }
            }
        }

        return false;
    }


    public void buyLicensee(String countryValue, String subregionValue) {
        try {
            // The developer payload is the country and subregion joined with "|", e.g. "C|R"; a
            // null service or missing bundle throws NullPointerException, which is caught and
            // logged.
            Bundle buyIntentBundle = mService.getBuyIntent(3, activity.getPackageName(),
                    MY_SKU, ITEM_TYPE_IN_APP, TextUtils.join("|", new String[]{countryValue, subregionValue}));
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
            // The purchase screen is launched only when the response code is OK.
            if (buyIntentBundle.getInt(RESPONSE_CODE) == BILLING_RESPONSE_RESULT_OK) {
                activity.startIntentSenderForResult(pendingIntent.getIntentSender(), RC_BUY,
                        new Intent(), 0, 0, 0);
            }
        } catch (IntentSender.SendIntentException | RemoteException | NullPointerException e){
            Log.e("VacationCalendar", "Error while buying product: " + e.getMessage());
            e.printStackTrace();
        }

    }

    public void consumeProduct(String purchaseToken) {
        try {
            // Consuming a purchase token makes the product purchasable again.
            mService.consumePurchase(3, activity.getPackageName(), purchaseToken);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
