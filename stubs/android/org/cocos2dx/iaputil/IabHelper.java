/*
 * Stand-in for the Google Play billing helper (Google Play billing cannot be had here). It answers unpaid:
 * setup succeeds (fails offline), nothing is for sale (PlayStore), so a purchase flow ends failed and no one
 * is charged; consuming an item not owned fails; one async operation at a time.
 */
package org.cocos2dx.iaputil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.cocos2dx.host.StandIn;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Plays Google Play billing against PlayStore's in-memory products and owned items, and posts each
 * async result on the main looper.
 */
public class IabHelper {
	private static final int OK = 0, SERVICE_UNAVAILABLE = 2, ITEM_UNAVAILABLE = 4, ITEM_ALREADY_OWNED = 7,
			ITEM_NOT_OWNED = 8, USER_CANCELLED = -1005;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public static class IabAsyncInProgressException extends Exception {
		IabAsyncInProgressException(String message) {
			super(message);
		}
	}

	private String asyncOperation;
	private int requestCode;
	private String purchasingSku;
	private String purchasingPayload;
	private OnIabPurchaseFinishedListener purchaseListener;

	/** The public key would check Play's signatures; this store signs nothing. */
	public IabHelper(Context context, String base64PublicKey) {
	}

	private static IabResult offline() {
		return new IabResult(SERVICE_UNAVAILABLE, StandIn.offline("Google Play billing").getMessage());
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		StandIn.post(() -> listener.onIabSetupFinished(
				StandIn.isOnline() ? new IabResult(OK, "Setup successful.") : offline()));
	}

	/**
	 * Unlike the sample helper, which also checks that setup finished and the helper is not
	 * disposed, this stub enforces only one async operation at a time.
	 */
	private void flagStartAsync(String operation) throws IabAsyncInProgressException {
		if (asyncOperation != null) {
			throw new IabAsyncInProgressException("Can't start async operation (" + operation
					+ ") because another async operation (" + asyncOperation + ") is in progress.");
		}
		asyncOperation = operation;
	}

	public void flagEndAsync() {
		asyncOperation = null;
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
		queryInventoryAsync(false, null, null, listener);
	}

	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
			List<String> moreSubsSkus, final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
		flagStartAsync("refresh inventory");
		StandIn.post(() -> {
			flagEndAsync();
			if (!StandIn.isOnline()) {
				listener.onQueryInventoryFinished(offline(), null);
				return;
			}
			Inventory inventory = new Inventory();
			inventory.purchases.putAll(PlayStore.owned);
			if (querySkuDetails) {
				Set<String> skus = new LinkedHashSet<>(PlayStore.owned.keySet());
				if (moreItemSkus != null) {
					skus.addAll(moreItemSkus);
				}
				for (String sku : skus) {
					if (PlayStore.products.containsKey(sku)) {
						inventory.skus.put(sku, PlayStore.products.get(sku));
					}
				}
			}
			listener.onQueryInventoryFinished(new IabResult(OK, "Inventory refresh successful."), inventory);
		});
	}

	/** Opens Play's purchase screen for a result; the outcome comes back through handleActivityResult. */
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String developerPayload) throws IabAsyncInProgressException {
		flagStartAsync("launchPurchaseFlow");
		this.requestCode = requestCode;
		purchasingSku = sku;
		purchasingPayload = developerPayload;
		purchaseListener = listener;
		// The real helper gets a buy intent from the billing service and starts it with
		// startIntentSenderForResult; this stub starts a plain intent instead.
		activity.startActivityForResult(new Intent("com.android.vending.billing.PURCHASE")
				.setPackage("com.android.vending").putExtra("sku", sku), requestCode);
	}

	/** True when the result is the purchase screen's; the listener then hears the outcome. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		OnIabPurchaseFinishedListener listener = purchaseListener;
		if (listener == null || requestCode != this.requestCode) {
			return false;
		}
		purchaseListener = null;
		flagEndAsync();
		IabResult result;
		Purchase purchase = null;
		if (resultCode != Activity.RESULT_OK) {
			result = new IabResult(USER_CANCELLED, "User canceled.");
		} else if (!StandIn.isOnline()) {
			result = offline();
		} else if (!PlayStore.products.containsKey(purchasingSku)) {
			result = new IabResult(ITEM_UNAVAILABLE, "Item unavailable: " + purchasingSku + " is not for sale; nothing was charged.");
		} else if (PlayStore.owned.containsKey(purchasingSku)) {
			result = new IabResult(ITEM_ALREADY_OWNED, "Item already owned: " + purchasingSku);
		} else {
			purchase = PlayStore.charge(purchasingSku, purchasingPayload);
			result = new IabResult(OK, "Success");
		}
		listener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
			throws IabAsyncInProgressException {
		flagStartAsync("consume");
		StandIn.post(() -> {
			flagEndAsync();
			IabResult result = !StandIn.isOnline() ? offline()
					: PlayStore.consume(purchase) ? new IabResult(OK, "Successful consume of sku " + purchase.getSku())
					: new IabResult(ITEM_NOT_OWNED, "Error consuming sku " + purchase.getSku() + ": item not owned");
			if (listener != null) {
				listener.onConsumeFinished(purchase, result);
			}
		});
	}

	/**
	 * The real dispose also unbinds the billing service; this stub only drops the listener.
	 */
	public void dispose() {
		purchaseListener = null;
	}
}
