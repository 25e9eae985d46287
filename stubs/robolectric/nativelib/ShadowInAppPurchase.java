/*
 * Stand-in for the game's native library: the native callbacks of InAppPurchase (see
 * NativeLibrary). nativeQueryProductsList only records; the game answers it with setProductsList.
 */
package nativelib;

import com.brilavan.framework.iap.InAppPurchase;

import java.util.HashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(InAppPurchase.class)
public class ShadowInAppPurchase
{
    @Implementation
    protected void nativeQueryProductsList()
    {
        NativeLibrary.record("nativeQueryProductsList");
    }

    @Implementation
    protected void nativePurchaseComplete(String productID, String transaction, String version)
    {
        NativeLibrary.record("nativePurchaseComplete", productID, transaction, version);
    }

    @Implementation
    protected void nativePurchaseError(String productID, long error)
    {
        NativeLibrary.record("nativePurchaseError", productID, error);
    }

    @Implementation
    protected void nativeRestorePurchaseComplete(String productID, String transaction, String version)
    {
        NativeLibrary.record("nativeRestorePurchaseComplete", productID, transaction, version);
    }

    @Implementation
    protected void nativeRestorePurchaseError(String productID, int error)
    {
        NativeLibrary.record("nativeRestorePurchaseError", productID, error);
    }

    @Implementation
    protected void nativeOnLoadPrices(HashMap<String, String> prices,
                                      HashMap<String, String> amounts,
                                      HashMap<String, String> currencies)
    {
        NativeLibrary.record("nativeOnLoadPrices", prices, amounts, currencies);
    }
}
