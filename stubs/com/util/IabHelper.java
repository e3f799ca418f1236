// Stand-in for the Google Play billing helper. It answers unpaid: only the SKUs in paidSkus,
// which nothing but a test's own call fills, are bought and owned.
package com.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.LinkedHashSet;
import java.util.Set;

public class IabHelper {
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

	/** The SKUs the store holds as paid and not yet consumed; empty unless a test fills it. */
	public static final Set<String> paidSkus = new LinkedHashSet<String>();

	private boolean disposed;

	public IabHelper(Context context, String base64PublicKey) {
	}

	/**
	 * Answers success at once, where the library first binds the billing service.
	 */
	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		Inventory inventory = new Inventory();
		for (String sku : paidSkus) {
			inventory.addPurchase(new Purchase(sku));
		}
		listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), inventory);
	}

	/**
	 * Answers at once, without the store's purchase screen.
	 */
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String payload) {
		if (!disposed && paidSkus.contains(sku)) {
			listener.onIabPurchaseFinished(new IabResult(0, "Success"), new Purchase(sku));
		} else {
			listener.onIabPurchaseFinished(new IabResult(1, "User canceled"), null);
		}
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		if (purchase != null && paidSkus.remove(purchase.getSku())) {
			listener.onConsumeFinished(purchase, new IabResult(0, "Successful consume of sku " + purchase.getSku()));
		} else {
			listener.onConsumeFinished(purchase, new IabResult(8, "Item not owned"));
		}
	}

	/**
	 * Always false; the library handles its own request's result.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
		disposed = true;
	}
}
