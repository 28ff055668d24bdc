/* Part of the billing stand-in (see IabHelper): one completed purchase. */
package com.fb.upe.util;

public class Purchase {
	private final String mSku;

	Purchase(String sku) {
		mSku = sku;
	}

	public String getSku() {
		return mSku;
	}
}
