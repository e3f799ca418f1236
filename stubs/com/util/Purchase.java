// Stand-in for the billing helper's purchase: the SKU bought.
package com.util;

public class Purchase {
	private final String sku;

	/**
	 * Built from the SKU alone, not from purchase JSON.
	 */
	public Purchase(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}
}
