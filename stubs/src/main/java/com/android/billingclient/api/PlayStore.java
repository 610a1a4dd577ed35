// Stand-in for the Google Play Store service behind the billing library (no library class): the
// app's in-app products with their prices, and the purchases paid. Every purchase is unpaid, except
// the next one after a test calls payNextPurchase(); nothing else makes one paid. The app's server
// checks a purchase token with paidProduct, as the real one asks Google Play.
package com.android.billingclient.api;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class PlayStore {
    private static final Map<String, ProductDetails> products = new HashMap<>();
    private static final Map<String, String> paidProducts = new HashMap<>();
    private static boolean payNext;

    static {
        for (int yen : new int[]{500, 1000, 3000, 5000, 10000, 20000}) {
            String id = "onelivepay" + yen;
            products.put(id, new ProductDetails(id, yen * 1_000_000L, "JPY"));
        }
    }

    private PlayStore() {
    }

    /** For tests only: the next purchase is paid. */
    public static synchronized void payNextPurchase() {
        payNext = true;
    }

    /** The product a paid purchase token bought, or null when the token was never paid. */
    public static synchronized String paidProduct(String purchaseToken) {
        return paidProducts.get(purchaseToken);
    }

    static synchronized ProductDetails product(String productId) {
        return products.get(productId);
    }

    /** The purchase of the product when it is paid, else null. */
    static synchronized Purchase buy(ProductDetails product) {
        if (!payNext) {
            return null;
        }
        payNext = false;
        Purchase purchase = new Purchase("GPA." + UUID.randomUUID(), UUID.randomUUID().toString());
        paidProducts.put(purchase.getPurchaseToken(), product.getProductId());
        return purchase;
    }
}
