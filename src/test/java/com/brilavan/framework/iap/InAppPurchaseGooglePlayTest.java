/*
 * Robolectric tests that drive the game's InAppPurchase calls through IabHelper to a BillingStore
 * service and check what reaches the game through NativeLibrary.calls. setUp gives the store two
 * SKUs; launch builds the activity with the store bound or not, start also starts purchases and
 * sets PRODUCTS, and buy screens are answered through the activity's onActivityResult. Answers are
 * posted to the main looper, so each step idles it before checking calls.
 */
package com.brilavan.framework.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.BillingStore;
import com.brilavan.magus.Magus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import nativelib.NativeLibrary;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InAppPurchaseGooglePlayTest
{
    /**
     * gems is consumable and vip is not; finishTransaction and restore decide from these types
     * whether to consume.
     */
    static final String PRODUCTS = "{\"gems\":{\"type\":\"consumable\"},\"vip\":{\"type\":\"nonconsumable\"}}";

    private Application app;
    private BillingStore store;
    private Magus activity;
    private InAppPurchase iap;

    @Before
    public void setUp()
    {
        // The recorded calls are a static list shared by every test, so each starts by clearing
        // it.
        NativeLibrary.calls.clear();
        app = RuntimeEnvironment.getApplication();
        store = new BillingStore(app);
        store.addSku("gems", "$0.99", 990000, "USD");
        // Prices carry micros: 990000 gives the amount "0.99" and 4500000 gives "4.5", the
        // trailing zeros stripped.
        store.addSku("vip", "4,50 €", 4500000, "EUR");
    }

    /** Launches the game as it runs, with the store reachable or not. */
    private void launch(boolean storeReachable)
    {
        if (storeReachable)
        {
            // Only when reachable is the store registered under the com.android.vending component
            // that the helper binds to.
            shadowOf(app).setComponentNameAndServiceForBindService(
                    new ComponentName("com.android.vending", BillingStore.class.getName()), store);
        }
        activity = Robolectric.buildActivity(Magus.class).setup().get();
        iap = activity.mInAppPurchase;
    }

    /** Launches the game and starts purchases. */
    private void start(boolean storeReachable)
    {
        launch(storeReachable);
        assertTrue(iap.start());
        // Idling delivers the posted setup result before the product list is set.
        idle();
        iap.setProductsList(PRODUCTS);
    }

    private static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> names()
    {
        List<String> names = new ArrayList<String>();
        for (NativeLibrary.Call call : NativeLibrary.calls)
            names.add(call.name);
        return names;
    }

    private static List<Object> last(String name)
    {
        List<NativeLibrary.Call> calls = NativeLibrary.named(name);
        // The arguments of the most recent call with that name.
        return calls.get(calls.size() - 1).args;
    }

    /** Answers the open buy screen as the store would. */
    private void buyScreenAnswers(int resultCode, Intent data)
    {
        // Reusing the request code the buy screen was started with makes the answer count as that
        // purchase's.
        int requestCode = shadowOf(activity).getLastIntentSenderRequest().requestCode;
        shadowOf(activity).callOnActivityResult(requestCode, resultCode, data);
        idle();
    }

    /** Buys and pays a SKU through the game's calls; returns the transaction the game got. */
    private String buy(String sku)
    {
        assertTrue(iap.purchase(sku));
        idle();
        buyScreenAnswers(Activity.RESULT_OK, store.pay(sku));
        // The transaction string is the second argument of nativePurchaseComplete.
        return (String) last("nativePurchaseComplete").get(1);
    }

    private List<String> ownedAtStore() throws Exception
    {
        // Asks the store directly, with API version 3 and the in-app type, for the SKUs it holds
        // as owned.
        return store.getPurchases(3, app.getPackageName(), "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
    }

    @Test
    public void pricesReachTheGame()
    {
        start(true);
        assertEquals(0, iap.isPurchaseAvailable());
        assertTrue(iap.isQueryPricesSupported());

        assertTrue(iap.queryPrices("{\"list\":[\"gems\",\"vip\"]}"));
        // The answer is posted, so nothing reaches the game until the looper runs.
        assertTrue(NativeLibrary.named("nativeOnLoadPrices").isEmpty());
        idle();

        HashMap<String, String> prices = new HashMap<String, String>();
        prices.put("gems", "$0.99");
        prices.put("vip", "4,50 €");
        HashMap<String, String> amounts = new HashMap<String, String>();
        amounts.put("gems", "0.99");
        amounts.put("vip", "4.5");
        HashMap<String, String> currencies = new HashMap<String, String>();
        currencies.put("gems", "USD");
        currencies.put("vip", "EUR");
        // The game gets three maps keyed by SKU: localized price, decimal amount and currency
        // code.
        assertEquals(Arrays.asList((Object) prices, amounts, currencies), last("nativeOnLoadPrices"));
    }

    @Test
    public void batchesOfManySkusGiveOneAnswerAndBlockASecondQuery()
    {
        // gems plus sku0 to sku30 and one SKU the store doesn't know make 33 names in one query.
        StringBuilder list = new StringBuilder("{\"list\":[\"gems\"");
        for (int i = 0; i < 31; ++i)
        {
            store.addSku("sku" + i, i + " kr", i * 1000000L, "SEK");
            list.append(",\"sku").append(i).append('"');
        }
        start(true);

        assertTrue(iap.queryPrices(list + ",\"unknown\"]}"));
        // While the first query is unanswered a second one is refused.
        assertFalse(iap.queryPrices("{\"list\":[\"vip\"]}"));
        idle();

        // One answer covers the whole list, with 32 entries since the unknown SKU gets none;
        // sku30's 30000000 micros give the amount "30".
        assertEquals(1, NativeLibrary.named("nativeOnLoadPrices").size());
        HashMap<?, ?> prices = (HashMap<?, ?>) last("nativeOnLoadPrices").get(0);
        assertEquals(32, prices.size());
        assertEquals("30", ((HashMap<?, ?>) last("nativeOnLoadPrices").get(1)).get("sku30"));

        // Once the answer has arrived, a new query is accepted.
        assertTrue(iap.queryPrices("{\"list\":[\"vip\"]}"));
        idle();
        assertEquals(2, NativeLibrary.named("nativeOnLoadPrices").size());
    }

    @Test
    public void callsBeforeStartAreRefusedAndLeaveNoQueryOpen()
    {
        launch(true);
        // Before start the status is no_service_initialize, and purchases and price queries are
        // refused.
        assertEquals(PaymentSystem.payment_system_status_no_service_initialize, iap.isPurchaseAvailable());
        assertFalse(iap.purchase("gems"));
        assertFalse(iap.queryPrices("{\"list\":[\"gems\"]}"));

        assertTrue(iap.start());
        idle();
        // A single answer after start shows the refused query left nothing waiting.
        assertTrue(iap.queryPrices("{\"list\":[\"gems\"]}"));
        idle();
        assertEquals(1, NativeLibrary.named("nativeOnLoadPrices").size());
    }

    @Test
    public void badPriceQueriesAreRefused()
    {
        start(true);
        // An unclosed JSON, a missing list key, an empty list and an empty name are each refused,
        // and nothing reaches the game.
        assertFalse(iap.queryPrices("{\"list\":[\"gems\""));
        assertFalse(iap.queryPrices("{\"items\":[\"gems\"]}"));
        assertFalse(iap.queryPrices("{\"list\":[]}"));
        assertFalse(iap.queryPrices("{\"list\":[\"\"]}"));
        idle();
        assertEquals(Arrays.asList(), NativeLibrary.calls);
    }

    @Test
    public void purchaseIsPaidCancelledOrRefused() throws Exception
    {
        start(true);
        assertTrue(iap.purchase("gems"));
        idle();
        assertEquals(PaymentSystemGooglePlay.RC_REQUEST, shadowOf(activity).getLastIntentSenderRequest().requestCode);

        // A result under another request code is not the purchase's.
        shadowOf(activity).callOnActivityResult(1, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(Arrays.asList(), NativeLibrary.calls);

        buyScreenAnswers(Activity.RESULT_CANCELED, null);
        // A cancelled buy screen reaches the game as an error with an empty first argument and
        // code -20.
        assertEquals(Arrays.asList((Object) "", -20L), last("nativePurchaseError"));

        String transaction = buy("gems");
        // The transaction is JSON holding the purchase data as signedData, its signature and the
        // orderId copied from that data.
        JSONObject json = new JSONObject(transaction);
        JSONObject data = new JSONObject(json.getString("signedData"));
        assertEquals(Arrays.asList((Object) "gems", transaction, ""), last("nativePurchaseComplete"));
        assertEquals("gems", data.getString("productId"));
        assertEquals(data.getString("orderId"), json.getString("orderId"));
        assertFalse(json.getString("signedData_signature").isEmpty());

        assertTrue(iap.purchase("gems"));
        idle();
        // With RESULT_OK but response 6 the purchase fails, and the game sees -1.
        buyScreenAnswers(Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 6));
        assertEquals(Arrays.asList((Object) "", -1L), last("nativePurchaseError"));

        // purchase accepts any name; the store's refusal of an unknown SKU comes back as the third
        // error.
        assertTrue(iap.purchase("not-for-sale"));
        idle();
        assertEquals(3, NativeLibrary.named("nativePurchaseError").size());
    }

    @Test
    public void finishTransactionConsumesOnlyConsumables() throws Exception
    {
        start(true);
        String gems = buy("gems");
        String vip = buy("vip");
        assertEquals(Arrays.asList("gems", "vip"), ownedAtStore());

        // Both finish calls succeed, but only the consumable gems stops being owned.
        assertTrue(iap.finishTransaction(gems));
        assertTrue(iap.finishTransaction(vip));
        idle();
        assertEquals(Arrays.asList("vip"), ownedAtStore());
    }

    @Test
    public void finishTransactionRefusesBadTransactions() throws Exception
    {
        start(true);
        String gems = buy("gems");
        String vip = buy("vip");
        String signedData = new JSONObject(gems).getString("signedData");
        // A transaction without signedData or without its signature is refused.
        assertFalse(iap.finishTransaction("{\"signedData_signature\":\"c2ln\"}"));
        assertFalse(iap.finishTransaction(new JSONObject().put("signedData", signedData).toString()));

        // Parsing stops at the empty type: "vip" after it is not a known product.
        iap.setProductsList("{\"gems\":{\"type\":\"consumable\"},\"box\":{\"type\":\"\"},\"vip\":{\"type\":\"consumable\"}}");
        assertFalse(iap.finishTransaction(vip));
        assertTrue(iap.finishTransaction(gems));
    }

    @Test
    public void restoreReportsOwnedSkusAndConsumesConsumables() throws Exception
    {
        start(true);
        assertTrue(iap.restorePurchases());
        idle();
        // Restore first asks the game for its product list; with nothing owned it ends in an error
        // with code -27.
        assertEquals(Arrays.asList("nativeQueryProductsList", "nativeRestorePurchaseError"), names());
        assertEquals(Arrays.asList((Object) "", -27), last("nativeRestorePurchaseError"));

        NativeLibrary.calls.clear();
        // pay makes the SKUs owned at the store without any buy screen.
        store.pay("gems");
        store.pay("vip");
        assertTrue(iap.restorePurchases());
        idle();
        // Each owned SKU is reported once, vip last, and the consumable gems is consumed on the
        // way.
        assertEquals(Arrays.asList("nativeQueryProductsList", "nativeRestorePurchaseComplete", "nativeRestorePurchaseComplete"), names());
        assertEquals("vip", last("nativeRestorePurchaseComplete").get(0));
        assertEquals(Arrays.asList("vip"), ownedAtStore());
    }

    @Test
    public void requestsRunOneAtATimeInOrder()
    {
        start(true);
        assertTrue(iap.purchase("gems"));
        assertTrue(iap.queryPrices("{\"list\":[\"gems\"]}"));
        assertTrue(iap.restorePurchases());
        idle();
        // Requests wait their turn: while the buy screen is open only the product list query has
        // run.
        assertEquals(Arrays.asList("nativeQueryProductsList"), names());

        buyScreenAnswers(Activity.RESULT_CANCELED, null);
        // Answering the buy screen lets the queued price query and restore run, in the order they
        // were made.
        assertEquals(Arrays.asList("nativeQueryProductsList", "nativePurchaseError", "nativeOnLoadPrices",
                "nativeRestorePurchaseError"), names());
    }

    @Test
    public void withoutTheStoreBillingIsUnavailable()
    {
        start(false);
        // Without the binding, setup never succeeds, so the status stays no_service_initialize and
        // price queries are unsupported.
        assertEquals(PaymentSystem.payment_system_status_no_service_initialize, iap.isPurchaseAvailable());
        assertFalse(iap.isQueryPricesSupported());

        // The inventory query throws and fails the restore; the purchase behind it still gets its answer.
        assertTrue(iap.restorePurchases());
        assertTrue(iap.purchase("gems"));
        idle();
        assertEquals(Arrays.asList("nativeQueryProductsList", "nativeRestorePurchaseError", "nativePurchaseError"), names());
        assertEquals(Arrays.asList((Object) "", -1L), last("nativePurchaseError"));
    }
}
