// Stand-in for Play Billing's BillingClient. The real client only talks to the Play Store's billing
// service on a device, which nothing here has, so this one acts as that store inside the process:
// its catalogue is empty until a test adds products, a purchase flow answers unpaid unless a test
// has set the next one to pay, and only the tokens it issued can be acknowledged.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int DEVELOPER_ERROR = 5;

        private BillingResponseCode() {}
    }

    public static final class ProductType {
        public static final String SUBS = "subs";

        private ProductType() {}
    }

    private static final Map<String, ProductDetails> catalogue = new LinkedHashMap<>();
    private static final Set<String> issuedTokens = new HashSet<>();
    // The purchase state the next flow pays with; null while the buyer does not pay.
    private static Integer nextFlowState;

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** For tests: puts a product in the store's catalogue. */
    public static void addProduct(ProductDetails details) {
        catalogue.put(details.getProductId(), details);
    }

    /** For tests: the next purchase flow pays, ending in the given Purchase.PurchaseState. */
    public static void payNextFlow(int purchaseState) {
        nextFlowState = purchaseState;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
    }

    public void queryProductDetailsAsync(
            QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products) {
            ProductDetails details = catalogue.get(product.productId);
            if (details != null) {
                found.add(details);
            }
        }
        responseListener.onProductDetailsResponse(
                new BillingResult(BillingResponseCode.OK, ""), new QueryProductDetailsResult(found));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Integer state = nextFlowState;
        nextFlowState = null;
        if (state == null) {
            BillingResult canceled = new BillingResult(BillingResponseCode.USER_CANCELED, "");
            listener.onPurchasesUpdated(canceled, null);
            return canceled;
        }
        String token = "token-" + (issuedTokens.size() + 1);
        issuedTokens.add(token);
        Purchase purchase = new Purchase(token, params.productDetails.getProductId(), state);
        BillingResult ok = new BillingResult(BillingResponseCode.OK, "");
        listener.onPurchasesUpdated(ok, Collections.singletonList(purchase));
        return ok;
    }

    public void acknowledgePurchase(
            AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        responseListener.onAcknowledgePurchaseResponse(issuedTokens.contains(params.purchaseToken)
                ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.DEVELOPER_ERROR, "Unknown purchase token"));
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {}

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
