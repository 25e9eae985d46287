/*
 * Parses one purchase's JSON for its order id, SKU and token and keeps the raw JSON and signature
 * as given. A malformed JSON string makes the constructor throw JSONException, which IabHelper
 * reports as a bad response.
 */
package com.brilavan.framework.iap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store reports it: its data JSON (orderId, productId, purchaseToken, ...) and
 * the store's signature of that JSON.
 */
public class Purchase
{
    String mItemType;
    String mOrderId;
    String mSku;
    String mToken;
    String mOriginalJson;
    String mSignature;

    public Purchase(String itemType, String json, String signature) throws JSONException
    {
        mItemType = itemType;
        mOriginalJson = json;
        mSignature = signature;
        JSONObject o = new JSONObject(json);
        // optString gives an empty string for a missing key, so a purchase without a token still
        // builds, with "" as its token.
        mOrderId = o.optString("orderId");
        mSku = o.optString("productId");
        mToken = o.optString("purchaseToken");
    }

    public String getSku()
    {
        return mSku;
    }

    public String getToken()
    {
        return mToken;
    }

    public String getOriginalJson()
    {
        return mOriginalJson;
    }

    public String getSignature()
    {
        return mSignature;
    }

    @Override
    public String toString()
    {
        return "Purchase(" + mItemType + "): " + mOriginalJson;
    }
}
