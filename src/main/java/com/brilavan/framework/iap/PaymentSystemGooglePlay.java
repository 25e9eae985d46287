/*
 * Implements the Google Play backend on an IabHelperWrapper that start() creates once and
 * destroy() disposes. A purchase launches a flow under RC_REQUEST; results reaching
 * onActivityResult go to the helper, and the outcome ends in mPurchaseFinishedListener.
 * QueryPrices splits ids into batches of at most MAX_SKUS_PER_REQUEST, merges their asynchronous
 * answers in three instance maps and delivers them once the pending count returns to zero.
 * Restores query owned items, consume those the manager marks consumable and report each;
 * finishTransaction rebuilds a Purchase from the JSON that encodePurchaseData produces and
 * consumes it when consumable.
 */
package com.brilavan.framework.iap;

import android.content.Intent;

import com.brilavan.framework.BaseActivity;
import com.brilavan.framework.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentSystemGooglePlay extends PaymentSystem {
	
	static String TAG = "[PaymentSystemGooglePlay]";

	/**
	 * Shared by purchase() and start(); start() closes any activity still open under this code
	 * before building a helper.
	 */
	public static final int RC_REQUEST = 778178;

	/**
	 * Null before start() and after destroy(); availability and price support also wait for its
	 * setup to finish.
	 */
	IabHelperWrapper mHelper;
	
	/**
	 * Price batches sent but not yet answered; a nonzero value makes a new QueryPrices call fail.
	 */
	int m_load_prices_requests_count = 0;
	/**
	 * Per-id results merged across the batches of one QueryPrices call, cleared after delivery.
	 */
	HashMap<String, String> m_load_prices_result = new HashMap<String, String>();
	HashMap<String, String> m_load_amounts_result = new HashMap<String, String>();
	HashMap<String, String> m_load_currencies_result = new HashMap<String, String>();
	
	/**
	 * For example, 32 ids are sent as requests of 15, 15 and 2.
	 */
	static final int MAX_SKUS_PER_REQUEST = 15;	
	
	public PaymentSystemGooglePlay(BaseActivity activity, InAppPurchase mgr) {
		super(activity, mgr);
	}
	   
    @Override
    public boolean isQueryPricesSupported() 
    {
    	return mHelper != null && mHelper.isSetupDone();
    }

	@Override
	public boolean QueryPrices(String[] aProductsArray) 
	{
		Logger.info(TAG + " Starting QueryPrices");
				
    	// Refusing overlap keeps the batches of two calls out of the shared maps.
    	if( m_load_prices_requests_count > 0 ) 
    	{
    		Logger.error(TAG + " QueryPrices already started");
    		return false;
    	}
    	
    	try 
    	{
    		int counter = 0;
    		
    		while ( counter < aProductsArray.length )
    		{
    			// With 32 ids, counter moves from 0 to 15, 30 and 32; the last batch takes min(2,
    			// 15) = 2.
    			int count_to_add = Math.min( aProductsArray.length - counter, MAX_SKUS_PER_REQUEST );
    			int last = counter + count_to_add;
    			
    			// Build the list of skus to query in this request
        	    final ArrayList<String> list_part = new ArrayList<String>();
        	    list_part.ensureCapacity( count_to_add );
        	    
        	    // Advances counter itself, so the outer loop ends once every id is in a batch.
        	    for( ; counter < last ; ++counter)
        	    	list_part.add(aProductsArray[counter]);
        	    
    			m_load_prices_requests_count++;
    			
        	    // Each listener captures its own list_part, telling the merge which ids this
        	    // answer covers.
        	    mHelper.queryInventoryAsync(true, list_part, new IabHelper.QueryInventoryFinishedListener()
				{
	                public void onQueryInventoryFinished(IabResult result, Inventory inv) 
	                {
	                	if( result.isSuccess() )
	            			Logger.info(TAG + " query prices in count: " + list_part.size() + " is complete");
	                	else
	            			Logger.error(TAG + " query prices in count: " + list_part.size() + " fail (" + list_part.toString()  + ") : " + result.getMessage());
	                	
	                	// A failed batch also counts down before merging, so the last outstanding
	                	// answer, successful or not, reaches the delivery check.
	                	m_load_prices_requests_count--;
	                	onLoadPricesComplete(list_part, inv);
	                }
				});
    		}
        } 
    	catch (Exception e) 
        {
            Logger.error(TAG + " query prices exception: " + e.toString());
            // The batch whose call threw will never be answered, so its count is taken back.
            m_load_prices_requests_count--;
            return false;
        }
    	
    	return true;
	}
	
	private void onLoadPricesComplete(List<String> list_part, Inventory inv)
	{
		// With no inventory this batch merges nothing while prices already merged stand; ids
		// without details get no entry rather than an empty price.
		if(inv != null) {

			for( String productID : list_part ) {
				if (inv.hasDetails(productID)) 
				{
					String price_localized	= inv.getSkuDetails(productID).getPrice();
					String price_amount		= inv.getSkuDetails(productID).getAmount();
					String price_currency	= inv.getSkuDetails(productID).getCurrency();
					
					m_load_prices_result.put(productID, price_localized);
					m_load_amounts_result.put(productID, price_amount);
					m_load_currencies_result.put(productID, price_currency);
				}
			}
		}

		if( m_load_prices_requests_count == 0 )
		{
			// When no batch yielded a price nothing is delivered, and the maps are already empty
			// for the next call.
			if( m_load_prices_result.size() == 0 ) 
			{
				Logger.error(TAG + " query price error - empty price list");
				return;
			}
			else
				Logger.info(TAG + " query " + m_load_prices_result.size() + " price succeed");
			
			// Copies go out and the originals are cleared, so the next query never changes maps
			// the receiver holds.
			HashMap<String, String> result = (HashMap<String, String>)m_load_prices_result.clone();
			HashMap<String, String> amounts = (HashMap<String, String>)m_load_amounts_result.clone();
			HashMap<String, String> currencies = (HashMap<String, String>)m_load_currencies_result.clone();
			
			m_load_prices_result.clear();
			m_load_amounts_result.clear();
			m_load_currencies_result.clear();
			
			OnLoadPriceComplete(result, amounts, currencies);
		}
	}	
	
	@Override
	public int getPaymentSystem() {
		return PaymentSystem.payment_system_type_google_play;
	}
	
	@Override
	public int isPurchaseAvailable() {
		// Success only after setup finished; before start(), during setup or after destroy() it
		// reports no_service_initialize.
		return mHelper != null && mHelper.isSetupDone() ? payment_system_status_success :
									   payment_system_status_no_service_initialize;
	}

	/**
	 * Start the setup process.
	 */
	@Override
	public boolean start() {
		Logger.info(TAG + " start setup");
		
		// Repeated calls keep the existing helper; destroy() clears it so a later start() builds a
		// new one.
		if (mHelper != null)  {
			Logger.info(TAG + " IAB helper already created, skip creating");
			return true;
		}
		
		try {
            mActivity.finishActivity(RC_REQUEST);

            Logger.info(TAG + " init");

			Logger.info(TAG + " Creating IAB helper");
			mHelper = new IabHelperWrapper(mActivity);

			// Setup is asynchronous: true is returned once it has started, and a failed setup is
			// only logged.
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					Logger.info(TAG + " Setup finished.");

					if (!result.isSuccess()) {
						Logger.error(TAG + " error init payment system");
						return;
					}
				}
			});
		} catch (Exception e) {
            Logger.error(TAG + " start exception: " + e.toString());
			return false;
        }

		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.info(TAG + " onActivityResult");

		// Exceptions from the helper are logged and swallowed so they never escape the activity's
		// result handling.
		try {
			if (mHelper != null) {
				 mHelper.handleActivityResult(requestCode, resultCode, data);
			}
		}
		catch (Exception e) {
            Logger.error(TAG + " onActivityResult exception: " + e.toString());
        }
	}

	@Override
	public void stop() {
	}

	@Override
	public void destroy() {
		Logger.info(TAG + " Destroying helper");
		if (mHelper != null) {
			mHelper.dispose();
		}
		mHelper = null;
	}

	@Override
	public boolean purchase(String prodId) {
		Logger.info(TAG + " initiate purchase: " + prodId);

		try {
	        // True only means the flow was launched; the outcome arrives in
	        // mPurchaseFinishedListener. A null helper throws here and yields false.
	        mHelper.launchPurchaseFlow(mActivity, prodId, RC_REQUEST, mPurchaseFinishedListener, "");
        } catch (Exception e) {
        	Logger.error(TAG + " purchase exception: " + e.toString());
        	return false;
        }

		return true;
	}

	/**
	 * Listener that's called when we finish a purchase.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = 
			new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Logger.info(TAG + " Purchase finished: " + result + ", purchase: " + purchase);

			if (result.isFailure()) {
				Logger.error(TAG + " Error finish purchasing: " + result);
				// A failed result may carry no purchase, so an empty id is reported then.
				onPurchaseError(purchase != null ? purchase.mSku: "", convertGPResponseToStatus(result));
				return;
			}

			Logger.info(TAG + " finish purchase is successful");
			// The transaction id is the JSON from encodePurchaseData, the same form
			// finishTransaction parses.
			onPurchaseComplete(purchase.mSku, encodePurchaseData(purchase));
		}
	};

	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = 
			new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

			Logger.info(TAG + " query iap items has finished");
			
			// Is it a failure?
			if (result.isFailure()) {
				Logger.error(TAG + " failed to query iap inventory: " + result);
				onRestorePurchaseError("", payment_system_status_unexpected_error);
				return;
			}
			
			// An empty owned list is reported as a restore error with no_items_to_restore.
			if( inventory.getAllOwnedSkus().size() == 0 )
			{
				Logger.info(TAG + " no items to restore");
				onRestorePurchaseError("", payment_system_status_no_items_to_restore);
			}
			else
			{
				for( String sku : inventory.getAllOwnedSkus() ) {
					InAppPurchase.ProductInfo info = mInAppPurchaseMgr.getProductInfo(sku);

					// Skus the manager has no info for are neither consumed nor reported.
					if ( info == null ) {
						Logger.error(TAG + " ProductInfo is NULL! " + sku + ", skip checking restore for it!");
						continue;
					}

					Logger.info(TAG + " owned product: " + info.productId + " is consumable: " + info.isConsumable());
					// A consumable is consumed at once and still reported as restored below; other
					// products are only reported.
					if (info.isConsumable()) {

						Logger.info(TAG + " consume product for: " + info.productId);
						Purchase purchase = inventory.getPurchase(sku);
						mHelper.consumeAsync(purchase, mConsumeFinishedListener);
					}

					Purchase purchase = inventory.getPurchase(sku);
					onRestorePurchaseComplete(sku, encodePurchaseData(purchase));
				}
			}
			Logger.info(TAG + " restore items has finished");
		}
	};

	@Override
	public boolean restorePurchases() {
		Logger.info(TAG + " start restore purchases");
		if( mHelper == null ) {
			Logger.error(TAG + " mHelper is null, skipping restore purchased");
			return false;
		}

		mInAppPurchaseMgr.nativeQueryProductsList();
		// True only means the query started; outcomes arrive in mGotInventoryListener.
		mHelper.queryInventoryAsync(mGotInventoryListener);

		return true;
	}

	@Override
	public boolean finishTransaction(String args) {
		Logger.info(TAG + " start finish transaction for: " + args);

		if( mHelper == null ) {
			Logger.error(TAG + " mHelper is null, skipping finish transaction");
			return false;
		}

		try	{
			// Expects the JSON from encodePurchaseData; empty signedData or signature, unknown
			// products and parse errors all return false.
			JSONObject jObject = new JSONObject(args);
			String signedData = jObject.optString("signedData");

			if( signedData == null || signedData.length() == 0)
			{
				Logger.error(TAG + " signedData is empty, skipping finish transaction");
				return false;
			}

			String signature = jObject.optString("signedData_signature");

			if( signature == null || signature.length() == 0 )
			{
				Logger.error(TAG + " signature is empty, skipping finish transaction");
				return false;
			}

			// Rebuilt as an in-app purchase, so its sku is read from the signed JSON.
			Purchase purchase = new Purchase("inapp", signedData, signature);

			InAppPurchase.ProductInfo info = mInAppPurchaseMgr.getProductInfo(purchase.getSku());

			if ( info == null ) {
				Logger.error(TAG + " ProductInfo is NULL! " + purchase.getSku() + ", skipping finish transaction for it");
				return false;
			}

			// Consumable products are consumed once the transaction is finished
			if ( info.isConsumable() ) {

				Logger.info(TAG + " consume product for: " + info.productId);
				// Runs asynchronously and true is returned without waiting; errors surface only in
				// mConsumeFinishedListener's log.
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);
			}
		} catch (Exception e) {
			Logger.error(TAG + " finish transaction exception: " + e.getMessage());
			return false;
		}
		return true;
	}
	
	/**
	 * Listener that's called when we finish consumption with Google Play.
	 */
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = 
			new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Logger.info(TAG + " Consumption finished. Purchase: " + purchase + ", result: " + result);

			if (!result.isSuccess()) {
				Logger.info(TAG + " Error while consuming: " + result);
			}
		}
	};

	protected int convertGPResponseToStatus(IabResult result) {
		int status = payment_system_status_unexpected_error;
		
		// Only a user cancellation gets its own status; every other response becomes
		// unexpected_error.
		switch( result.getResponse() ) {
        case IabHelper.IABHELPER_USER_CANCELLED:
        	status = payment_system_status_canceled;
        	break;
        }
		
		return status;
	}

	private String encodePurchaseData(Purchase purchase) {
		String signature = purchase.getSignature();
		String signedData = purchase.getOriginalJson();

		Logger.info(TAG + " Verify data. signedData: '" + signedData + "', signature: '" + signature + "' sku: " + purchase.mSku);

		// Empty values are logged but still encoded.
		if (signedData.length() == 0)
			Logger.error(TAG + " Signed data is empty");
		if (signature.length() == 0)
			Logger.error(TAG + " Signature data is empty");

		// Keys signedData and signedData_signature are the ones finishTransaction reads back.
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("signedData", signedData);
			jObject.put("orderId", purchase.mOrderId);
			jObject.put("signedData_signature", signature);
		}
		catch (JSONException e) {
			Logger.error(TAG + " Can't add signature to signedData! " + e.toString());
		}

		return jObject.toString();
	}
}
