/*
 * Holds what one inventory query found in two maps keyed by SKU, one of SkuDetails and one of
 * Purchases. IabHelper fills them through the package-private add methods before handing the
 * Inventory over, and a second entry for a SKU replaces the first. getAllOwnedSkus returns a new
 * list, so changing it leaves the map alone.
 */
package com.brilavan.framework.iap;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What one inventory query found: the owned purchases and the details of the SKUs asked for.
 */
public class Inventory
{
    private Map<String, SkuDetails> mSkuMap = new LinkedHashMap<String, SkuDetails>();
    private Map<String, Purchase> mPurchaseMap = new LinkedHashMap<String, Purchase>();

    public boolean hasDetails(String sku)
    {
        return mSkuMap.containsKey(sku);
    }

    public SkuDetails getSkuDetails(String sku)
    {
        return mSkuMap.get(sku);
    }

    public Purchase getPurchase(String sku)
    {
        return mPurchaseMap.get(sku);
    }

    public List<String> getAllOwnedSkus()
    {
        return new ArrayList<String>(mPurchaseMap.keySet());
    }

    void addSkuDetails(SkuDetails details)
    {
        mSkuMap.put(details.getSku(), details);
    }

    void addPurchase(Purchase purchase)
    {
        mPurchaseMap.put(purchase.getSku(), purchase);
    }
}
