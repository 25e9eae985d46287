/*
 * Defines the contract a store backend fulfils: subclasses implement start, purchase, restore,
 * transaction finishing and availability, and report outcomes through the callbacks here. Each
 * callback forwards to a static InAppPurchase method tagged with the subclass's getPaymentSystem()
 * id, and completions also pass getVersion(). Optional hooks such as QueryPrices, destroy and
 * onActivityResult default to no-ops or false, so a backend overrides only what it supports.
 */
package com.brilavan.framework.iap;

import android.content.Intent;

import com.brilavan.framework.BaseActivity;

import java.util.HashMap;

public abstract class PaymentSystem {

	public static int payment_system_type_google_play = 0;
	
	/**
	 * Success is 0, pending is the one positive code, and all the failure codes below are
	 * negative.
	 */
	public static int payment_system_status_success = 0;
	public static int payment_system_status_pending = 100;
	public static int payment_system_status_no_service_initialize = -10;
	public static int payment_system_status_billing_unavailable = -11;
	public static int payment_system_status_developer_error = -12;
	public static int payment_system_status_network_connection_error = -13;
	public static int payment_system_status_item_unavailable = -14;
	public static int payment_system_status_no_purchase_installed = -15;
	
	
	/**
	 * The Google Play backend maps user cancellation to canceled and other purchase failures to
	 * unexpected_error.
	 */
	public static int payment_system_status_unexpected_error = -1;
	public static int payment_system_status_another_in_progress = -2;
	public static int payment_system_status_invalid_arg = -3;
	public static int payment_system_status_rejected = -4;
	public static int payment_system_status_simulator_not_supported = -5;
	public static int payment_system_status_canceled = -20;
	public static int payment_system_status_invalid_account = -21;
	public static int payment_system_status_service_unavailable = -22;
	public static int payment_system_status_invalid_credit_card = -23;
	public static int payment_system_status_process_error = -24;
	public static int payment_system_status_payment_not_found = -25;
	public static int payment_system_status_no_payment_system = -26;
	public static int payment_system_status_no_items_to_restore = -27;
	
	
	public BaseActivity mActivity;
	public InAppPurchase mInAppPurchaseMgr;
	
	/**
	 * Both references are public and read by subclasses, for example to launch purchase flows and
	 * look up product info.
	 */
	public PaymentSystem(BaseActivity activity, InAppPurchase mgr) {
		mActivity = activity;
		mInAppPurchaseMgr = mgr;
	}
	
	public void onUiCreated() {	}
	
	public abstract boolean start();
	public abstract int isPurchaseAvailable();
	public abstract boolean isQueryPricesSupported();
	/**
	 * Reports that no price query was started, for backends without price lookup.
	 */
	public boolean QueryPrices(String[] aProductsArray) { return false; }
	public abstract int getPaymentSystem();
	public abstract void stop();
	public void destroy() { }
	public abstract boolean purchase(String prodId);
	public abstract boolean restorePurchases();
	public abstract boolean finishTransaction(String args);

	/**
	 * Passed with each completion callback; empty unless a subclass overrides it.
	 */
	public String getVersion(){return "";}
	
	public void onRestorePurchaseComplete(String productId, String transactionId) {
		InAppPurchase.onRestorePurchaseComplete(getPaymentSystem(), productId, transactionId, getVersion());
	}

	public void onRestorePurchaseError(String productId, int errorCode) {
		InAppPurchase.onRestorePurchaseError(getPaymentSystem(), productId, errorCode);
	}

	public void onPurchaseComplete(String productId, String transactionId) {
		InAppPurchase.onPurchaseComplete(getPaymentSystem(), productId, transactionId, getVersion());
	}

	public void onPurchaseError(String productId, int errorCode) {
		InAppPurchase.onPurchaseError(getPaymentSystem(), productId, errorCode);
	}

	/**
	 * Delivers three maps keyed by product id: localized price, amount and currency.
	 */
	public void OnLoadPriceComplete(HashMap<String, String> localizedPrices, HashMap<String, String> amounts, HashMap<String, String> currencies)
	{
		InAppPurchase.onLoadPriceComplete(localizedPrices, amounts, currencies);
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) { }
}
