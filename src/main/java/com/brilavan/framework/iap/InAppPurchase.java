/*
 * Front end for in-app purchases. The constructor chooses a PaymentSystem from a type code and
 * stores itself in the static mInstance. Each instance method forwards to mPaymentSystem; when
 * there is none, it logs and returns false or the no-payment-system status. The static on*
 * callbacks send payment results to native code through mInstance, so they need an instance that
 * has been constructed and not yet destroyed. The class also keeps a product catalog parsed from
 * JSON for lookups, and checks price-query lists before passing them on.
 */
package com.brilavan.framework.iap;

import android.content.Intent;

import com.brilavan.framework.BaseActivity;
import com.brilavan.framework.Logger;
import com.brilavan.framework.Preferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class InAppPurchase
{
    private static String TAG = "[InAppPurchase]";

    private BaseActivity mActivity;
    private Preferences mPrefs;
    private PaymentSystem mPaymentSystem;

    public static final String productTypeConsumable = "consumable";
    public static final String productTypeNonconsumable = "nonconsumable";

    /**
     * Set by the most recent constructor, so a later instance replaces an earlier one as the
     * target of the static callbacks.
     */
    private static InAppPurchase mInstance;

    /**
     * An inner, non-static class, so each instance needs an enclosing InAppPurchase. Here,
     * instances are created only by setProductsList.
     */
    public class ProductInfo
    {
        public String productId;
        public String type;

        public boolean isConsumable()
        {
            // The match is exact, so only the string "consumable" gives true. Entries from
            // setProductsList never have a null or empty type.
            return type.equals(productTypeConsumable);
        }
    }

    private List<ProductInfo> mProductsList;

    public InAppPurchase(
            BaseActivity activity,
            Preferences prefs,
            int paymentSystem)
    {
        // Starts as an empty list, not null, so getProductInfo works before any catalog is set.
        mProductsList = new ArrayList<ProductInfo>();

        mInstance = this;
        Logger.info("[InAppPurchase] init");
        mActivity = activity;
        mPrefs = prefs;
        mPaymentSystem = null;
        // Any other code leaves mPaymentSystem null, and every forwarding method then takes its
        // "no active payment system" branch.
        if (paymentSystem == PaymentSystem.payment_system_type_google_play)
        {
            mPaymentSystem = new PaymentSystemGooglePlay(activity, this);
            Logger.info(TAG + " set GOOGLEPLAY as primary purchase system");
        }
        if (mPaymentSystem == null)
        {
            Logger.info(TAG + " wrong primary purchase system");
        }
    }

    public boolean start()
    {
        boolean result = false;
        if (mPaymentSystem == null)
        {
            Logger.error(TAG + " start error: no active payment system");
        }
        else
        {
            result = mPaymentSystem.start();
        }
        return result;
    }

    public void stop()
    {
        if (mPaymentSystem == null)
        {
            Logger.error(TAG + " stop error: no active payment system");
        }
        else
        {
            mPaymentSystem.stop();
        }
    }

    public void destroy()
    {
        if (mPaymentSystem == null)
        {
            Logger.error(TAG + " destroy error: no active payment system");
        }
        else
        {
            // Both fields are cleared only on this path. Calling destroy with no payment system
            // leaves mInstance in place.
            mPaymentSystem.destroy();
            mPaymentSystem = null;
            mInstance = null;
        }
    }

    public void onUiCreated()
    {
        if (mPaymentSystem == null)
        {
            Logger.error(TAG + " stop error: no active payment system");
        }
        else
        {
            mPaymentSystem.onUiCreated();
        }
    }


    public boolean purchase(String productID)
    {
        boolean result = false;
        if (mPaymentSystem == null)
        {
            Logger.error(TAG + " unable to start purchase: no active payment system");
        }
        else
        {
            Logger.info(TAG + " start purchase: " + productID);
            result = mPaymentSystem.purchase(productID);
        }
        return result;
    }

    public boolean finishTransaction(String transaction)
    {
        boolean result = false;
        if (mPaymentSystem == null)
        {
            Logger.error(TAG + " unable to finish transaction: no active payment system");
        }
        else
        {
            Logger.info(TAG + " start finish transaction: " + transaction);
            result = mPaymentSystem.finishTransaction(transaction);
        }
        return result;
    }

    public boolean restorePurchases()
    {
        boolean result = false;
        if (mPaymentSystem == null)
        {
            Logger.error(TAG + " unable to restore purchases: no active payment system");
        }
        else
        {
            Logger.info(TAG + " restore purchases");
            result = mPaymentSystem.restorePurchases();
        }
        return result;
    }

    /**
     * Expects an object keyed by product id, such as {"p1":{"type":"consumable"}}. The list is
     * replaced before parsing, so on a parse error it keeps only the entries added before the
     * failure, and which those are depends on key iteration order.
     */
    public void setProductsList(String products)
    {
        Logger.info(TAG + " setProductList json: " + products);
        mProductsList = new ArrayList<ProductInfo>();
        try
        {
            JSONObject jObject = new JSONObject(products);

            Iterator<String> keys = jObject.keys();
            while (keys.hasNext())
            {
                String productId = keys.next();
                JSONObject jpInfo = (JSONObject) jObject.get(productId);
                String type = jpInfo.optString("type");
                // A missing or empty type aborts the rest of the parse through the catch below.
                if (type == null || type.length() == 0)
                    throw new JSONException("type is empty");

                ProductInfo pi = new ProductInfo();
                pi.productId = productId;
                pi.type = type;

                Logger.info(TAG + " setProductList add productId: " + pi.productId + " type: " + type);
                mProductsList.add(pi);
            }
        }
        catch (JSONException e)
        {
            Logger.error(TAG + " setProductList, parsing error: " + e.getMessage());
        }
    }

    /**
     * Returns the first entry whose id matches exactly. Returns null when there is no match or the
     * list is empty. JSON object keys are unique, so duplicate ids cannot come from
     * setProductsList.
     */
    public ProductInfo getProductInfo(String productId)
    {
        if (mProductsList == null || mProductsList.size() == 0)
        {
            Logger.info(TAG + " getProductInfo, mProductsList is empty");
            return null;
        }
        for (ProductInfo pi : mProductsList)
        {
            if (pi.productId.equals(productId))
            {
                return pi;
            }
        }
        return null;
    }

    public int isPurchaseAvailable()
    {
        // This status is returned when no payment system exists; otherwise the payment system's
        // own status is returned.
        int result = PaymentSystem.payment_system_status_no_payment_system;
        if (mPaymentSystem == null)
        {
            Logger.error(TAG + " unable to start purchase: no active payment system");
        }
        else
        {
            result = mPaymentSystem.isPurchaseAvailable();
            Logger.info(TAG + " purchase is available with status: " + result);
        }
        return result;
    }


    /**
     * Forwards activity results so the payment system can finish flows it started.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (mPaymentSystem == null)
        {
            Logger.error(TAG + " onActivityResult error: no active payment system");
        }
        else
        {
            mPaymentSystem.onActivityResult(requestCode, resultCode, data);
        }
    }

    public boolean isQueryPricesSupported()
    {
        boolean result = false;
        if (mPaymentSystem == null)
        {
            Logger.error(TAG + " isQueryPricesSupported: no active payment system");
        }
        else
        {
            result = mPaymentSystem.isQueryPricesSupported();
        }
        return result;
    }

    /**
     * Expects {"list":[...]} with product ids. Returns false for unparseable JSON, a missing
     * "list" array, or a list with no non-empty entries. For example, {"list":["a",""]} sends only
     * ["a"] to QueryPrices.
     */
    public boolean queryPrices(String jsonlist)
    {
        String[] items;
        boolean result = false;
        if (mPaymentSystem == null)
        {
            Logger.error(TAG + " getPrices: no active payment system");
        }
        else
        {
            Logger.info(TAG + " queryPrices json: " + jsonlist);
            JSONObject json;
            try
            {
                json = (JSONObject) new JSONTokener(jsonlist).nextValue();
            }
            catch (JSONException ex)
            {
                Logger.error(TAG + " queryPrices wrong json: " + ex.getMessage());
                return result;
            }

            JSONArray jason_arr = json.optJSONArray("list");
            if (jason_arr == null)
            {
                Logger.error(TAG + " queryPrices wrong json, array is empty");
            }
            else
            {
                ArrayList<String> list_result = new ArrayList<String>();
                for (int i = 0; i < jason_arr.length(); i++)
                {
                    String val = jason_arr.optString(i);
                    // optString gives an empty string for a null or missing element, so such
                    // entries are skipped and their index is logged.
                    if (val.length() == 0)
                    {
                        Logger.error(TAG + " product index is empty: " + i);
                        continue;
                    }
                    list_result.add(val);
                }
                if (list_result.size() == 0)
                {
                    Logger.error(TAG + " product list is empty");
                }
                else
                {
                    items = list_result.toArray(new String[0]);
                    result = mPaymentSystem.QueryPrices(items);
                }
            }
        }
        return result;
    }

    /**
     * The paymentSystem argument is not used here; the result goes to native code through the
     * current mInstance.
     */
    public static void onRestorePurchaseComplete(int paymentSystem,
                                                 String productID,
                                                 String transaction,
                                                 String version)
    {
        Logger.info(TAG + " complete restore purchase: " + productID + " with version: " + version);
        mInstance.nativeRestorePurchaseComplete(productID, transaction, version);
    }

    public static void onRestorePurchaseError(int paymentSystem, String productID, int error)
    {
        Logger.error(TAG + " fail restore purchase: " + productID);
        mInstance.nativeRestorePurchaseError(productID, error);
    }

    public static void onPurchaseComplete(int paymentSystem,
                                          String productID,
                                          String transaction,
                                          String version)
    {
        Logger.info(TAG + " complete purchase: " + productID + " with version: " + version);
        mInstance.nativePurchaseComplete(productID, transaction, version);
    }

    public static void onPurchaseError(int paymentSystem, String productID, int error)
    {
        Logger.error(TAG + " fail purchase: " + productID);
        // The int error code is widened to long for nativePurchaseError.
        mInstance.nativePurchaseError(productID, error);
    }

    public static void onLoadPriceComplete(HashMap<String, String> prices,
                                           HashMap<String, String> amounts,
                                           HashMap<String, String> currencies)
    {
        Logger.error(TAG + " onLoadPriceComplete");
        // The three maps are passed to native code as received.
        mInstance.nativeOnLoadPrices(prices, amounts, currencies);
    }

    public native void nativeQueryProductsList();

    private native void nativePurchaseComplete(String productID, String transaction, String version);

    private native void nativePurchaseError(String productID, long error);

    private native void nativeRestorePurchaseComplete(String productID, String transaction, String version);

    private native void nativeRestorePurchaseError(String productID, int error);

    private native void nativeOnLoadPrices(HashMap<String, String> prices,
                                           HashMap<String, String> amounts,
                                           HashMap<String, String> currencies);

}
