// Stand-in for the Play Store side of Google Play Billing (not part of the billing library's API): the store
// that the stand-in BillingClient talks to, in memory. It offers no products and owns no purchases, and a
// purchase flow ends as cancelled by the user, unless a test's own call puts a product or purchase there.
// Answers come on the main looper, as the real client delivers them.
package com.android.billingclient.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PlayStoreStandIn {
    private static final List<SkuDetails> products = new ArrayList<>();
    private static final Map<String, List<Purchase>> owned = new HashMap<>();
    private static final Map<String, List<Purchase>> history = new HashMap<>();
    private static final Map<String, Purchase> nextPurchases = new HashMap<>();

    private PlayStoreStandIn() {
    }

    /** Test hook: the store offers this product (its JSON holds productId, type, price...). */
    public static synchronized void addProduct(SkuDetails details) {
        products.add(details);
    }

    /** Test hook: the next purchase flow for this purchase's sku ends with it. */
    public static synchronized void setNextPurchase(Purchase purchase) {
        nextPurchases.put(purchase.getSku(), purchase);
    }

    /** Test hook: the user already owns this purchase. */
    public static synchronized void addOwnedPurchase(@BillingClient.SkuType String skuType, Purchase purchase) {
        own(skuType, purchase);
    }

    /** Test hook: the store forgets every product and purchase. */
    public static synchronized void reset() {
        products.clear();
        owned.clear();
        history.clear();
        nextPurchases.clear();
    }

    private static void own(String skuType, Purchase purchase) {
        list(owned, skuType).add(purchase);
        list(history, skuType).add(purchase);
    }

    private static List<Purchase> list(Map<String, List<Purchase>> map, String skuType) {
        List<Purchase> list = map.get(skuType);
        if (list == null) {
            list = new ArrayList<>();
            map.put(skuType, list);
        }
        return list;
    }

    private static synchronized List<SkuDetails> productsFor(SkuDetailsParams params) {
        List<SkuDetails> result = new ArrayList<>();
        for (SkuDetails details : products) {
            if (details.getType().equals(params.getSkuType()) && params.getSkusList().contains(details.getSku())) {
                result.add(details);
            }
        }
        return result;
    }

    private static synchronized Purchase completePurchase(String sku, String skuType) {
        Purchase purchase = nextPurchases.remove(sku);
        if (purchase != null) {
            own(skuType, purchase);
        }
        return purchase;
    }

    private static synchronized List<Purchase> copy(Map<String, List<Purchase>> map, String skuType) {
        List<Purchase> list = map.get(skuType);
        return list == null ? new ArrayList<Purchase>() : new ArrayList<>(list);
    }

    static final class Client extends BillingClient {
        private final Handler main = new Handler(Looper.getMainLooper());
        private final PurchasesUpdatedListener purchasesListener;
        private boolean ready;

        Client(PurchasesUpdatedListener purchasesListener) {
            this.purchasesListener = purchasesListener;
        }

        @Override
        public boolean isReady() {
            return ready;
        }

        @Override
        public void startConnection(final BillingClientStateListener listener) {
            // Unlike the real client, which binds to the Play Store's billing service and can
            // answer BILLING_UNAVAILABLE or drop the connection later, this connection always
            // succeeds with OK on the next turn of the main looper, and
            // onBillingServiceDisconnected is never called.
            main.post(new Runnable() {
                @Override
                public void run() {
                    ready = true;
                    listener.onBillingSetupFinished(BillingResponse.OK);
                }
            });
        }

        @Override
        public void endConnection() {
            ready = false;
            main.removeCallbacksAndMessages(null);
        }

        @Override
        public int launchBillingFlow(Activity activity, final BillingFlowParams params) {
            if (!ready) return BillingResponse.SERVICE_DISCONNECTED;
            // No purchase screen is shown and the activity is ignored. The flow ends on the main
            // looper with the purchase set by setNextPurchase, even for a product that addProduct
            // never offered, or else with USER_CANCELED. An in-app item that is already owned is
            // not refused with ITEM_ALREADY_OWNED, as the Play Store would refuse it.
            main.post(new Runnable() {
                @Override
                public void run() {
                    Purchase purchase = completePurchase(params.getSku(), params.getSkuType());
                    if (purchase != null) {
                        purchasesListener.onPurchasesUpdated(BillingResponse.OK, Collections.singletonList(purchase));
                    } else {
                        purchasesListener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
                    }
                }
            });
            return BillingResponse.OK;
        }

        @Override
        public Purchase.PurchasesResult queryPurchases(String skuType) {
            if (!ready) return new Purchase.PurchasesResult(BillingResponse.SERVICE_DISCONNECTED, null);
            return new Purchase.PurchasesResult(BillingResponse.OK, copy(owned, skuType));
        }

        @Override
        public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener listener) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (!ready) {
                        listener.onSkuDetailsResponse(BillingResponse.SERVICE_DISCONNECTED, null);
                    } else {
                        listener.onSkuDetailsResponse(BillingResponse.OK, productsFor(params));
                    }
                }
            });
        }

        @Override
        public void queryPurchaseHistoryAsync(final String skuType, final PurchaseHistoryResponseListener listener) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (!ready) {
                        listener.onPurchaseHistoryResponse(BillingResponse.SERVICE_DISCONNECTED, null);
                    } else {
                        listener.onPurchaseHistoryResponse(BillingResponse.OK, copy(history, skuType));
                    }
                }
            });
        }
    }
}
