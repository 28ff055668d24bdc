/* Part of the billing stand-in (see IabHelper): what the user owns. */
package com.fb.upe.util;

import java.util.HashSet;
import java.util.Set;

public class Inventory {
	private final Set<String> mSkus;

	Inventory(Set<String> skus) {
		mSkus = new HashSet<String>(skus);
	}

	public boolean hasPurchase(String sku) {
		return mSkus.contains(sku);
	}
}
