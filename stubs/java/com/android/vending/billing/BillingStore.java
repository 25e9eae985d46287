/*
 * Stand-in for Google Play's in-app billing service (the store behind IInAppBillingService). It
 * sells in-app items from a catalogue that its caller fills, and nothing is ever paid here: a SKU
 * becomes owned only through pay(), which only tests call. Under Robolectric it is made reachable
 * for bindService with ShadowApplication#setComponentNameAndServiceForBindService.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingStore extends IInAppBillingService.Stub
{
    static final String TAG = "BillingStore";

    static final int RESULT_OK = 0;
    static final int RESULT_BILLING_UNAVAILABLE = 3;
    static final int RESULT_ITEM_UNAVAILABLE = 4;
    static final int RESULT_ITEM_NOT_OWNED = 8;

    private final Context mContext;

    /** SKU details as JSON, by SKU. */
    private final Map<String, String> mCatalogue = new LinkedHashMap<String, String>();

    /** Owned purchases by SKU: purchase data JSON, signature and token. */
    private final Map<String, String[]> mOwned = new LinkedHashMap<String, String[]>();

    private int mOrders = 0;

    public BillingStore(Context context)
    {
        mContext = context;
    }

    /** Puts an in-app item on sale, e.g. addSku("gems", "$0.99", 990000, "USD"). */
    public void addSku(String sku, String price, long priceMicros, String currency)
    {
        try
        {
            JSONObject details = new JSONObject();
            details.put("productId", sku);
            details.put("type", "inapp");
            details.put("price", price);
            details.put("price_amount_micros", priceMicros);
            details.put("price_currency_code", currency);
            mCatalogue.put(sku, details.toString());
        }
        catch (JSONException e)
        {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Marks the SKU paid (owned) and returns what the buy screen hands back for a paid purchase:
     * the data to deliver to the activity with RESULT_OK.
     */
    public Intent pay(String sku)
    {
        String token = UUID.randomUUID().toString();
        String json;
        try
        {
            // The purchase data lacks developerPayload, which the Play service copies in from the
            // getBuyIntent call.
            JSONObject data = new JSONObject();
            data.put("orderId", "GPA.0000-" + (++mOrders));
            data.put("packageName", mContext.getPackageName());
            data.put("productId", sku);
            data.put("purchaseTime", System.currentTimeMillis());
            data.put("purchaseState", 0);
            data.put("purchaseToken", token);
            json = data.toString();
        }
        catch (JSONException e)
        {
            throw new IllegalStateException(e);
        }
        String signature = sign(json);
        mOwned.put(sku, new String[] { json, signature, token });
        Log.i(TAG, "paid " + sku + ": " + json);

        Intent result = new Intent();
        result.putExtra("RESPONSE_CODE", RESULT_OK);
        result.putExtra("INAPP_PURCHASE_DATA", json);
        result.putExtra("INAPP_DATA_SIGNATURE", signature);
        return result;
    }

    /** A digest of the data stands in for the store's signature; nothing here checks it. */
    private static String sign(String json)
    {
        try
        {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(json.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type)
    {
        // apiVersion and packageName are ignored, and only "inapp" is granted here; the Play
        // service also answers RESULT_OK for "subs" where subscriptions are supported, and it
        // refuses API versions it lacks.
        return "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
    {
        ArrayList<String> details = new ArrayList<String>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST"))
        {
            if (mCatalogue.containsKey(sku))
                details.add(mCatalogue.get(sku));
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
    {
        Bundle result = new Bundle();
        // Only the catalogue is checked, so buying a SKU that is already owned still gives a buy
        // intent here, where the Play service answers 7 (item already owned).
        if (!mCatalogue.containsKey(sku))
        {
            Log.i(TAG, "not on sale: " + sku);
            result.putInt("RESPONSE_CODE", RESULT_ITEM_UNAVAILABLE);
            return result;
        }
        Intent buyScreen = new Intent("com.android.vending.billing.PURCHASE");
        buyScreen.setPackage("com.android.vending");
        buyScreen.putExtra("sku", sku);
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putParcelable("BUY_INTENT",
                PendingIntent.getActivity(mContext, 0, buyScreen, PendingIntent.FLAG_IMMUTABLE));
        return result;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
    {
        ArrayList<String> skus = new ArrayList<String>();
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        // Type and continuationToken are ignored, so every owned SKU comes back in one page
        // whatever type is asked; the Play service filters by type and pages with
        // INAPP_CONTINUATION_TOKEN.
        for (Map.Entry<String, String[]> owned : mOwned.entrySet())
        {
            skus.add(owned.getKey());
            data.add(owned.getValue()[0]);
            signatures.add(owned.getValue()[1]);
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return result;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken)
    {
        for (Map.Entry<String, String[]> owned : mOwned.entrySet())
        {
            if (owned.getValue()[2].equals(purchaseToken))
            {
                Log.i(TAG, "consumed " + owned.getKey());
                mOwned.remove(owned.getKey());
                return RESULT_OK;
            }
        }
        return RESULT_ITEM_NOT_OWNED;
    }
}
