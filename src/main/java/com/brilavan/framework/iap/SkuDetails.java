package com.brilavan.framework.iap;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The store's details of one SKU, read from its JSON.
 */
public class SkuDetails
{
    private String mSku;
    private String mPrice;
    private long mPriceMicros;
    private String mCurrency;

    public SkuDetails(String json) throws JSONException
    {
        JSONObject o = new JSONObject(json);
        mSku = o.optString("productId");
        mPrice = o.optString("price");
        mPriceMicros = o.optLong("price_amount_micros");
        mCurrency = o.optString("price_currency_code");
    }

    public String getSku()
    {
        return mSku;
    }

    /** The localized price, e.g. "$0.99". */
    public String getPrice()
    {
        return mPrice;
    }

    /** The price as a decimal amount: 990000 micros give "0.99". */
    public String getAmount()
    {
        return BigDecimal.valueOf(mPriceMicros, 6).stripTrailingZeros().toPlainString();
    }

    /** The ISO 4217 currency code, e.g. "USD". */
    public String getCurrency()
    {
        return mCurrency;
    }
}
