/*
 * Keeps the binding to the billing service and the state every call depends on. startSetup binds,
 * and its connection callback sets mService and, when in-app billing is supported, mSetupDone;
 * losing the connection or calling dispose clears both. Queries, buys and consumes call the
 * service on the caller's thread and check mSetupDone first. A purchase spans two calls:
 * launchPurchaseFlow saves its request code and listener, and handleActivityResult, fed from the
 * activity's onActivityResult, matches the buy screen's answer against them.
 */
package com.brilavan.framework.iap;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.brilavan.framework.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Talks to Google Play's in-app billing service (version 3) for in-app items. The service is bound
 * by startSetup; the other calls need setup to be done. Every result reaches its listener later,
 * posted to the main looper, never inside the call that asked for it.
 */
public class IabHelper
{
    static final String TAG = "[IabHelper]";

    /**
     * Every service call here passes version 3 and the in-app item type.
     */
    static final int API_VERSION = 3;
    static final String ITEM_TYPE_INAPP = "inapp";

    // Response codes of the billing service
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    // Response codes of the helper itself
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_ERROR = -1008;

    // Keys of the service's bundles and of the purchase result
    static final String RESPONSE_CODE = "RESPONSE_CODE";
    static final String DETAILS_LIST = "DETAILS_LIST";
    static final String ITEM_ID_LIST = "ITEM_ID_LIST";
    static final String BUY_INTENT = "BUY_INTENT";
    static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    static final String INAPP_DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";

    public interface OnIabSetupFinishedListener
    {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener
    {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener
    {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener
    {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private Context mContext;
    /**
     * Bound to the main looper, not the creating thread, so listeners run on the main thread
     * whichever thread made the call.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog = false;
    /**
     * True only between a connection that answered 0 to isBillingSupported and the next disconnect
     * or dispose.
     */
    private boolean mSetupDone = false;
    private ServiceConnection mServiceConn;
    private IInAppBillingService mService;

    /**
     * The purchase whose buy screen is open: its request code and listener (null when none is).
     */
    private int mRequestCode;
    /**
     * Non-null exactly while a buy screen is waiting for its answer; handleActivityResult uses it
     * as that flag.
     */
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context context)
    {
        mContext = context;
    }

    public void enableDebugLogging(boolean enable)
    {
        mDebugLog = enable;
    }

    public boolean isSetupDone()
    {
        return mSetupDone;
    }

    /**
     * Binds the billing service. Once it is connected and supports in-app billing, setup is done
     * and the listener hears success; without the service or its support it hears
     * BILLING_UNAVAILABLE.
     */
    public void startSetup(final OnIabSetupFinishedListener listener)
    {
        logDebug("binding the billing service");
        mServiceConn = new ServiceConnection()
        {
            public void onServiceConnected(ComponentName name, IBinder service)
            {
                // asInterface gives null for a null binder; the check below then leaves the answer
                // at BILLING_UNAVAILABLE.
                mService = IInAppBillingService.Stub.asInterface(service);
                // The default also stands when isBillingSupported throws, so a RemoteException is
                // reported as billing unavailable.
                int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
                if (mService != null)
                {
                    try
                    {
                        response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    }
                    catch (RemoteException e)
                    {
                        Logger.error(TAG + " isBillingSupported: " + e);
                    }
                }
                if (response == BILLING_RESPONSE_RESULT_OK)
                {
                    mSetupDone = true;
                    finishSetup(listener, new IabResult(response, "Setup successful"));
                }
                else
                {
                    // Any other answer is reported as code 3 with the real one only in the
                    // message: an answer of 2 gives response 3 and "Billing unavailable (response
                    // 2)".
                    finishSetup(listener, new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            "Billing unavailable (response " + response + ")"));
                }
            }

            public void onServiceDisconnected(ComponentName name)
            {
                logDebug("billing service disconnected");
                // After a disconnect, calls see setup as not done; mServiceConn is kept, so
                // dispose still unbinds it.
                mSetupDone = false;
                mService = null;
            }
        };

        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Naming the package makes the intent explicit, which bindService requires on Android 5.0
        // and later.
        intent.setPackage("com.android.vending");
        // If binding cannot start, no connection callback will come, so the failure is reported
        // here.
        if (!mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE))
        {
            finishSetup(listener, new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service is not available"));
        }
    }

    private void finishSetup(final OnIabSetupFinishedListener listener, final IabResult result)
    {
        logDebug("setup finished: " + result);
        // Posted, so even the early failure at bindService reaches the listener only after
        // startSetup returns.
        mHandler.post(new Runnable()
        {
            public void run()
            {
                listener.onIabSetupFinished(result);
            }
        });
    }

    /**
     * Unbinds the service; results not yet delivered are dropped.
     */
    public void dispose()
    {
        logDebug("disposing");
        mSetupDone = false;
        if (mServiceConn != null)
        {
            mContext.unbindService(mServiceConn);
        }
        mServiceConn = null;
        mService = null;
        mPurchaseListener = null;
        // A null token removes every pending runnable of this handler, setup, query, purchase and
        // consume answers alike.
        mHandler.removeCallbacksAndMessages(null);
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener)
    {
        // Owned purchases only, without SKU details.
        queryInventoryAsync(false, null, listener);
    }

    /**
     * Fills an Inventory with the owned in-app purchases and, if querySkuDetails, the details of
     * moreSkus. Throws IllegalStateException while setup is not done; the listener is then not
     * called.
     */
    public void queryInventoryAsync(boolean querySkuDetails,
                                    List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener)
    {
        if (!mSetupDone)
        {
            throw new IllegalStateException("IAB helper is not set up, can't query inventory");
        }
        // A fresh Inventory per query, so nothing from an earlier query carries over.
        Inventory inv = new Inventory();
        IabResult result;
        try
        {
            result = queryPurchases(inv);
            // Details are asked for only after the owned items came back fine, the flag is set and
            // the list has entries; (true, empty list) ends with the purchases alone and success.
            if (result.isSuccess() && querySkuDetails && moreSkus != null && moreSkus.size() > 0)
            {
                result = querySkuDetails(moreSkus, inv);
            }
        }
        catch (RemoteException e)
        {
            result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while querying inventory: " + e);
        }
        catch (JSONException e)
        {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Bad inventory data: " + e.getMessage());
        }

        logDebug("inventory query finished: " + result);
        final IabResult finalResult = result;
        // On any failure the listener gets null rather than a half-filled inventory, even when
        // purchases were read before the details call failed.
        final Inventory finalInv = result.isSuccess() ? inv : null;
        mHandler.post(new Runnable()
        {
            public void run()
            {
                listener.onQueryInventoryFinished(finalResult, finalInv);
            }
        });
    }

    private IabResult queryPurchases(Inventory inv) throws RemoteException, JSONException
    {
        // The null continuation token asks for the first page of owned items.
        Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
        // A bundle without RESPONSE_CODE reads as 0 here and so counts as success.
        int response = owned.getInt(RESPONSE_CODE);
        if (response != BILLING_RESPONSE_RESULT_OK)
        {
            return new IabResult(response, "Error getting owned items");
        }
        ArrayList<String> data = owned.getStringArrayList(INAPP_PURCHASE_DATA_LIST);
        ArrayList<String> signatures = owned.getStringArrayList(INAPP_DATA_SIGNATURE_LIST);
        // The two lists run in parallel, signature i for purchase i; the Inventory keys them by
        // SKU, so a later entry for the same SKU replaces an earlier one.
        for (int i = 0; i < data.size(); ++i)
        {
            inv.addPurchase(new Purchase(ITEM_TYPE_INAPP, data.get(i), signatures.get(i)));
        }
        return new IabResult(response, "Inventory refresh successful");
    }

    private IabResult querySkuDetails(List<String> skus, Inventory inv) throws RemoteException, JSONException
    {
        Bundle query = new Bundle();
        // putStringArrayList takes an ArrayList, so any List from the caller is copied into one.
        query.putStringArrayList(ITEM_ID_LIST, new ArrayList<String>(skus));
        Bundle details = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
        int response = details.getInt(RESPONSE_CODE);
        if (response != BILLING_RESPONSE_RESULT_OK)
        {
            return new IabResult(response, "Error getting SKU details");
        }
        // Only SKUs the service describes get an entry; hasDetails tells the caller which ones
        // did.
        for (String json : details.getStringArrayList(DETAILS_LIST))
        {
            inv.addSkuDetails(new SkuDetails(json));
        }
        return new IabResult(response, "Inventory refresh successful");
    }

    /**
     * Asks the service for a buy intent and starts its buy screen for result under requestCode;
     * handleActivityResult then finishes the purchase. If no buy screen can be shown the listener
     * hears why.
     */
    public void launchPurchaseFlow(Activity act,
                                   String sku,
                                   int requestCode,
                                   OnIabPurchaseFinishedListener listener,
                                   String extraData)
    {
        logDebug("launching purchase flow for " + sku);
        if (!mSetupDone)
        {
            // Before setup the answer is BILLING_UNAVAILABLE, posted like any other, rather than
            // the exception queryInventoryAsync throws.
            finishPurchase(listener, new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "IAB helper is not set up, can't buy " + sku), null);
            return;
        }
        try
        {
            // extraData goes to the service as the developer payload of this purchase.
            Bundle buy = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = buy.getInt(RESPONSE_CODE);
            if (response != BILLING_RESPONSE_RESULT_OK)
            {
                finishPurchase(listener, new IabResult(response, "Unable to buy " + sku), null);
                return;
            }
            PendingIntent pendingIntent = buy.getParcelable(BUY_INTENT);
            // Saved before the screen starts, so handleActivityResult can match its answer to this
            // request; a second launch overwrites the first one's code and listener.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            // The fill-in intent is empty and all flag arguments are 0, so the buy intent is sent
            // as the service built it.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        }
        catch (RemoteException e)
        {
            // getBuyIntent threw before anything was saved, so no purchase is left waiting.
            finishPurchase(listener, new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while buying " + sku), null);
        }
        catch (IntentSender.SendIntentException e)
        {
            // The listener was already saved; clearing it keeps a later result under the same
            // request code from being taken as this purchase's.
            mPurchaseListener = null;
            finishPurchase(listener, new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to show the buy screen for " + sku), null);
        }
    }

    /**
     * Takes the result of the buy screen started under the purchase's request code and returns
     * false for any other. RESULT_OK with response 0 gives the Purchase; RESULT_CANCELED gives
     * IABHELPER_USER_CANCELLED; anything else is a failure.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Both must match: with no buy screen waiting, or under another code, the result is left
        // for the activity's other handlers.
        if (mPurchaseListener == null || requestCode != mRequestCode)
        {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before any answer is posted, so a repeated result under the same code is not
        // taken twice.
        mPurchaseListener = null;

        // A missing RESPONSE_CODE extra counts as 0, while missing data altogether gives -1002;
        // RESULT_OK with null data therefore lands in the last branch as a bad response.
        int response = data != null ? data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK) : IABHELPER_BAD_RESPONSE;
        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK)
        {
            try
            {
                Purchase purchase = new Purchase(ITEM_TYPE_INAPP,
                        data.getStringExtra(INAPP_PURCHASE_DATA),
                        data.getStringExtra(INAPP_DATA_SIGNATURE));
                finishPurchase(listener, new IabResult(response, "Success"), purchase);
            }
            catch (JSONException e)
            {
                finishPurchase(listener, new IabResult(IABHELPER_BAD_RESPONSE, "Bad purchase data: " + e.getMessage()), null);
            }
        }
        else if (resultCode == Activity.RESULT_CANCELED)
        {
            // Cancellation is checked by result code only, so a cancelled screen is reported as
            // user cancelled whatever its response extra says.
            finishPurchase(listener, new IabResult(IABHELPER_USER_CANCELLED, "User cancelled"), null);
        }
        else
        {
            // A failure that still carries response 0 is turned into -1002 so the listener never
            // sees a success code; RESULT_OK with response 6 keeps 6, and an unknown result code
            // with no RESPONSE_CODE extra gives -1002.
            finishPurchase(listener, new IabResult(response == BILLING_RESPONSE_RESULT_OK ? IABHELPER_BAD_RESPONSE : response,
                    "Purchase failed (result code " + resultCode + ")"), null);
        }
        return true;
    }

    private void finishPurchase(final OnIabPurchaseFinishedListener listener,
                                final IabResult result,
                                final Purchase purchase)
    {
        logDebug("purchase finished: " + result);
        mHandler.post(new Runnable()
        {
            public void run()
            {
                listener.onIabPurchaseFinished(result, purchase);
            }
        });
    }

    /**
     * Consumes the purchase by its token, so its SKU is no longer owned; the listener hears the
     * purchase and the result.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
    {
        IabResult result;
        // Unlike the query, consuming before setup does not throw: the listener still gets
        // BILLING_UNAVAILABLE.
        if (!mSetupDone)
        {
            result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "IAB helper is not set up, can't consume");
        }
        else
        {
            try
            {
                // The token is the purchaseToken field of the purchase data, or an empty string
                // when the JSON had none.
                int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
                result = new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK ? "Consumed " : "Error consuming ")
                        + purchase.getSku());
            }
            catch (RemoteException e)
            {
                result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming " + purchase.getSku());
            }
        }

        logDebug("consume finished: " + result);
        final IabResult finalResult = result;
        mHandler.post(new Runnable()
        {
            public void run()
            {
                listener.onConsumeFinished(purchase, finalResult);
            }
        });
    }

    private void logDebug(String message)
    {
        // Only debug lines depend on this flag; the RemoteException in setup is logged as an error
        // regardless.
        if (mDebugLog)
        {
            Logger.debug(TAG + " " + message);
        }
    }
}
